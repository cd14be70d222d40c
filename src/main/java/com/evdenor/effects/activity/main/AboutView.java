package com.evdenor.effects.activity.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.effects.editro.R;
import com.evdenor.corelibrary.common.HtmlImageGetter;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.ui.DialogFactory;
import com.evdenor.corelibrary.ui.DialogHandle;
import com.evdenor.corelibrary.ui.DismissCallback;
import com.evdenor.corelibrary.ui.DismissListener;
import com.evdenor.corelibrary.utils.HtmlCompat;

/**
 * The only constructor takes extra dependencies, so this view cannot be inflated from XML and must
 * be created in code.
 */
@SuppressLint("ViewConstructor")
public class AboutView extends RelativeLayout implements View.OnClickListener, DismissCallback, DismissListener {
    private final DialogFactory alertManager;
    private final ResourceProvider dataProvider;
    private Button apacheLinkButton;
    private DialogHandle dialog;

    /**
     * Initializes the about view.
     *
     * @param context shared instance of application context
     * @param alertManager shared instance of alert manager
     * @param dataProvider shared instance of resource provider
     */
    public AboutView(Context context, DialogFactory alertManager, ResourceProvider dataProvider) {
        super(context);

        if (alertManager == null) {
            throw new IllegalArgumentException("alertManager cannot be null.");
        }

        if (dataProvider == null) {
            throw new IllegalArgumentException("dataProvider cannot be null.");
        }

        this.alertManager = alertManager;
        this.dataProvider = dataProvider;

        // Views are built only after both dependencies are assigned.
        this.initViews();
    }

    /**
     * Initializes views used by this layout.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated layout directly to this RelativeLayout.
        inflater.inflate(R.layout.view_about, this);

        this.apacheLinkButton = (Button) this.findViewById(R.id.view_about_apache_link);
        this.apacheLinkButton.setOnClickListener(this);
    }

    /**
     * Called when a dialog has been dismissed.
     *
     * @param dismissedDialog dismissed dialog
     */
    @Override
    public void onDialogDismissed(DialogHandle dismissedDialog) {
        // Clearing the handle keeps onDismissing from dismissing a dialog that is already gone.
        this.dialog = null;
    }

    /**
     * Dismisses the open dialog, if any.
     */
    @Override
    public void onDismissing() {
        // The handle is null when no dialog was opened or after the last one was dismissed.
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The raw resource's text is parsed as HTML below. A null result ends in
        // RuntimeException rather than an empty dialog.
        String html = dataProvider.readRawText(R.raw.about_apache);
        if (html == null) {
            throw new RuntimeException("Unable to read about html.");
        }

        // Images in the HTML are resolved through HtmlImageGetter; no tag handler is given.
        Spanned htmlContent = HtmlCompat.fromHtml(html, new HtmlImageGetter(this.dataProvider), null);

        // Each click replaces the stored handle, so onDismissing reaches only the most recent
        // dialog.
        this.dialog = alertManager.createSpannedDialog(
                getContext(),
                htmlContent,
                this.dataProvider.getString(R.string.about_apache_dialog_title),
                this.dataProvider.getString(R.string.generic_dialog_confirm_label)
        );
        // Registering this view makes onDialogDismissed clear the handle when the dialog closes.
        this.dialog.addDismissListener(this);
    }
}
