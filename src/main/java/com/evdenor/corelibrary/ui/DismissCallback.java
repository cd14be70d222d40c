package com.evdenor.corelibrary.ui;

/**
 * Implemented by a dialog's content, which is told when its dialog is being dismissed.
 */
public interface DismissCallback {
    void onDismissing();
}
