// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms:play-services-ads). The app
// only declares a field of this type; no interstitial ad is ever loaded.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAd {
}
