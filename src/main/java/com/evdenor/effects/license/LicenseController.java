package com.evdenor.effects.license;

import android.content.Context;
import android.content.DialogInterface;

import com.evdenor.corelibrary.ui.DialogHandle;

/**
 * Manages the effect's license, performing user authorization for the EULA and rendering confirmation and details dialogs.
 */
public interface LicenseController {

    /**
     * Creates a new dialog which shows the license dialog with accept/decline buttons.
     * To display the new dialog, call show() on the returned DialogHandle.
     * When the user closes the dialog by clicking on one of the buttons, buttonClickedListener will be called if it is not null.
     * @param context               Context for the new instance.
     * @param buttonClickedListener Listener called when the user closes the dialog by clicking on one of the dialog buttons.
     * May be null, in which case no action is performed when the dialog is closed.
     * @return DialogHandle which can be used to show the newly created dialog.
     */
    DialogHandle createLicenseDialog(Context context, DialogInterface.OnClickListener buttonClickedListener);

    /**
     * Checks if the license was already accepted.
     * @return True if the license was already accepted and false otherwise.
     */
    boolean isLicenseAccepted();

    /**
     * Specifies that the user has accepted the effect's license.
     */
    void acceptLicense();

    /**
     * Indicates if we can show ads to the user.
     * @return True if we can show ads to the user and false otherwise.
     */
    boolean canShowAds();
}
