/*
 * Image download for one grid item built by FetchMediaTask. It takes the item's first entry as the
 * image URL and runs the owning fragment's download task as a plain save.
 */
package com.valrovo.saverly;

import android.view.View;

import java.util.ArrayList;

class GridDownloadImageClickListener implements View.OnClickListener {
    final MainActivity.MainFragment.FetchMediaTask host;
    final ArrayList items;

    GridDownloadImageClickListener(MainActivity.MainFragment.FetchMediaTask host, ArrayList items) {
        this.host = host;
        this.items = items;
    }

    @Override
    public void onClick(View v) {
        host.owner.new DownloadMediaTask().execute((String) items.get(0), "image", "noRepost");
    }
}
