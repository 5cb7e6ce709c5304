/*
 * Posted to the UI thread after every country lookup, successful or not, to make the consent yes
 * and no buttons visible.
 */
package com.valrovo.saverly;

import android.view.View;

class ShowConsentRunnable implements Runnable {
    final FetchCountryRunnable owner;

    ShowConsentRunnable(FetchCountryRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.yesText.setVisibility(View.VISIBLE);
        owner.activity.noText.setVisibility(View.VISIBLE);
    }
}
