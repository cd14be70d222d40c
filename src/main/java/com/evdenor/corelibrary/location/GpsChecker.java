package com.evdenor.corelibrary.location;

/**
 * Checks Google Play Services availability.
 */
public interface GpsChecker {
    /**
     * Checks Google Play Services status.
     * @return Results of the check.
     */
    GpsCheckResult checkStatus();

    /**
     * Reports result of the check.
     * @param result Result to report. Ignored if null.
     */
    void reportResult(GpsCheckResult result);
}
