/*
 * Keeps the action bar's selected tab in step with the view pager: each page change selects the
 * tab at the same index.
 */
package com.valrovo.saverly;

import androidx.viewpager.widget.ViewPager;

class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final MainActivity activity;

    PageChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.actionBar.setSelectedNavigationItem(position);
    }
}
