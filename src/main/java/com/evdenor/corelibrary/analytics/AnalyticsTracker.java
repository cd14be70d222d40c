package com.evdenor.corelibrary.analytics;

import android.app.Activity;
import android.content.Context;

/**
 * Tracks app analytics.
 */
public interface AnalyticsTracker {
    /** Sets tracking options. */
    void setOptions(boolean enabled, boolean debug);
    /** Starts analytics data session. */
    void startSession(Context context, Activity activity);
    /** Stops analytics data session. */
    void stopSession(Context context, Activity activity);
    /** Track screen view. */
    void trackScreen(String screenName);
    /** Tracks an error. */
    void trackError(String errorMessage);
    /** Tracks an event. */
    void trackEvent(String category, String action, String label);
    /** Tracks a timing event. */
    void trackTiming(String category, String name, String label, long value);
    /** Dispatches all analytics data. */
    void dispatch();
}
