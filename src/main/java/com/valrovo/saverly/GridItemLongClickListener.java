/*
 * Shows a popup menu, inflated from grid_item_menu and anchored to the long-pressed cell of a feed
 * page. The menu's handler gets this listener and the cell's position, so it can reach the page's
 * files array.
 */
package com.valrovo.saverly;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.PopupMenu;

class GridItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final MainActivity.FeedPage fragment;

    GridItemLongClickListener(final MainActivity.FeedPage fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final PopupMenu popupMenu = new PopupMenu(fragment.getActivity(), view);
        popupMenu.getMenuInflater().inflate(R.menu.grid_item_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new GridItemMenuListener(this, position));
        popupMenu.show();
        // Returning true consumes the long press, so the item's normal click does not fire as
        // well.
        return true;
    }
}
