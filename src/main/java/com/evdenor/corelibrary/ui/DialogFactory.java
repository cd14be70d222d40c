package com.evdenor.corelibrary.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.View;

/**
 * Builds and shows dialogs. Null texts leave their part (title, button) out; each method returns
 * the shown dialog's handle.
 */
public interface DialogFactory {

    DialogHandle createMessageDialogWithTwoButtons(Context context, String message, String title, String positive,
                                                   String negative, DialogInterface.OnClickListener listener,
                                                   boolean cancelable);

    DialogHandle createMessageDialogWithThreeButtons(Context context, String message, String title, String positive,
                                                     String negative, String neutral,
                                                     DialogInterface.OnClickListener listener, boolean cancelable,
                                                     DialogInterface.OnCancelListener cancelListener);

    /**
     * A list of items with one checked; {@link #getSelectedPosition} gives the checked one when a
     * button is clicked. itemListener is told of each item click and may be null.
     */
    DialogHandle createSingleChoiceDialog(Context context, String message, String title, String[] items,
                                          int checkedItem, String positive, DialogInterface.OnClickListener listener,
                                          DialogInterface.OnClickListener itemListener, boolean cancelable,
                                          DialogInterface.OnCancelListener cancelListener);

    DialogHandle createLayoutDialog(Context context, int layoutId, String title, String positive);

    DialogHandle createLayoutDialog(Context context, int layoutId, String title, String positive,
                                    DialogInterface.OnClickListener listener,
                                    DialogInterface.OnCancelListener cancelListener);

    /**
     * A view that implements {@link DismissCallback} is told when the dialog is dismissed; so are
     * the views of the other view dialogs.
     */
    DialogHandle createViewDialog(Context context, View view, String title, String positive,
                                  DialogInterface.OnClickListener listener, boolean cancelable,
                                  DialogInterface.OnCancelListener cancelListener);

    DialogHandle createViewDialogWithTwoButtons(Context context, View view, String title, String positive,
                                                String negative, DialogInterface.OnClickListener listener,
                                                boolean cancelable, DialogInterface.OnCancelListener cancelListener);

    DialogHandle createViewDialogWithThreeButtons(Context context, View view, String title, String positive,
                                                  String negative, String neutral,
                                                  DialogInterface.OnClickListener listener, boolean cancelable,
                                                  DialogInterface.OnCancelListener cancelListener);

    /**
     * A message with styled text and links that can be followed.
     */
    DialogHandle createSpannedDialog(Context context, Spanned message, String title, String positive);

    /**
     * @return The checked item of a single choice dialog, or -1 if none.
     */
    int getSelectedPosition(DialogInterface dialog);
}
