// Stand-in for Facebook Audience Network (com.facebook.ads): ad services are not rebuilt here (the
// real SDK fetches its ads from the network service). It answers as an offline device: no ad ever
// fills. The view that shows an ad's icon (inflated from layouts); with no ad loaded it shows
// nothing.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdIconView extends FrameLayout {
    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
