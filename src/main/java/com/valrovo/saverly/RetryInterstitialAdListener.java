package com.valrovo.saverly;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * Retries a failed load only while retryAdLoad is true, then clears it, so there is at most one
 * retry per set.
 */
class RetryInterstitialAdListener extends AdListener {
    final MainActivity.FeedPage host;

    RetryInterstitialAdListener(MainActivity.FeedPage host) {
        this.host = host;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);

        if (host.retryAdLoad) {
            // Only the unit whose id ends in "279" gets the second request.
            if(host.adView.getAdUnitId().endsWith("279")) {
                host.adView.loadAd(new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, MainActivity.adRequestExtras)
                        .build()
                );
            }

            host.retryAdLoad = false;
        }
    }
}
