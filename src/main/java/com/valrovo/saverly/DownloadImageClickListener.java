/*
 * Starts a download of the fragment's image, taken from mediaUrls index 0, as a plain save
 * ("noRepost") rather than a repost.
 */
package com.valrovo.saverly;

import android.view.View;

class DownloadImageClickListener implements View.OnClickListener {
    final MainActivity.MainFragment host;

    DownloadImageClickListener(MainActivity.MainFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.new DownloadMediaTask().execute(host.mediaUrls.get(0), "image", "noRepost");
    }
}
