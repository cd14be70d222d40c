package com.evdenor.effects.rating;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.effects.editro.R;
import com.evdenor.corelibrary.activity.ActivityHost;
import com.evdenor.corelibrary.common.ParallelAsyncTask;
import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.ui.DialogFactory;
import com.evdenor.corelibrary.ui.DialogHandle;
import com.evdenor.corelibrary.utils.Preconditions;
import com.evdenor.effects.analytics.Tracker;

/**
 * Implementation of the RatingRequester interface.
 */
public class RatingRequesterImpl implements RatingRequester {

    /*
    The rating request state is stored as the launch count.

    A negative launch count means that the user should not be asked to rate the app again.
    Postponing the request resets the launch count to 0; the dialog is shown again once the count reaches the threshold.

    Shared state access is guarded by stateLock.
     */

    private final Object stateLock = new Object();

    // Shared preferences store providing access to application preferences.
    private final PreferenceStore preferencesProvider;

    // Entity responsible for creation and management of alert and progress dialogs.
    private final DialogFactory alertManager;

    // Provides access to resources.
    private final ResourceProvider dataProvider;

    // Object responsible for recording analytics.
    private final Tracker analyticsTracker;

    // Amount of times the rating dialog was requested, or a negative value if the user should not be asked again.
    private int launchCount;

    // ActivityHost for the activity currently launched for which the rating dialog is shown.
    private ActivityHost currentActivity;

    // Listener used to respond to clicks on the rating dialog buttons.
    private final DialogInterface.OnClickListener ratingClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Positive rates the app, negative stops future requests and neutral postpones. All
            // three finish the activity.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                rateAndFinish();
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                neverAskAgain();
            } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                remindLater();
            }
        }
    };

    // Listener used to respond to dialog cancellations.
    private final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling, such as with the back button, is treated the same as the neutral button.
            remindLater();
        }
    };

    /**
     * Creates a new RatingRequesterImpl instance.
     * @param preferencesProvider Shared preferences store providing access to application preferences.
     * @param alertManager Entity responsible for creation and management of alert and progress dialogs.
     * @param dataProvider Provides access to resources.
     * @param analyticsTracker Object responsible for recording analytics.
     */
    public RatingRequesterImpl(PreferenceStore preferencesProvider, DialogFactory alertManager,
                               ResourceProvider dataProvider, Tracker analyticsTracker) {
        Preconditions.checkNotNull(preferencesProvider, "sharedPreferencesProvider");
        Preconditions.checkNotNull(alertManager, "alertManager");
        Preconditions.checkNotNull(dataProvider, "dataProvider");
        Preconditions.checkNotNull(analyticsTracker, "analyticsTracker");

        this.preferencesProvider = preferencesProvider;
        this.alertManager = alertManager;
        this.dataProvider = dataProvider;
        this.analyticsTracker = analyticsTracker;
    }

    /**
     * Sets the given launch count as state and saves the new state in shared storage.
     * @param newLaunchCount Launch count to set and save.
     */
    private void saveLaunchCount(int newLaunchCount) {
        // The value is set under the lock. The save task reads launchCount when it runs, not when
        // it is scheduled, so overlapping saves all write the latest value.
        synchronized (stateLock) {
            this.launchCount = newLaunchCount;
            (new SaveStateTask()).executeParallel();
        }
    }

    /**
     * Postpones rating by setting launch count to 0 and finishes the activity.
     */
    private void remindLater() {
        // Zero restarts the countdown: the next five createRatingDialog calls return null and the
        // sixth shows the dialog.
        saveLaunchCount(0);
        // Uses the currentActivity set by createRatingDialog, since this only runs from the
        // listeners attached to that method's dialog.
        analyticsTracker.trackRatingPostponed(currentActivity.getContext());
        currentActivity.finish();
    }

    /**
     * Opens the app's rating page and finishes the activity.
     */
    private void rateAndFinish() {
        analyticsTracker.applyAgreement(currentActivity.getContext());
        // rateApp stores -1, so accepting also stops future requests.
        rateApp(currentActivity);
        currentActivity.finish();
    }

    /**
     * Specifies that the user does not wish to be asked whether they wish to rate the app any more, finishes the activity.
     */
    private void neverAskAgain() {
        // With -1 stored, every later createRatingDialog call returns null.
        saveLaunchCount(-1);
        analyticsTracker.trackRatingDeclined(currentActivity.getContext());
        currentActivity.finish();
    }

    /**
     * Creates a rating dialog to be shown to the user.
     * @param activity Object hosting the activity in which to show the dialog.
     * @return The newly created dialog or null if the dialog should no be shown.
     */
    @Override
    public DialogHandle createRatingDialog(ActivityHost activity) {
        // Worked example with the default of 2: calls at 2, 3 and 4 return null and raise the
        // count to 5, and the fourth call shows the dialog.
        synchronized (stateLock) {

            // A negative launch count means the user should not be asked again.
            if (launchCount < 0)
                return null;

            // Otherwise, show the dialog only once the launch count reaches the threshold.
            // Until then, just increment the launch count and indicate that the dialog should not be shown.
            if (launchCount < 5) {
                saveLaunchCount(launchCount + 1);
                return null;
            }
        }

        // The count stays at 5 while the dialog is shown, so every later call shows it again until
        // a button or a cancel changes the count.
        currentActivity = activity;
        return alertManager.createMessageDialogWithThreeButtons(
                currentActivity.getContext(),
                dataProvider.getString(R.string.rating_notice_message),
                dataProvider.getString(R.string.rating_notice_caption),
                dataProvider.getString(R.string.rating_notice_positive),
                dataProvider.getString(R.string.rating_notice_negative),
                dataProvider.getString(R.string.rating_notice_neutral),
                ratingClickListener, true, cancelListener);
    }

    /**
     * Loads the request state from shared storage.
     */
    @Override
    public void loadRequestState() {
        synchronized (stateLock) {
            // A missing key starts at 2 rather than 0, so a new install needs four calls before
            // the first dialog instead of six.
            launchCount = preferencesProvider.getInt("rating_request_state", 2);
        }
    }

    /**
     * Opens the app's page in the Google Play showing application details, allowing the user to rate or uninstall the application.
     * @param activity Object hosting the activity to use for starting rating.
     */
    @Override
    public void rateApp(ActivityHost activity) {
        // Saved before launching, so the user is not asked again even if no app can open either
        // store link.
        saveLaunchCount(-1);

        try {
            // The market scheme needs an app that handles it. If there is none, the web URL below
            // is tried.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.effects.editro")));
        } catch (ActivityNotFoundException anfe) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=com.effects.editro")));
            } catch (ActivityNotFoundException anfe2) {
                // No application can open the store page.
            }
        }
    }

    /**
     * Task storing the state of the rating requester.
     */
    private class SaveStateTask extends ParallelAsyncTask<Void, Void, Void> {

        /**
         * Saves the request state in background.
         * @param params Params are ignored in the current implementation.
         */
        @Override
        protected Void doInBackground(Void... params) {
            synchronized (stateLock) {
                // Writes whatever launchCount holds when the task runs, under the same lock as the
                // setter.
                preferencesProvider.putInt("rating_request_state", launchCount);
            }
            return null;
        }
    }
}
