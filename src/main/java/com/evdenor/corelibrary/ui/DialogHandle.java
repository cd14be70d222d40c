package com.evdenor.corelibrary.ui;

/**
 * A shown dialog.
 */
public interface DialogHandle {

    /**
     * Dismisses the dialog; its dismiss listeners are told before this returns.
     */
    void dismiss();

    void addDismissListener(DismissListener listener);
}
