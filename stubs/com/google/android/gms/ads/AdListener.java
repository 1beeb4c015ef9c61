// Stand-in for Google Mobile Ads (play-services-ads) com.google.android.gms.ads.AdListener: ad events, empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
