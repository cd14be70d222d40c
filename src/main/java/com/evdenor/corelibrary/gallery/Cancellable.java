package com.evdenor.corelibrary.gallery;

/**
 * Cancellation interface for asynchronous tasks.
 */
public interface Cancellable {

    /**
     * Cancels a task.
     */
    void cancel();
}
