/*
 * Copies an input stream to an output stream in chunks of request.bufferSize bytes. After each
 * chunk it adds to request.bytesSent and reports that count with request.totalBytes to the
 * request's progress callback. The closeable and its flag go to CloseableCallable, whose cleanup,
 * run by call, closes the closeable after the copy.
 */
package com.valrovo.saverly.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class StreamCopyTask extends HttpRequest.CloseableCallable<HttpRequest> {
    final HttpRequest request;
    final InputStream input;
    final OutputStream output;

    StreamCopyTask(final HttpRequest request, final Closeable closeable, final boolean closeables, final InputStream input, final OutputStream output) {
        super(closeable, closeables);

        this.request = request;
        this.input = input;
        this.output = output;
    }

    @Override
    protected HttpRequest compute() throws IOException {
        final byte[] buffer = new byte[request.bufferSize];
        int read;
        // Example: with an 8192-byte buffer, a 20000-byte body takes at least three reads of up to
        // 8192 bytes each, and bytesSent grows by 20000; a read of -1 ends the loop.
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
            request.bytesSent += read;
            request.progress.onProgress(request.bytesSent, request.totalBytes);
        }
        return request;
    }
}
