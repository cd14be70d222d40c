package com.evdenor.effects.analytics;

import android.content.Context;

import com.evdenor.corelibrary.data.PreferenceStore;

/**
 * Module with provide injection methods required for analytics functionality.
 */
public class TrackerModule {
    /**
     * Builds a new AnalyticsTracker on every call; nothing here caches it.
     */
    public Tracker create(Context context, PreferenceStore preferenceStore) {
        return new AnalyticsTracker(context, preferenceStore);
    }
}
