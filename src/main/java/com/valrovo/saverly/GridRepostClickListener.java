/*
 * Repost for one grid item. A non-empty second entry is reposted as a video; otherwise the first
 * entry is reposted as an image. For example, ["img", ""] or ["img"] reposts the image.
 */
package com.valrovo.saverly;

import android.view.View;

import java.util.ArrayList;

class GridRepostClickListener implements View.OnClickListener {
    final MainActivity.MainFragment.FetchMediaTask host;
    final ArrayList items;

    GridRepostClickListener(MainActivity.MainFragment.FetchMediaTask host, ArrayList items) {
        this.host = host;
        this.items = items;
    }

    @Override
    public void onClick(View v) {
        if (items.size() > 1 && !((String) items.get(1)).equals("")) {
            host.owner.new DownloadMediaTask().execute((String) items.get(1), "video", "repost");
        } else {
            host.owner.new DownloadMediaTask().execute((String) items.get(0), "image", "repost");
        }
    }
}
