package com.evdenor.corelibrary.i;

import android.content.Context;

/**
 * Module responsible for providing objects for obtaining the sensor data.
 */
public class SensorModule {
    /**
     * Creates new instance of the {@link SensorProviderFactory} object.
     *
     * @param applicationContext Application context.
     * @return New instance of the {@link SensorProviderFactory} object. Never null.
     */
    public SensorProviderFactory createSensorProviderFactory(final Context applicationContext) {
        // Each call returns a new AccelerometerListener with its own registration state.
        return new SensorProviderFactory() {
            @Override
            public SensorController createSensorController(AccelerationListener listener) {
                return new AccelerometerListener(applicationContext, listener);
            }
        };
    }

    /**
     * Creates new instance of the {@link MotionFilterFactory} object.
     *
     * @param sensorProviderFactory Sensor provider factory.
     * @return New instace of the {@link MotionFilterFactory} object. Never null.
     */
    public MotionFilterFactory createFilterFactory(final SensorProviderFactory sensorProviderFactory) {
        // Every filter built here asks the same sensorProviderFactory for a controller, so each
        // filter gets its own controller with itself as listener.
        return new MotionFilterFactory() {
            @Override
            public MotionFilter createFilter(float smoothing, float scale, float maxLength, float frequency,
                                             float scaleDecay) {
                return new GravityFilter(smoothing, scale, maxLength, frequency, scaleDecay, sensorProviderFactory);
            }
        };
    }
}
