package com.evdenor.corelibrary.ui;

/**
 * Shows short messages to the user, such as toasts.
 */
public interface SelectionChangeListener {

    /**
     * Shows the string resource stringId; selected picks the long duration, otherwise the short one.
     */
    void onSelectionChanged(int stringId, boolean selected);
}
