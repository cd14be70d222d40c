package com.evdenor.corelibrary.ui;

/**
 * Told when a dialog has been dismissed.
 */
public interface DismissListener {
    void onDialogDismissed(DialogHandle dialog);
}
