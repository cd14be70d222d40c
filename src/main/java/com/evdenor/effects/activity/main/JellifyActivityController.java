package com.evdenor.effects.activity.main;

import com.evdenor.corelibrary.activity.ActivityLifecycle;

/**
 * Presenter of the main screen, called by {@link JellifyActivity} and its gallery.
 */
public interface JellifyActivityController extends ActivityLifecycle {
    /**
     * Checks whether the license is accepted, asking the user for it if it is not.
     *
     * @return true if the license is accepted and loading may go on
     */
    boolean checkLicense();

    /**
     * Called on the UI thread when the loading indicator is shown.
     */
    void onInitialize();

    /**
     * Called when loading has finished; loads the gallery.
     */
    void onPauseMain();

    /**
     * Called on a background thread at the start of loading.
     */
    void onAppForeground();

    /**
     * Called on a background thread when the activity is active at the start of loading.
     */
    void onAppBackground();

    /**
     * Asks the user to rate the application.
     */
    void showRatingRequest();

    /**
     * Opens the privacy policy.
     */
    void openPrivacyPolicy();

    /**
     * Opens the publisher's page in the store.
     */
    void openPublisherSite();

    /**
     * Offers the ad free product.
     */
    void showAdFreeDialog();

    /**
     * @return whether the ad free product is available
     */
    boolean isPromoAvailable();

    /**
     * Asks for the storage permission and then opens the setup.
     *
     * @return false if a permission request is already pending
     */
    boolean requestStoragePermission();

    /**
     * Warns the user when the gallery is not accessible.
     */
    void showGalleryWarning();

    /**
     * Called when the gallery has to be unloaded.
     */
    void onGalleryChanged();

    /**
     * Shows the about dialog.
     */
    void showAboutDialog();

    /**
     * Callback for the result from requesting permissions.
     *
     * @param requestCode request code
     * @param permissions requested permissions
     * @param grantResults grant results for the corresponding permissions
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
