/*
 * Starts a download of the fragment's video, taken from mediaUrls index 1, as a plain save
 * ("noRepost") rather than a repost.
 */
package com.valrovo.saverly;

import android.view.View;

class DownloadVideoClickListener implements View.OnClickListener {
    final MainActivity.MainFragment host;

    DownloadVideoClickListener(MainActivity.MainFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.new DownloadMediaTask().execute(host.mediaUrls.get(1), "video", "noRepost");
    }
}
