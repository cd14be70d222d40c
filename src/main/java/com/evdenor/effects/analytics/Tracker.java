package com.evdenor.effects.analytics;

import android.content.Context;

import com.evdenor.corelibrary.analytics.AnalyticsTracker;

/**
 * Main service interface for the app's analytics.
 */
public interface Tracker extends AnalyticsTracker {
    /**
     * Tracks a photo count milestone. Only every ninth count is reported.
     *
     * @param storeAgreementCount The current count.
     */
    void storeAgreement(int storeAgreementCount);

    /**
     * Tracks that the user intends to rate the app.
     *
     * @param context Android application context. Cannot be null.
     */
    void applyAgreement(Context context);

    /**
     * Tracks that the user has decided to export a gif.
     *
     * @param context         Android application context. Cannot be null.
     * @param gifFrameCount   Value reported along with the event
     */
    void trackGifExport(Context context, int gifFrameCount);

    /**
     * Tracks a billing related event
     *
     * @param action The event action. May not be null or empty.
     * @param label  The event label. May not be null or empty.
     */
    void trackBillingEvent(String action, String label);

    /**
     * Tracks that the user has decided to postpone app rating.
     *
     * @param context Android application context. Cannot be null.
     */
    void trackRatingPostponed(Context context);

    /**
     * Tracks that the user has decided to share a created gif.
     *
     * @param context Android application context. Cannot be null.
     */
    void trackGifShare(Context context, int gifFrameCount);

    /**
     * Tracks that the user has declined to provide app rating.
     *
     * @param context Android application context. Cannot be null.
     */
    void trackRatingDeclined(Context context);

    /**
     * Tracks that the user has decided to save a created gif.
     *
     * @param context Android application context. Cannot be null.
     */
    void trackGifSaved(Context context, int gifFrameCount);

    /**
     * log error
     *
     * @param text The error label. May not be null or empty.
     */
    void truncateText(String text);

    /**
     * Tracks that a photo has been deleted
     *
     * @param context Android application context. Cannot be null.
     */
    void trackPhotoDeleted(Context context);


    /**
     * Call to track a video export
     *
     * @param context Android application context. Cannot be null.
     */
    void trackVideoExport(Context context);

    /**
     * Tracks that the user has decided to share a video. The context cannot be null; passing null
     * throws IllegalArgumentException before anything is sent.
     */
    void trackVideoShare(Context context);

    /**
     * Tracks that the user has downloaded a video. The context cannot be null; passing null throws
     * IllegalArgumentException before anything is sent.
     */
    void trackVideoDownload(Context context);
}
