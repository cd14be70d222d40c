// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdListener): the SDK is not served
// here (see AdRequest). Callbacks of an ad; each does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
