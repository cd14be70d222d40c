package com.evdenor.corelibrary.location;

/**
 * Immutable class containing result of Google Play Services status check, such as status code and delay.
 */
public class GpsCheckResult {
    /** Status code returned by the check. */
    public final int statusCode;
    /** Delay in milliseconds to perform the check. */
    public final long delayMillis;

    /**
     * No validation is done. Any status code or delay, even a negative one, is stored as given.
     */
    public GpsCheckResult(int statusCode,
                          long delayMillis) {
        this.statusCode = statusCode;
        this.delayMillis = delayMillis;
    }
}
