/*
 * Switches the activity's ViewPager, found by id pager, back to its first page when the bound view
 * is clicked.
 */
package com.valrovo.saverly;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

class PagerHomeClickListener implements View.OnClickListener {
    final MainActivity.HowToUseFragment owner;

    PagerHomeClickListener(final MainActivity.HowToUseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        ((ViewPager) owner.getActivity().findViewById(R.id.pager)).setCurrentItem(0);
    }
}
