// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdView): the SDK is not served here
// (see AdRequest). A banner view that never fills, so it shows nothing; pause, resume and destroy
// have no running ad to act on.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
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
