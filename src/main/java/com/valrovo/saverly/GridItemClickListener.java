/*
 * Tap handler for the saved-media grid that hands the file to whichever app views its type.
 */
package com.valrovo.saverly;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the tapped saved file for viewing, typed as GridItemMenuListener's share types it.
 */
class GridItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity.FeedPage fragment;

    GridItemClickListener(final MainActivity.FeedPage fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // position indexes fragment.files directly, so the grid must list the files in that
        // array's order.
        final Uri uri = Uri.parse("file://" + fragment.files[position].getAbsolutePath());
        // The suffix test is case-sensitive: only names ending in .mp4 are video, and every other
        // name is sent as image/jpeg.
        if (fragment.files[position].getName().endsWith(".mp4")) {
            intent.setDataAndType(uri, "video/mp4");
        } else {
            intent.setDataAndType(uri, "image/jpeg");
        }
        fragment.startActivity(intent);
    }
}
