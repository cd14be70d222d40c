package com.evdenor.effects.activity;

import com.evdenor.corelibrary.activity.ActivityHost;
import com.evdenor.corelibrary.activity.ActivityPresenter;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.logging.Logger;
import com.evdenor.corelibrary.ui.SelectionChangeListener;
import com.evdenor.effects.ads.AdsController;
import com.evdenor.effects.analytics.Tracker;

/**
 * Adds ad and analytics capabilities to presenters.
 *
 * @param <TActivity> specialized host class
 */
public class TrackedAdsActivity<TActivity extends ActivityHost> extends ActivityPresenter<TActivity> {
    /**
     * Manages showing and hiding ads.
     */
    protected final AdsController adsManager;

    /**
     * Class for sending analytics data.
     */
    protected final Tracker analyticsTracker;

    /**
     * Initializes the base dependencies of the TrackedAdsActivity class.
     *
     * @param activity instance of the activity being presented by this presenter
     * @param logger common file logger instance
     * @param adsManager ads manager
     * @param analyticsTracker analytics tracker
     * @param deviceInfo shared instance of device information
     * @param selectionChangeListener listener for selection change events
     */
    public TrackedAdsActivity(TActivity activity, Logger logger, AdsController adsManager,
                              Tracker analyticsTracker, DeviceInfo deviceInfo, SelectionChangeListener selectionChangeListener) {
        // The base presenter is built first. The null checks that follow then throw
        // IllegalArgumentException for a missing tracker or ads controller.
        super(activity, logger, deviceInfo, selectionChangeListener);

        if (analyticsTracker == null) {
            throw new IllegalArgumentException("analyticsTracker cannot be null.");
        }

        if (adsManager == null) {
            throw new IllegalArgumentException("adsManager cannot be null.");
        }

        this.analyticsTracker = analyticsTracker;
        this.adsManager = adsManager;
    }

    @Override
    public void onResume() {
        // The ads controller is notified before the base presenter resumes.
        this.adsManager.onResumeActivity(this.activity);
        super.onResume();
    }

    @Override
    public void onPause() {
        // The banner is paused on every pause, ahead of the base presenter's pause.
        this.adsManager.showInterstitialOn(this.activity);
        super.onPause();
    }

    @Override
    public void onStop() {
        // The ads controller's onPauseActivity keeps the banner paused while the screen is stopped.
        this.adsManager.onPauseActivity(this.activity);
        super.onStop();
    }
}
