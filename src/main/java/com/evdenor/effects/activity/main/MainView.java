package com.evdenor.effects.activity.main;

import com.evdenor.corelibrary.activity.ActivityHost;

/**
 * Communicates between activity and presenter.
 */
public interface MainView extends ActivityHost {
    /**
     * Cancels any pending loading.
     */
    void cancelAdLoading();

    /**
     * Posts the given Runnable to the main event queue in a DELAYED fashion.
     *
     * @param runnable Runnable to post
     * @param delay Delay in milliseconds
     */
    void postDelayed(Runnable runnable, int delay);

    /**
     * Sets whether the gallery is enabled.
     *
     * @param isEnabled flag marking whether the gallery is enabled
     */
    void setGalleryEnabled(boolean isEnabled);

    /**
     * Requests permissions specified with the given codes.
     *
     * @param permissions permission codes
     * @param requestCode request code
     */
    void requestAppPermissions(String[] permissions, int requestCode);

    /**
     * Tells the user that the storage permission was denied.
     */
    void showStoragePermissionDenied();

    /**
     * Shows the progress indicator.
     */
    void showGalleryProgress();

    /**
     * Hides the progress indicator.
     */
    void hideGalleryProgress();

    /**
     * Resets the contents of the gallery.
     */
    void resetGallery();

    /**
     * Re-creates the underlying activity by itself.
     */
    void recreateActivity();

    /**
     * Refreshes the options menu.
     */
    void refreshOptionsMenu();

    /**
     * Runs the given <i>action</i> on the UI thread. If the current thread is the UI
     * thread, then the action is executed immediately. If the current thread is
     * not the UI thread, the action is posted to the event queue of the UI thread.
     *
     * @param action the action to run on the UI thread
     */
    void runOnUiThread(Runnable action);
}
