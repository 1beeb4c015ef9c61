// Stand-in for Google Mobile Ads (play-services-ads) com.google.android.gms.ads.InterstitialAd.
// No ad service is reached: an ad never loads (isLoading and isLoaded stay false), so show() never runs.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
