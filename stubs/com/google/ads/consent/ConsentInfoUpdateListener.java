// Stand-in for the Google ads consent library (com.google.ads.consent), not served by any registry.
// Receives the answer of a consent information update.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
