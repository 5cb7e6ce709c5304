package com.valrovo.saverly;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * Retries a failed banner load at most once per fragment. Only the unit whose id ends in
 * "636" gets the second request.
 */
class RetryBannerAdListener extends AdListener {
    final MainActivity.MainFragment host;

    RetryBannerAdListener(MainActivity.MainFragment host) {
        this.host = host;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);

        if (host.retryAdLoad) {
            if(host.adView.getAdUnitId().endsWith("636")) {
                host.adView.loadAd(new AdRequest.Builder()
                                .addNetworkExtrasBundle(AdMobAdapter.class, MainActivity.adRequestExtras)
                                .build()
                );
            }
            // This is cleared even when no retry was sent, so a further failure never loops.
            host.retryAdLoad = false;
        }
    }
}
