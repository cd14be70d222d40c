// Stand-in for the com.change.image.photo.ads helper library, which no registry serves; ad
// services are not rebuilt here. Its Facebook interstitial never fills (as on an offline device),
// so starting one shows nothing.
package com.change.image.photo.ads;

import android.content.Context;

public final class AdUtils {
    private AdUtils() {
    }

    public static void startFBInterstitialAd(Context context, String placementId) {
    }
}
