package com.evdenor.corelibrary.common;

/**
 * Indicates if given element is in specific states defined by implementations.
 */
public interface StateChecker {
    /**
     * Indicates if given element is loaded and ready for use.
     * @return True if ready, false otherwise.
     */
    boolean isLoaded();

    /**
     * Indicates if the element is currently visible.
     * @return True if visible, false otherwise.
     */
    boolean isVisible();
}
