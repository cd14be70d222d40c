package com.evdenor.corelibrary.i;

/**
 * Interface representing the sensor provider factory.
 */
public interface SensorProviderFactory {
    /**
     * Creates new sensor controller.
     *
     * @param listener Acceleration listener. Cannot be null.
     * @return New instance of the sensor controller. Never null.
     */
    SensorController createSensorController(AccelerationListener listener);
}
