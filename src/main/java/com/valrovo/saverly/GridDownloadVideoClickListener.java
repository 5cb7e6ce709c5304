/*
 * Video download for one grid item built by FetchMediaTask. It takes the item's second entry as
 * the video URL, so the list must hold at least two entries.
 */
package com.valrovo.saverly;

import android.view.View;

import java.util.ArrayList;

class GridDownloadVideoClickListener implements View.OnClickListener {
    final MainActivity.MainFragment.FetchMediaTask host;
    final ArrayList items;

    GridDownloadVideoClickListener(MainActivity.MainFragment.FetchMediaTask host, ArrayList items) {
        this.host = host;
        this.items = items;
    }

    @Override
    public void onClick(View v) {
        host.owner.new DownloadMediaTask().execute((String) items.get(1), "video", "noRepost");
    }
}
