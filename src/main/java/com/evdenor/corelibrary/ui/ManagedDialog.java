package com.evdenor.corelibrary.ui;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;

/**
 * Wraps a shown AlertDialog. However the dialog goes (dismiss, a button, back, cancel), its content
 * is told first, then each dismiss listener, once.
 */
public class ManagedDialog implements DialogHandle, DialogInterface.OnDismissListener {
    private final AlertDialog alertDialog;
    private final DismissCallback content;
    private final ArrayList<DismissListener> listeners = new ArrayList<>();
    private boolean dismissed;

    /**
     * @param content The dialog's content to tell on dismissal, or null.
     */
    public ManagedDialog(AlertDialog alertDialog, DismissCallback content) {
        if (alertDialog == null) {
            throw new IllegalArgumentException("alertDialog cannot be null.");
        }
        this.alertDialog = alertDialog;
        this.content = content;
        alertDialog.setOnDismissListener(this);
    }

    @Override
    public void dismiss() {
        alertDialog.dismiss();
        // The dialog's own dismiss listener runs later, from the message queue; the listeners are
        // told now.
        onDismiss(alertDialog);
    }

    @Override
    public void addDismissListener(DismissListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (content != null) {
            content.onDismissing();
        }
        for (DismissListener listener : listeners) {
            listener.onDialogDismissed(this);
        }
    }
}
