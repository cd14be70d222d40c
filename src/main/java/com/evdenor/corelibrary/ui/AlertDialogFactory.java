/*
 * Builds support library alert dialogs, shows them at once and wraps each in a ManagedDialog as
 * its handle. A shared builder step sets the cancel behaviour, the title and whichever of the
 * three buttons has a text, all with one click listener. A shared show step adds an optional
 * content view, creates and shows the dialog, and passes the view to the handle when it implements
 * DismissCallback. The narrower methods delegate to the three-button message or view versions,
 * with nulls for the parts they leave out.
 */
package com.evdenor.corelibrary.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * {@link DialogFactory} building support library AlertDialogs.
 */
public class AlertDialogFactory implements DialogFactory {

    /**
     * A builder with the title, the buttons that have a text, and the cancel settings.
     */
    private static AlertDialog.Builder builder(Context context, String title, String positive, String negative,
                                               String neutral, DialogInterface.OnClickListener listener,
                                               boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // cancelable false stops the back key and outside taps from cancelling. The cancel
        // listener is set even when it is null.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(cancelable)
                .setOnCancelListener(cancelListener);
        if (title != null) {
            builder.setTitle(title);
        }
        if (positive != null) {
            // One listener serves every button; it tells them apart by its which argument, such as
            // DialogInterface.BUTTON_POSITIVE.
            builder.setPositiveButton(positive, listener);
        }
        if (negative != null) {
            builder.setNegativeButton(negative, listener);
        }
        if (neutral != null) {
            builder.setNeutralButton(neutral, listener);
        }
        return builder;
    }

    /**
     * Shows the dialog; a content view that implements DismissCallback is told of its dismissal.
     */
    private static ManagedDialog show(AlertDialog.Builder builder, View view) {
        if (view != null) {
            builder.setView(view);
        }
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Only a view implementing DismissCallback is passed on; any other view, or none, leaves
        // the handle without content to tell.
        return new ManagedDialog(dialog, view instanceof DismissCallback ? (DismissCallback) view : null);
    }

    @Override
    public DialogHandle createMessageDialogWithTwoButtons(Context context, String message, String title, String positive,
                                                          String negative, DialogInterface.OnClickListener listener,
                                                          boolean cancelable) {
        // The two-button message dialog has no neutral button and no cancel listener.
        return createMessageDialogWithThreeButtons(context, message, title, positive, negative, null, listener, cancelable, null);
    }

    @Override
    public DialogHandle createMessageDialogWithThreeButtons(Context context, String message, String title, String positive,
                                                            String negative, String neutral,
                                                            DialogInterface.OnClickListener listener, boolean cancelable,
                                                            DialogInterface.OnCancelListener cancelListener) {
        // Message dialogs pass no content view, so their handle tells no content on dismissal.
        return show(builder(context, title, positive, negative, neutral, listener, cancelable, cancelListener)
                .setMessage(message), null);
    }

    @Override
    public DialogHandle createSingleChoiceDialog(Context context, String message, String title, String[] items,
                                                 int checkedItem, String positive, DialogInterface.OnClickListener listener,
                                                 DialogInterface.OnClickListener itemListener, boolean cancelable,
                                                 DialogInterface.OnCancelListener cancelListener) {
        // The message goes into its own TextView set as the dialog's view, because a builder
        // message would take the place of the item list. A null message gives no view.
        final TextView messageView = message == null ? null : new TextView(context);
        if (messageView != null) {
            messageView.setText(message);
        }
        // Only a positive button; a checkedItem of -1 starts with no item checked.
        return show(builder(context, title, positive, null, null, listener, cancelable, cancelListener)
                .setSingleChoiceItems(items, checkedItem, itemListener), messageView);
    }

    @Override
    public DialogHandle createLayoutDialog(Context context, int layoutId, String title, String positive) {
        // With no listener, the positive button only closes the dialog.
        return createLayoutDialog(context, layoutId, title, positive, null, null);
    }

    @Override
    public DialogHandle createLayoutDialog(Context context, int layoutId, String title, String positive,
                                           DialogInterface.OnClickListener listener,
                                           DialogInterface.OnCancelListener cancelListener) {
        // Inflated without a parent, so the root's layout parameters are dropped; layout dialogs
        // are always cancelable.
        return createViewDialog(context, LayoutInflater.from(context).inflate(layoutId, null), title, positive,
                listener, true, cancelListener);
    }

    @Override
    public DialogHandle createViewDialog(Context context, View view, String title, String positive,
                                         DialogInterface.OnClickListener listener, boolean cancelable,
                                         DialogInterface.OnCancelListener cancelListener) {
        return createViewDialogWithThreeButtons(context, view, title, positive, null, null, listener, cancelable, cancelListener);
    }

    @Override
    public DialogHandle createViewDialogWithTwoButtons(Context context, View view, String title, String positive,
                                                       String negative, DialogInterface.OnClickListener listener,
                                                       boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        return createViewDialogWithThreeButtons(context, view, title, positive, negative, null, listener, cancelable, cancelListener);
    }

    @Override
    public DialogHandle createViewDialogWithThreeButtons(Context context, View view, String title, String positive,
                                                         String negative, String neutral,
                                                         DialogInterface.OnClickListener listener, boolean cancelable,
                                                         DialogInterface.OnCancelListener cancelListener) {
        return show(builder(context, title, positive, negative, neutral, listener, cancelable, cancelListener), view);
    }

    @Override
    public DialogHandle createSpannedDialog(Context context, Spanned message, String title, String positive) {
        // Built and shown here rather than through show, because the message view exists only
        // after the dialog is shown.
        final AlertDialog dialog = builder(context, title, positive, null, null, null, true, null)
                .setMessage(message).create();
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        return new ManagedDialog(dialog, null);
    }

    @Override
    public int getSelectedPosition(DialogInterface dialog) {
        final ListView listView = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : null;
        // Gives -1 when the dialog is not an AlertDialog or has no list; otherwise the list's
        // checked position, itself -1 when nothing is checked.
        return listView == null ? -1 : listView.getCheckedItemPosition();
    }
}
