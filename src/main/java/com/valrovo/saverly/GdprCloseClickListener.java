/*
 * Handler for the close text on the consent screen. It opens the main screen through AppUtils and
 * writes no preference.
 */
package com.valrovo.saverly;

import android.view.View;

import com.valrovo.saverly.util.AppUtils;

class GdprCloseClickListener implements View.OnClickListener {
    final GDPRActivity activity;

    GdprCloseClickListener(GDPRActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppUtils.openMain(activity);
    }
}
