/*
 * Ad listener that links the load callback to the activity's display method.
 */
package com.valrovo.saverly;

import com.google.android.gms.ads.AdListener;

/**
 * Shows the interstitial as soon as it has loaded.
 */
class InterstitialLoadListener extends AdListener {
    final MainActivity activity;

    InterstitialLoadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        // The base handling runs first, then the ad is shown.
        super.onAdLoaded();
        activity.showInterstitial();
    }
}
