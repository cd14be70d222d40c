package com.evdenor.effects.license;

import com.evdenor.corelibrary.ads.AdManager;
import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.ui.DialogFactory;
import com.evdenor.effects.analytics.Tracker;

/**
 * Controlles creation of LicenseController implementation objects mapping to the project's license.
 */
public class LicenseModule {

    /**
     * Provides a new instance of the LicenseController interface.
     * @param preferenceStore Shared preferences store providing access to application preferences.
     * @param resourceProvider Provides access to resources.
     * @param dialogFactory Entity responsible for creation and management of alert and progress dialogs.
     * @param tracker Object responsible for recording analytics.
     * @param adManager An AdManager instance capable of delivering ads to the user.
     * @return A new instance of the LicenseController interface.
     */
    public LicenseController provideLicenseController(PreferenceStore preferenceStore, ResourceProvider resourceProvider,
                                                      DialogFactory dialogFactory, Tracker tracker,
                                                      AdManager adManager) {
        // Returns a new controller on every call. The constructor throws IllegalArgumentException
        // for any null argument, so a null dependency fails here rather than later.
        return new LicenseControllerImpl(preferenceStore, resourceProvider, dialogFactory, tracker, adManager);
    }
}
