// Stand-in for the com.change.image.photo.ads helper library, which no registry serves; ad
// services are not rebuilt here. Its splash-ad icon set-up has no ad service to fetch from, so it
// does nothing.
package com.change.image.photo.ads.splash;

import android.content.Context;

public final class TansSplashActivity {
    private TansSplashActivity() {
    }

    public static void initIcon(Context context) {
    }
}
