// Stand-in for Google Mobile Ads, which no registry here serves: the listener that the app's ad
// listeners extend. The stand-in serves no ads, so only failures are ever reported.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
