// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest): the Mobile Ads SDK and its
// consent library are not served in a form that builds here (no version shares play-services-
// basement 8.4.0 with the served analytics and base AARs), and ads are not rebuilt. The stand-in
// ads never fill, so a request carries nothing further.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {
    /** The error code that a load which found no ad reports. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
