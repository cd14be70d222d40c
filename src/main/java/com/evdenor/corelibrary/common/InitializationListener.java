package com.evdenor.corelibrary.common;

/**
 * Allows interested objects to be notified about initializing some element.
 * @param <T> Type of element that was initialized.
 */
public interface InitializationListener<T> {
    /** Called when specific initialization operation is completed. */
    void onInitialized(T value);
}
