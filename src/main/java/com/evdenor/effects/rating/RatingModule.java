package com.evdenor.effects.rating;

import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.ui.DialogFactory;
import com.evdenor.effects.analytics.Tracker;

/**
 * Controlles creation of RatingRequester implementation objects.
 */
public class RatingModule {

    /**
     * Provides a new instance of the RatingRequester interface.
     * @param preferenceStore Shared preferences store providing access to application preferences.
     * @param dialogFactory Entity responsible for creation and management of alert and progress dialogs.
     * @param resourceProvider Provides access to resources.
     * @param tracker Object responsible for recording analytics.
     * @return A new instance of the RatingRequester interface.
     */
    public RatingRequester provideRatingRequester(PreferenceStore preferenceStore, DialogFactory dialogFactory,
                                                  ResourceProvider resourceProvider, Tracker tracker) {
        // Returns a new requester on every call. Its launch count stays 0 until loadRequestState
        // reads the stored value, so that call belongs before createRatingDialog.
        return new RatingRequesterImpl(preferenceStore, dialogFactory, resourceProvider, tracker);
    }
}
