/*
 * Discards progress reports; HttpRequest uses it by default and when setProgress gets null.
 */
package com.valrovo.saverly.util;

final class NoOpProgressCallback implements HttpRequest.ProgressCallback {
    @Override
    public void onProgress(long progress, long total) { /* do nothing */ }
}
