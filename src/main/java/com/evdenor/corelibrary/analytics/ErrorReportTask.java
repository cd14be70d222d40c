/*
 * Runnable that, when run, hands a stored error message to an AnalyticsTracker; the constructor
 * checks both arguments before storing them.
 */
package com.evdenor.corelibrary.analytics;

import com.evdenor.corelibrary.utils.Preconditions;

public class ErrorReportTask implements Runnable {
    private final AnalyticsTracker tracker;
    private final String errorMessage;

    public ErrorReportTask(AnalyticsTracker analyticsBaseTracker,
                           String errorMessage) {
        Preconditions.checkNotNull(analyticsBaseTracker, "analyticsBaseTracker");
        Preconditions.checkNotEmpty(errorMessage, "errorMessage");

        this.tracker = analyticsBaseTracker;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        // Runs on whichever thread executes this task; the tracker receives the message through
        // trackScreen.
        tracker.trackScreen(errorMessage);
    }
}
