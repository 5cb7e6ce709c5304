/*
 * Repost handler for the fragment's current post. It reposts the video at mediaUrls index 1 when
 * that entry is non-empty, and otherwise the image at index 0.
 */
package com.valrovo.saverly;

import android.view.View;

class RepostClickListener implements View.OnClickListener {
    final MainActivity.MainFragment host;

    RepostClickListener(MainActivity.MainFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        if (!host.mediaUrls.get(1).equals("")) {
            host.new DownloadMediaTask().execute(host.mediaUrls.get(1), "video", "repost");
        } else {
            host.new DownloadMediaTask().execute(host.mediaUrls.get(0), "image", "repost");
        }
    }
}
