// Stand-in for Facebook Audience Network (com.facebook.ads): ad services are not rebuilt here (the
// real SDK fetches its ads from the network service). It answers as an offline device: no ad ever
// fills. Why an ad failed to load.
package com.facebook.ads;

public class AdError {
    /** The code of a load that found no ad. */
    public static final int NO_FILL_ERROR_CODE = 1001;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
