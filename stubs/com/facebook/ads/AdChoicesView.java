// Stand-in for Facebook Audience Network (com.facebook.ads): ad services are not rebuilt here (the
// real SDK fetches its ads from the network service). It answers as an offline device: no ad ever
// fills. The AdChoices icon of an ad; with no ad loaded it shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context, NativeAdBase ad, boolean expandable) {
        super(context);
    }
}
