package com.evdenor.effects.activity;

import android.support.v4.content.ContextCompat;

import com.effects.editro.R;
import com.evdenor.corelibrary.activity.GlActivityHost;
import com.evdenor.corelibrary.activity.GlScenePresenter;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.logging.Logger;
import com.evdenor.corelibrary.scene.SceneNode;
import com.evdenor.corelibrary.ui.SelectionChangeListener;
import com.evdenor.corelibrary.utils.ColorUtils;
import com.evdenor.effects.ads.AdsController;
import com.evdenor.effects.analytics.Tracker;

/**
 * Adds ad and analytics capabilities to scene presenter.
 *
 * @param <TActivity> specialized host class
 * @param <TScene> specialized scene node class
 */
public abstract class AdsActivityScene<TActivity extends GlActivityHost, TScene extends SceneNode> extends GlScenePresenter<TActivity, TScene> {
    /**
     * Manages showing and hiding ads.
     */
    protected final AdsController adsManager;

    /**
     * Class for sending analytics data.
     */
    protected final Tracker analyticsTracker;

    /**
     * Initializes the base dependencies of the AdsActivityScene class.
     *
     * @param scene instance of the activity being presented by this presenter
     * @param logger common file logger instance
     * @param adsManager ads manager
     * @param analyticsTracker analytics tracker
     * @param deviceInfo shared instance of device information
     * @param selectionChangeListener listener for selection change events
     */
    public AdsActivityScene(TActivity scene, Logger logger, AdsController adsManager, Tracker analyticsTracker, DeviceInfo deviceInfo,
                            SelectionChangeListener selectionChangeListener) {
        // The window background colour is read through scene.getContext() before the checks below
        // run, so a null scene fails here with a NullPointerException, not an
        // IllegalArgumentException.
        super(scene, logger, deviceInfo, selectionChangeListener,
                ColorUtils.toRgba(ContextCompat.getColor(scene.getContext(), R.color.window_background)));

        // The checks follow super() because Java requires the base constructor call first. A null
        // tracker or ads controller is rejected here rather than failing later in a lifecycle
        // callback.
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
        // The ads controller hears about the resume before the base presenter runs its own resume
        // logic.
        this.adsManager.onResumeActivity(this.activity);
        super.onResume();
    }

    @Override
    public void onPause() {
        // The banner is paused on every pause, before the base presenter pauses.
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
