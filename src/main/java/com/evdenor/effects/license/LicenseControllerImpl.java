package com.evdenor.effects.license;

import android.content.Context;
import android.content.DialogInterface;

import com.effects.editro.R;
import com.evdenor.corelibrary.ads.AdManager;
import com.evdenor.corelibrary.common.ParallelAsyncTask;
import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.ui.DialogFactory;
import com.evdenor.corelibrary.ui.DialogHandle;
import com.evdenor.effects.analytics.Tracker;

/**
 * Performs user authorization for the effect's EULA, performing user authorization for the EULA and rendering confirmation and details dialogs.
 */
class LicenseControllerImpl implements LicenseController {
    
    // Preferences key where the license acceptance status is stored.
    private final static String PREF_ACCEPTED_LICENSES_VERSION = "accepted_licenses_version";

    // If this version of preferences is stored in the shared preferences, then the license has been accepted.
    private final static int VERSION_LICENSE_ACCEPTED = 1;
    
    // Shared preferences store providing access to application preferences.
    private final PreferenceStore preferencesProvider;

    // Provides access to resources.
    private final ResourceProvider dataProvider;

    // Entity responsible for creation and management of alert and progress dialogs.
    private final DialogFactory alertManager;

    // Object responsible for recording analytics.
    private final Tracker analyticsTracker;

    // An AdManager instance capable of delivering ads to the user.
    private AdManager adsManager;

    /**
     * Creates a new LicenseControllerImpl instance.
     * @param preferencesProvider Shared preferences store providing access to application preferences.
     * @param dataProvider Provides access to resources.
     * @param alertManager Entity responsible for creation and management of alert and progress dialogs.
     * @param analyticsTracker Object responsible for recording analytics.
     * @param adsManager An AdManager instance capable of delivering ads to the user.
     */
    public LicenseControllerImpl(PreferenceStore preferencesProvider, ResourceProvider dataProvider,
                                 DialogFactory alertManager, Tracker analyticsTracker, AdManager adsManager) {
        // Each dependency is checked here, so a missing one fails at construction rather than on
        // the first dialog or preference access.
        if (preferencesProvider == null)
            throw new IllegalArgumentException("applicationSharedPreferencesProvider cannot be null.");

        if (dataProvider == null)
            throw new IllegalArgumentException("dataProvider caanot be null.");

        if (alertManager == null)
            throw new IllegalArgumentException("alertManager cannot be null.");

        if (analyticsTracker == null)
            throw new IllegalArgumentException("analyticsTracker cannot be null.");

        if (adsManager == null)
            throw new IllegalArgumentException("adsManager cannot be null.");

        this.preferencesProvider = preferencesProvider;
        this.dataProvider = dataProvider;
        this.alertManager = alertManager;
        this.analyticsTracker = analyticsTracker;
        this.adsManager = adsManager;
    }

    /**
     * Creates a new dialog which shows the license dialog with accept/decline buttons.
     * To display the new dialog, call show() on the returned DialogHandle.
     * When the user closes the dialog by clicking on one of the buttons, buttonClickedListener will be called if it is not null.
     * @param context               Context for the new instance.
     * @param buttonClickedListener Listener called when the user closes the dialog by clicking on one of the dialog buttons.
     * May be null, in which case no action is performed when the dialog is closed.
     * @return DialogHandle which can be used to show the newly created dialog.
     */
    @Override
    public DialogHandle createLicenseDialog(Context context, DialogInterface.OnClickListener buttonClickedListener) {
        // A new LicenseView is built for every dialog, and its consent text is chosen from the ad
        // manager's state at that moment.
        LicenseView licenseView = new LicenseView(context, adsManager);
        return alertManager.createViewDialogWithTwoButtons(
                context, licenseView,
                dataProvider.getString(R.string.license_dialog_title),
                dataProvider.getString(R.string.license_dialog_accept_label),
                dataProvider.getString(R.string.license_dialog_decline_label),
                buttonClickedListener, false, null);
    }

    /**
     * Checks if the license was already accepted.
     * @return True if the license was already accepted and false otherwise.
     */
    @Override
    public boolean isLicenseAccepted() {
        // A missing key reads as -1, which never equals VERSION_LICENSE_ACCEPTED, so a fresh
        // install reports not accepted. Any other stored value, such as 2, also counts as not
        // accepted.
        int acceptedLicensesVersion = preferencesProvider.getInt(PREF_ACCEPTED_LICENSES_VERSION, -1);
        return acceptedLicensesVersion != -1 && acceptedLicensesVersion == VERSION_LICENSE_ACCEPTED;
    }

    /**
     * Specifies that the user has accepted the effect's license.
     */
    @Override
    public void acceptLicense() {
        (new AcceptLicenseTask()).executeParallel();
    }

    /**
     * Indicates if we can show ads to the user.
     * @return True if we can show ads to the user and false otherwise.
     */
    @Override
    public boolean canShowAds() {
        return adsManager.isInitialized();
    }

    /**
     * Task performing acceptance of the effect EULA.
     */
    private class AcceptLicenseTask extends ParallelAsyncTask<Void, Void, Integer> {

        /**
         * Storing the accepted version is this task's only effect, and there is no completion
         * callback.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            // This runs on a background task, so acceptLicense returns before the value is stored.
            // An isLicenseAccepted call made right after may still read the old value.
            preferencesProvider.putInt(PREF_ACCEPTED_LICENSES_VERSION, VERSION_LICENSE_ACCEPTED);
            // The result is unused because onPostExecute does nothing with it.
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
        }
    }
}
