package com.evdenor.corelibrary.j;

/**
 * Interface representing the event counter.
 */
public interface EventCounter {
    /**
     * Starts the counting process.
     */
    void start();

    /**
     * @return True if the counting is running, otherwise false.
     */
    boolean isRunning();

    /**
     * Reports the event.
     */
    void report();

    /**
     * Stops the counting process.
     */
    void stop();

    /**
     * @return Current count rate.
     */
    double getRate();
}
