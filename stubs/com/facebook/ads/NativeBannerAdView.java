// Stand-in for Facebook Audience Network (com.facebook.ads): ad services are not rebuilt here (the
// real SDK fetches its ads from the network service). It answers as an offline device: no ad ever
// fills. Renders a native banner ad into a view of one of the template heights.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeBannerAdView {
    public enum Type {
        HEIGHT_100(100),
        HEIGHT_120(120);

        private final int height;

        Type(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }
    }

    private NativeBannerAdView() {
    }

    public static View render(Context context, NativeBannerAd nativeBannerAd, Type type, NativeAdViewAttributes attributes) {
        return NativeAdView.renderFrame(context, type.getHeight(), attributes);
    }
}
