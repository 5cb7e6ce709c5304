// Stand-in for Google Mobile Ads, which no registry here serves: a full-screen ad that never
// loads. Every load fails and isLoaded stays false.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        AdLoadFailure.post(adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Empty body: the library shows a loaded ad here, but none ever loads in this stub.
     */
    public void show() {
    }
}
