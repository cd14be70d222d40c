// Stand-in for the Google ads consent library (com.google.ads.consent), not served by any registry.
// The consent the user gave for ads.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
