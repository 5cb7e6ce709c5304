// Stand-in for Google Mobile Ads, which no registry here serves: tells a listener, on the main
// thread after the load call has returned, that no ad was served.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class AdLoadFailure implements Runnable {
    final AdListener listener;

    AdLoadFailure(AdListener listener) {
        this.listener = listener;
    }

    static void post(AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new AdLoadFailure(listener));
    }

    @Override
    public void run() {
        if (listener != null) {
            // Always no fill, where the real SDK can serve ads.
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }
}
