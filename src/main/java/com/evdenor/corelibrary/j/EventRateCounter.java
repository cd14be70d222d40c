package com.evdenor.corelibrary.j;

import android.os.SystemClock;

/**
 * Implementation of the {@link EventCounter}, used for measuring the rate of reported events.
 */
class EventRateCounter implements EventCounter {
    /**
     * Defines whether the event counter is stopped or running.
     */
    private boolean running;

    /**
     * Number of events was reported.
     */
    private long count;

    /**
     * Counter start time in milliseconds.
     */
    private long startTime;

    /**
     * Calculated event rate.
     */
    private double finalRate;

    @Override
    public void start() {
        if (running) {
            throw new IllegalStateException("Unable to start the events counter - it is already running.");
        }
        startTime = SystemClock.uptimeMillis();
        count = 0;
        running = true;
    }

    @Override
    public boolean isRunning() {
        return  running;
    }

    @Override
    public void report() {
        if (!running) {
            throw new IllegalStateException("Unable to report the event - counter is not running.");
        }
        ++count;

        // Overflow check - not expected, but better safe than sorry.
        if (count <= 0) {
            count = 1;
        }
    }

    @Override
    public void stop() {
        if (!running) {
            throw new IllegalStateException("Unable to stop the events counter - it is not running.");
        }
        // The rate has to be taken before running is cleared; afterwards getRate() returns the
        // stored finalRate.
        finalRate = getRate();
        running = false;
    }

    @Override
    public double getRate() {
        if (running) {
            long timeDeltaInMillis = SystemClock.uptimeMillis() - startTime;
            // Avoids dividing by zero when queried in the same millisecond as start().
            if (timeDeltaInMillis <= 0) {
                return 0;
            }
            // Events per second; for example, 120 events over 2000 ms gives 60.
            return count / (timeDeltaInMillis / 1000f);
        }
        return finalRate;
    }
}
