/*
 * Posted to the UI thread when the country lookup throws. It makes the consent yes and no buttons
 * visible so the user can still choose.
 */
package com.valrovo.saverly;

import android.view.View;

class ShowConsentOnErrorRunnable implements Runnable {
    final FetchCountryRunnable owner;

    ShowConsentOnErrorRunnable(FetchCountryRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.yesText.setVisibility(View.VISIBLE);
        owner.activity.noText.setVisibility(View.VISIBLE);
    }
}
