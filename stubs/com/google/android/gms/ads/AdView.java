// Stand-in for Google Mobile Ads, which no registry here serves: a banner view that takes its ad
// unit id from the layout's adUnitId attribute. It serves no ads: every load fails.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain View that draws nothing, unlike the library's banner view, which shows the loaded ad in
 * that space.
 */
public class AdView extends View {
    private String adUnitId = "";
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("adUnitId".equals(attrs.getAttributeName(i))) {
                adUnitId = attrs.getAttributeValue(i);
            }
        }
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
}
