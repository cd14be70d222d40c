// Stand-in for Facebook Audience Network (com.facebook.ads): ad services are not rebuilt here (the
// real SDK fetches its ads from the network service). It answers as an offline device: no ad ever
// fills. Renders a native ad into a view of one of the template heights.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView {
    public enum Type {
        HEIGHT_300(300),
        HEIGHT_400(400);

        private final int height;

        Type(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }
    }

    private NativeAdView() {
    }

    public static View render(Context context, NativeAd nativeAd, Type type, NativeAdViewAttributes attributes) {
        return renderFrame(context, type.getHeight(), attributes);
    }

    /** The ad's frame, of the template's height in its background colour; a loaded ad would fill it. */
    static View renderFrame(Context context, int heightDp, NativeAdViewAttributes attributes) {
        FrameLayout frame = new FrameLayout(context);
        frame.setMinimumHeight(Math.round(heightDp * context.getResources().getDisplayMetrics().density));
        frame.setBackgroundColor(attributes.getBackgroundColor());
        return frame;
    }
}
