// Stand-in for Facebook Audience Network (com.facebook.ads): ad services are not rebuilt here (the
// real SDK fetches its ads from the network service). It answers as an offline device: no ad ever
// fills. Settings that apply to every ad request.
package com.facebook.ads;

public final class AdSettings {
    private static boolean mixedAudience;

    private AdSettings() {
    }

    /** Marks the requests as coming from an app with a mixed audience (children among them). */
    public static void setMixedAudience(boolean mixedAudience) {
        AdSettings.mixedAudience = mixedAudience;
    }
}
