/*
 * Handler for the close-button layout on the consent screen. Like the close text, it opens the
 * main screen through AppUtils without writing any preference.
 */
package com.valrovo.saverly;

import android.view.View;

import com.valrovo.saverly.util.AppUtils;

class GdprButtonClickListener implements View.OnClickListener {
    final GDPRActivity activity;

    GdprButtonClickListener(GDPRActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppUtils.openMain(activity);
    }
}
