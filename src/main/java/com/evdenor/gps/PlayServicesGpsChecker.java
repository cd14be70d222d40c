package com.evdenor.gps;

import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.common.GoogleApiAvailability;
import com.evdenor.corelibrary.analytics.AnalyticsTracker;
import com.evdenor.corelibrary.location.GpsCheckResult;
import com.evdenor.corelibrary.location.GpsChecker;
import com.evdenor.corelibrary.utils.Preconditions;

/**
 * Checks Google Play Services availability and reports unusual results through the analytics tracker.
 */
public class PlayServicesGpsChecker implements GpsChecker {
    private final AnalyticsTracker analytics;
    private final Context context;

    public PlayServicesGpsChecker(AnalyticsTracker analytics,
                                  Context applicationContext) {
        Preconditions.checkNotNull(analytics, "analyticsTracker");
        Preconditions.checkNotNull(applicationContext, "applicationContext");

        this.analytics = analytics;
        this.context = applicationContext;
    }

    @Override
    public GpsCheckResult checkStatus() {
        // uptimeMillis is monotonic, so the difference is not skewed by wall-clock changes; only
        // the isGooglePlayServicesAvailable call is timed.
        long start = SystemClock.uptimeMillis();
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        long end = SystemClock.uptimeMillis();

        return new GpsCheckResult(result, end - start);
    }

    @Override
    public void reportResult(GpsCheckResult result) {
        if (result == null) {
            return;
        }

        // Slow checks are always reported; fast ones only when the status code is not 0.
        if (result.delayMillis >= 3000) {
            // Example: status 2 after 3500 ms is tracked as "gps_2 (delay: 3500)". The 3000 ms
            // threshold is inclusive.
            analytics.trackScreen("gps_" + result.statusCode + " (delay: " + result.delayMillis + ")");
        } else if (result.statusCode != 0) {
            analytics.trackScreen("gps_" + result.statusCode);
        }
    }
}
