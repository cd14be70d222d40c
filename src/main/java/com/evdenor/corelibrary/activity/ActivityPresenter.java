package com.evdenor.corelibrary.activity;

import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.logging.Logger;
import com.evdenor.corelibrary.ui.SelectionChangeListener;

/**
 * Base class for presenters that manage an activity without a GL scene.
 *
 * @param <TActivity> Activity type that is accepted by given presenter.
 */
public class ActivityPresenter<TActivity extends ActivityHost> implements ActivityLifecycle {
    /**
     * All four dependencies are required and fixed for the presenter's life; subclasses reach them
     * directly through these protected fields.
     */
    protected final TActivity activity;
    protected final Logger logger;
    protected final DeviceInfo deviceInfo;
    protected final SelectionChangeListener toastManager;

    /**
     * Initializes {@link ActivityPresenter}.
     * @param activity Activity managed by presenter. Cannot be null.
     * @param logger Log writer. Cannot be null.
     */
    public ActivityPresenter(TActivity activity,
                             Logger logger,
                             DeviceInfo deviceInfo,
                             SelectionChangeListener toastManager) {
        // A null argument throws IllegalArgumentException before any field is assigned, so no
        // half-built presenter escapes.
        if (activity == null) {
            throw new IllegalArgumentException("activity cannot be null.");
        }

        if (logger == null) {
            throw new IllegalArgumentException("logger cannot be null.");
        }

        if (deviceInfo == null) {
            throw new IllegalArgumentException("deviceInfoProvider cannot be null.");
        }

        if (toastManager == null) {
            throw new IllegalArgumentException("toastManager cannot be null.");
        }

        this.logger = logger;
        this.activity = activity;
        this.deviceInfo = deviceInfo;
        this.toastManager = toastManager;
    }

    /* ##########################
     * Activity callback overrides
     * ##########################
     */
    @Override
    public void onStart() {

    }

    /**
     * These callbacks, like onStart above, do nothing; subclasses override only the ones they
     * need.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }
}
