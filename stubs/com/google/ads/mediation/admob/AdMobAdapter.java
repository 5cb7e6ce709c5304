// Stand-in for Google Mobile Ads, which no registry here serves: the key under which an ad request
// carries its network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
