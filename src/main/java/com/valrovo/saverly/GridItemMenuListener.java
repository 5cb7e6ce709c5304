package com.valrovo.saverly;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

class GridItemMenuListener implements PopupMenu.OnMenuItemClickListener {
    final GridItemLongClickListener owner;
    final int position;

    GridItemMenuListener(final GridItemLongClickListener owner, final int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.share_grid_item_menu_button) {
            final Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + owner.fragment.files[position].getAbsolutePath()));
            // The match is case-sensitive, so only names ending in lowercase .mp4 are sent as
            // video; "clip.MP4" or "a.png" go out as image/jpeg.
            if (owner.fragment.files[position].getName().endsWith(".mp4")) {
                share.setType("video/mp4");
            } else {
                share.setType("image/jpeg");
            }
            owner.fragment.startActivity(Intent.createChooser(share, owner.fragment.getResources().getText(R.string.share_using)));
        } else if (menuItem.getItemId() == R.id.delete_grid_item_menu_button) {
            ((MainActivity) owner.fragment.getActivity()).deleteCachedVideo(owner.fragment.files[position].getName());
            // The cached-video entry is removed just above even if this delete fails; the refresh
            // and toast run only on success.
            if (owner.fragment.files[position].delete()) {
                owner.fragment.refreshList();
                Toast.makeText(owner.fragment.getActivity(), R.string.file_deleted, Toast.LENGTH_SHORT).show();
            }
        }
        // Returning false tells PopupMenu the click was not consumed.
        return false;
    }
}
