// Stand-in for the AdMob mediation adapter class (com.google.ads.mediation.admob.AdMobAdapter) of
// Google Mobile Ads, not served here (see com.google.android.gms.ads.AdRequest). Only its class is
// used, as the key of a request's network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
