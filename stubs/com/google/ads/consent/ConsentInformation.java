// Stand-in for the Google ads consent library (com.google.ads.consent), not served by any registry.
// Answers as an offline device: the consent update can't reach the server, so it reports failure
// (on the main thread), and the request location stays unknown.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class ConsentInformation {
    private ConsentInformation() {
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation();
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailedToUpdateConsentInfo("Could not reach the consent server.");
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
