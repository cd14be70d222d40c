/*
 * Builds a SetupPresenterFactory that holds nine collaborators and returns a new
 * SetupActivityController on each createPresenter call. The controller is wired to the given view
 * and saved state. SetupActivity calls createPresenter with itself and its savedInstanceState,
 * which is null on a first launch.
 */
package com.evdenor.effects.activity.setup;

import android.os.Bundle;

import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.logging.Logger;
import com.evdenor.corelibrary.ui.DialogFactory;
import com.evdenor.corelibrary.ui.SelectionChangeListener;
import com.evdenor.effects.ads.AdsController;
import com.evdenor.effects.activity.setup.scene.SetupSceneProvider;
import com.evdenor.effects.analytics.Tracker;
import com.evdenor.jellify.photo.PhotoDescriptionSerializer;
import com.evdenor.jellify.photo.PhotoManager;

/**
 * Provides a SetupPresenterFactory instance to SetupActivity.
 */
public class SetupPresenterModule {

    /**
     * Provides a SetupPresenterFactory used for creation of SetupPresenter objects.
     *
     * @return The provided presenter factory.
     */
    public SetupPresenterFactory providePresenterFactory(final AdsController adsController,
                                                         final Logger logger,
                                                         final SetupSceneProvider sceneProvider,
                                                         final DeviceInfo deviceInfo,
                                                         final SelectionChangeListener messageDisplay,
                                                         final PhotoManager photoManager,
                                                         final PhotoDescriptionSerializer descriptionSerializer,
                                                         final Tracker tracker,
                                                         final DialogFactory dialogFactory) {
        // The anonymous factory captures the final parameters, so every presenter it creates
        // shares the same collaborator instances. Only the view and savedState differ from one
        // call to the next.
        return new SetupPresenterFactory() {
            @Override
            public SetupPresenter createPresenter(SetupView view, Bundle savedState) {
                // Only the view is checked. A null savedState is passed on unchanged, as happens
                // on a fresh start.
                if (view == null)
                    throw new IllegalArgumentException("activity cannot be null");

                return new SetupActivityController(view, logger, adsController, sceneProvider, deviceInfo,
                        messageDisplay, photoManager, descriptionSerializer, tracker, savedState);
            }
        };
    }
}
