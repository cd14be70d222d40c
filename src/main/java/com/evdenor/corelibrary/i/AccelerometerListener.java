package com.evdenor.corelibrary.i;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens for accelerometer sensor events and notifies the listener when new acceleration values
 * are measured.
 */
public class AccelerometerListener implements SensorEventListener, SensorController {
    /**
     * Sensor accelerometer.
     */
    private final Sensor accelerometer;

    /**
     * Acceleration listener.
     */
    private final AccelerationListener listener;

    /**
     * Sensor manager.
     */
    private final SensorManager sensorManager;

    /**
     * Synchronization object related to the state of the listener.
     */
    private final Object stateLock = new Object();

    /**
     * Synchronization object related to the value of the listener.
     */
    private final Object valueLock = new Object();

    /**
     * Defines whether the listener is currently registered for the sensor data.
     */
    private boolean isRegistered;

    /**
     * Current screen rotation in degrees.
     */
    private int rotation = 0;

    /**
     * Creates new instance of the Accelerometer Listener.
     *
     * @param applicationContext Application context. Cannot be null.
     * @param accelerationListener Acceleration listener. Cannot be null.
     */
    public AccelerometerListener(Context applicationContext, AccelerationListener accelerationListener) {
        if (applicationContext == null) {
            throw new IllegalArgumentException("applicationContext cannot be null.");
        }
        if (accelerationListener == null) {
            throw new IllegalArgumentException("accelerationListener cannot be null.");
        }
        listener = accelerationListener;
        sensorManager = (SensorManager) applicationContext.getSystemService(Context.SENSOR_SERVICE);
        // May be null on devices without an accelerometer; start() then never registers and no
        // events arrive.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public void stop() {
        synchronized (stateLock) {
            if (isRegistered) {
                // Repeated calls do nothing once unregistered.
                sensorManager.unregisterListener(this);
                isRegistered = false;
            }
        }
    }

    @Override
    public void start(int rotation) {
        // Rotation is stored before registering, so the first event after start() is already
        // remapped with the new value.
        synchronized (valueLock) {
            this.rotation = rotation;
        }
        synchronized (stateLock) {
            if (!isRegistered && accelerometer != null) {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
                isRegistered = true;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x;
        float y;
        float z = sensorEvent.values[2];
        int rotationCopy;
        // Only the copy is taken under the lock; the listener is called without holding valueLock.
        synchronized (valueLock) {
            rotationCopy = rotation;
        }
        // Rotation is given in degrees.
        switch (rotationCopy) {
            case 90:
                x = -sensorEvent.values[1];
                y = sensorEvent.values[0];
                break;
            case 180:
                x = -sensorEvent.values[0];
                y = -sensorEvent.values[1];
                break;
            case 270:
                x = sensorEvent.values[1];
                y = -sensorEvent.values[0];
                break;
            default:
                x = sensorEvent.values[0];
                y = sensorEvent.values[1];
                break;
        }
        listener.onAcceleration(x, y, z);
    }
}
