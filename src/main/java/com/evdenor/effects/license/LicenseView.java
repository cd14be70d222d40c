package com.evdenor.effects.license;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdenor.corelibrary.ads.AdManager;
import com.evdenor.corelibrary.ui.DismissCallback;
import com.evdenor.corelibrary.utils.Preconditions;

/**
 * Shows text confirming that the user consents to the effect's EULA.
 */
@SuppressLint("ViewConstructor") // current implementation should not need constructors with attributes.
public class LicenseView extends RelativeLayout
        implements DialogInterface.OnDismissListener, View.OnClickListener, DismissCallback {

    // AdManager to use when checking whether the EU consent is available.
    private final AdManager adsManager;

    // Dialog showing the EULA.
    private android.support.v7.app.AlertDialog eulaDialog;

    // Button the EULA disclosure button.
    private Button eulaLinkButton;

    // Button linking to the privacy policy.
    private Button privacyPolicyButton;

    /**
     * Creates a new LicenseView.
     * @param context Context to use for the view.
     * @param adsManager AdsManager to use for checking EU user consent availability.
     */
    public LicenseView(Context context, AdManager adsManager) {
        super(context);

        // This is checked before initViews because getConsentText reads the ad manager while the
        // layout is being filled.
        Preconditions.checkNotNull(adsManager, "adsManager");
        this.adsManager = adsManager;

        initViews();
    }

    /**
     * Initializes view resources.
     */
    private void initViews() {
        final LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view. The button and text lookups below require these IDs to exist in
        // view_license.
        layoutInflater.inflate(com.effects.editro.R.layout.view_license, this);

        eulaLinkButton = (Button)findViewById(com.effects.editro.R.id.view_license_eula_link_button);
        eulaLinkButton.setOnClickListener(this);
        privacyPolicyButton = (Button)findViewById(com.effects.editro.R.id.view_license_privacy_policy_link_button);
        privacyPolicyButton.setOnClickListener(this);

        TextView consentTextView = (TextView)findViewById(com.effects.editro.R.id.view_license_consent_text_view);
        consentTextView.setText(getConsentText());
    }

    /**
     * Retrieves the consent text to place above the link to EULA.
     * @return The consent text to place above the link to EULA.
     */
    private String getConsentText() {
        String consentText = getContext().getResources().getString(com.effects.editro.R.string.license_consent_text);
        String privacyPolicyLinkText = getContext().getResources().getString(com.effects.editro.R.string.license_consent_see_privacy_policy_text);
        // When an ad is ready, the EU consent sentence goes before the privacy policy text with a
        // space between them. Otherwise the privacy policy text follows the base consent text
        // directly.
        if (adsManager.isAdReady()) {
            consentText +=
                    getContext().getResources().getString(com.effects.editro.R.string.license_eu_consent_text)
                    + " " + privacyPolicyLinkText;
        } else {
            consentText += privacyPolicyLinkText;
        }
        return consentText;
    }

    /**
     * Opens a link in an external application.
     * @param url URL of the link to open.
     */
    private void openUrl(String url) {
        // Throws ActivityNotFoundException if nothing on the device can handle the URL, and it is
        // not caught here.
        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Shows a dialog with EULA text.
     */
    private void showEulaDialog() {
        final EulaView eulaView = new EulaView(getContext());
        final int padding = (int)getResources().getDimension(com.effects.editro.R.dimen.eula_padding_horizontal);
        final int paddingTopBottom = (int)getResources().getDimension(com.effects.editro.R.dimen.eula_padding_vertical);
        eulaView.setPadding(padding, paddingTopBottom, padding, paddingTopBottom);

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.addView(eulaView);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(linearLayout);

        // Kept in a field so onDismissing can close it along with the parent. onDismiss sets it
        // back to null.
        eulaDialog = new android.support.v7.app.AlertDialog.Builder(getContext())
                .setTitle(com.effects.editro.R.string.eula_dialog_title)
                .setView(scrollView)
                .setCancelable(true)
                .setPositiveButton(com.effects.editro.R.string.generic_dialog_confirm_label, null)
                .show();
        eulaDialog.setOnDismissListener(this);
    }

    /**
     * Occurs when the view is about to close.
     */
    @Override
    public void onDismissing() {
        // Null when the EULA dialog was never opened or has already been dismissed.
        if (eulaDialog != null)
            eulaDialog.dismiss();
    }

    /**
     * Occurs when a view within this view is clicked.
     * @param view View which was clicked.
     */
    @Override
    public void onClick(View view) {
        // Buttons are compared by identity, and clicks from any other view are ignored.
        if (view == eulaLinkButton) {
            showEulaDialog();
        } else if (view == privacyPolicyButton) {
            openUrl(getContext().getResources().getString(com.effects.editro.R.string.privacy_policy_link));
        }
    }

    /**
     * Occurs when the EULA dialog is dismissed.
     * @param dialog EULA dialog which was dismissed.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Drops the reference so a later onDismissing does not dismiss a dialog that is already
        // gone.
        eulaDialog = null;
    }
}
