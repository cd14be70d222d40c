package com.evdenor.corelibrary.i;

/**
 * Interface representing the sensor controller.
 */
public interface SensorController {
    /**
     * Stops the sensor data monitoring.
     */
    void stop();

    /**
     * Starts the sensor data monitoring.
     *
     * @param displayRotation Current display rotation in degrees, supports 0, 90, 180 and 270.
     */
    void start(int displayRotation);
}
