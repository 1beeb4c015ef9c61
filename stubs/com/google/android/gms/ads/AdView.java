// Stand-in for Google Mobile Ads (play-services-ads) com.google.android.gms.ads.AdView: the banner view.
// No ad service is reached: the view stays empty and loadAd/pause/resume/destroy do nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
