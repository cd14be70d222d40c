package com.evdenor.corelibrary.common;

import android.view.MotionEvent;

/**
 * Handler for touch events.
 */
public interface TouchHandler {
    /**
     * Handles touch events.
     * @param event MotionEvent to be handled.
     * @return True if event was handled, false otherwise.
     */
    boolean handleTouch(MotionEvent event);
}
