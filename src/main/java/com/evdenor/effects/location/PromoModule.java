package com.evdenor.effects.location;

import android.content.Context;

import com.evdenor.corelibrary.location.GpsChecker;
import com.evdenor.effects.analytics.Tracker;
import com.evdenor.gps.PlayServicesGpsChecker;

/**
 * Module with provide injection methods required to check GPS availability.
 */
public class PromoModule {
    /**
     * The argument order flips here: PlayServicesGpsChecker takes the tracker first, then the
     * context.
     */
    public GpsChecker create(Context context, Tracker tracker) {
        return new PlayServicesGpsChecker(tracker, context);
    }
}
