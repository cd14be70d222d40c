package com.evdenor.corelibrary.common;

/**
 * Allows to be notified about show and hide events.
 */
public interface VisibilityListener {
    /**
     * Show and hide arrive as separate calls, and no visibility flag is passed.
     */
    void onShow();
    void onHide();
}
