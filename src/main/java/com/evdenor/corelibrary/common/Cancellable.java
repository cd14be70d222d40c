package com.evdenor.corelibrary.common;

/**
 * Interface for objects that can be cancelled.
 */
public interface Cancellable {
    /** @return True if cancellable object is cancelled, false otherwise. */
    boolean isCancelled();
}
