package com.evdenor.effects.rating;

import com.evdenor.corelibrary.activity.ActivityHost;
import com.evdenor.corelibrary.ui.DialogHandle;

/**
 * Interface describing a rating requester.
 *
 * Rating requester is responsible for creating rating dialogs and initiating rating by redirecting the user
 * to the Google Play application page of the app where the user can rate the app.
 */
public interface RatingRequester {

    /**
     * Creates a rating dialog to be shown to the user.
     * @param activity Object hosting the activity in which to show the dialog.
     * @return The newly created dialog or null if the dialog should no be shown.
     */
    DialogHandle createRatingDialog(ActivityHost activity);

    /**
     * Loads the request state from shared storage.
     */
    void loadRequestState();

    /**
     * Opens the app's page in the Google Play showing application details, allowing the user to rate or uninstall the application.
     * @param activity Object hosting the activity to use for starting rating.
     */
    void rateApp(ActivityHost activity);
}
