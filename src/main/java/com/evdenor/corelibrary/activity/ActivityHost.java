package com.evdenor.corelibrary.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.RelativeLayout;

/**
 * Activity that hosts {@link ActivityPresenter} implementation.
 */
public interface ActivityHost {
    /**
     * @return Context for use with activity.
     */
    Context getContext();

    /**
     * Starts a new activity.
     * @param intent Intent describing activity to start.
     */
    void startActivity(Intent intent);

    /**
     * Lets a presenter close its activity through this interface instead of depending on the
     * Android Activity type.
     */
    void finish();

    /** @return Layout to use for root activity layout. */
    RelativeLayout getRootLayout();

    /** @return Layout to be used for activity overlay. */
    RelativeLayout getOverlayLayout();
}
