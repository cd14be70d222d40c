package com.evdenor.corelibrary.i;

/**
 * Interface representing the listener of the device acceleration.
 */
public interface AccelerationListener {
    /**
     * Triggered when new acceleration is measured.
     *
     * @param x X-axis acceleration (in m/s^2)
     * @param y Y-axis acceleration (in m/s^2)
     * @param z Z-axis acceleration (in m/s^2)
     */
    void onAcceleration(float x, float y, float z);
}
