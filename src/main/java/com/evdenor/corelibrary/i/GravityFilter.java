package com.evdenor.corelibrary.i;

import com.evdenor.corelibrary.utils.FloatMath;
import com.evdenor.corelibrary.utils.VectorMath;

/**
 * Implementation of the {@link MotionFilter} interface, with method {@link #getValues(float[], int)}
 * returning accelerometer data with the gravity filtered out.
 */
class GravityFilter implements AccelerationListener, MotionFilter {
    /**
     * Smoothing factor of the low pass filter.
     */
    private final float smoothing;

    /**
     * Inverse of the current smoothing factor.
     */
    private final float inverseSmoothing;

    /**
     * Maximum accepted length of the final transformed motion vector.
     */
    private final float maxLength;

    /**
     * Scale of the motion values.
     */
    private float scale;

    /**
     * Scale decrement caused by the motion values exceeding the maximum value length.
     */
    private final float scaleDecay;

    /**
     * Weight of the adjusted scale when the scale is decreased (1 - scaleDecay).
     */
    private final float scaleRecovery;

    /**
     * Scale of the length of the output vector.
     */
    private final float lengthScale;

    /**
     * Number of times in a second the motion output values are updated.
     */
    private final float frequency;

    /**
     * Sensor controller reporting acceleration in x, y and z axes. These values contain the gravity.
     */
    private final SensorController controller;

    /**
     * Separate thread for updating the motion output values.
     */
    private ControllerThread thread;

    /**
     * Synchronization object, used for locking.
     */
    private final Object lock = new Object();

    /**
     * Current motion values (x, y, z axes).
     */
    private final float[] acceleration = {0f, 0f, 0f};

    /**
     * Low pass filtered motion values, containing mostly gravity information.
     */
    private final float[] lowPass = {0f, 0f, 0f};

    /**
     * Current linear acceleration values.
     */
    private final float[] linearAcceleration = {0f, 0f, 0f};

    /**
     * Currently applied impulses in all three axes
     */
    private final float[] impulse = {0f, 0f, 0f};

    /**
     * Number of times the impulse will applied in the following update cycles.
     */
    private int impulseCount;

    /**
     * Impulse decay constant.
     */
    private float impulseDecay;

    /**
     * Defines whether the filter is running (acceleration values are collected).
     */
    private boolean running;

    /**
     * The highest measured squared length of the input motion vector.
     */
    private float peak = 0;

    /**
     * Creates new instance of the gravity filter.
     *
     * @param smoothing Sets the smoothing factor. Has to be from interval <0, 1>. The higher the
     *                  value, the lower the sensitivity to the sudden changes of the motion that
     *                  are unrelated to device orientation (for example, shaking, jumping while
     *                  device is in hand).
     * @param scale The scale of the filter.
     * @param maxLength Maximum length of the output vector length. Longer vectors will be shortened.
     * @param frequency Number of update cycles per second. Has to be from interval <1, 500>.
     * @param scaleDecay Scale decrease coeficient. If the filter cannot output fitting values (the
     *                   vector length exceeds the {@code maxLength}), its scale has to be decreased.
     *                   This parameter is used in the process of scale decrease, if {@code 1} is
     *                   used, the scale values do not change (for example when the filter is really
     *                   unstable), when {@code 0} is used, the scale drops immediately, making the
     *                   filter responsive to the undesired movements.<br><br>
     *                   Has to be from interval {@code <0, 1>}.
     * @param sensorProviderFactory Sensor provider factory. Cannot be null.
     */
    GravityFilter(float smoothing, float scale, float maxLength, float frequency, float scaleDecay,
           SensorProviderFactory sensorProviderFactory) {
        if (sensorProviderFactory == null) {
            throw new IllegalArgumentException("sensorProviderFactory cannot be null.");
        }
        // The bound keeps the thread's sleep of 1000 / frequency between 2 and 1000 ms.
        if (frequency < 1f || frequency > 500f) {
            throw new IllegalArgumentException("frequency has to be from interval <1, 500>");
        }
        this.smoothing = smoothing;
        inverseSmoothing = 1f - this.smoothing;
        this.scale = scale;
        this.maxLength = maxLength;
        // With maxLength 3 the factor is 1; with maxLength 6 it is 0.5, so a is the length
        // measured in units of maxLength / 3.
        lengthScale = 3f / this.maxLength;
        this.frequency = frequency;
        this.scaleDecay = scaleDecay;
        this.scaleRecovery = 1f - this.scaleDecay;
        controller = sensorProviderFactory.createSensorController(this);
    }

    /**
     * Updates the {@link #peak} value, if needed.
     */
    private void updatePeak() {
        synchronized (lock){
            float currentPeak = acceleration[0] * acceleration[0] + acceleration[1] * acceleration[1] +
                    acceleration[2] * acceleration[2];
            if (currentPeak > peak) {
                peak = currentPeak;
            }
        }
    }

    private void startThread() {
        // start() and stop() have to alternate; a second start() without stop() throws here.
        if (thread != null) {
            throw new IllegalStateException("Unable to create controller thread - controller thread already exists.");
        }
        thread = new ControllerThread();
        thread.start();
    }

    private void stopThread() {
        if (thread != null) {
            if (!thread.isInterrupted()) {
                // The thread ends at its next sleep; an update() already in progress still runs
                // first.
                thread.interrupt();
            }
            thread = null;
        }
    }

    /**
     * Resets the values of this motion filter.
     */
    private void reset() {
        synchronized (lock) {
            acceleration[0] = 0f;
            acceleration[1] = 0f;
            acceleration[2] = 0f;
            lowPass[0] = 0f;
            lowPass[1] = 0f;
            lowPass[2] = 0f;
            linearAcceleration[0] = 0f;
            linearAcceleration[1] = 0f;
            linearAcceleration[2] = 0f;
            resetImpulseCount();
        }
    }

    /**
     * Updates the output values of this motion filter.
     */
    private void update() {
        synchronized (lock) {
            // Between stop() and the thread's exit the loop may still call update(); this check
            // keeps the zeroed output unchanged.
            if (running) {
                // Low pass filter the acceleration values to estimate the gravity.
                lowPass[0] = smoothing * lowPass[0] + inverseSmoothing *
                        FloatMath.validOrDefault(acceleration[0], 0f);
                lowPass[1] = smoothing * lowPass[1] + inverseSmoothing *
                        FloatMath.validOrDefault(acceleration[1], 0f);
                lowPass[2] = smoothing * lowPass[2] + inverseSmoothing *
                        FloatMath.validOrDefault(acceleration[2], 0f);
                // Subtracting the gravity estimate leaves linear acceleration; for a device held
                // still this tends to 0 as lowPass converges.
                linearAcceleration[0] = acceleration[0] - lowPass[0];
                linearAcceleration[1] = acceleration[1] - lowPass[1];
                linearAcceleration[2] = acceleration[2] - lowPass[2];
                VectorMath.scaleVector(linearAcceleration, scale, linearAcceleration);
                // Restrain the length of the vector to the maxLength and decrease the scale if the
                // vector was longer.
                float linearAccelerationLength =
                        FloatMath.validOrDefault(VectorMath.clampLength(linearAcceleration, maxLength), 0f);
                // Moves scale toward the value that would have fitted. Example: scale 1, maxLength
                // 3, length 6 gives adjustedScale 0.5; with scaleDecay 0.9 the new scale is 0.9 +
                // 0.1 * 0.5 = 0.95.
                if (linearAccelerationLength > maxLength) {
                    float adjustedScale = scale * (maxLength / linearAccelerationLength);
                    scale = scaleDecay * scale + scaleRecovery * adjustedScale;
                }
                // Weighted average of the vector scaled by sqrt(a) / a (a being the vector length
                // multiplied by lengthScale) and the vector itself.
                float a = VectorMath.length(linearAcceleration) * lengthScale;
                float b = (float) Math.sqrt(a) / a;
                linearAcceleration[0] = FloatMath.validOrDefault(
                        (linearAcceleration[0] * b + 2f * linearAcceleration[0]) / 3f, 0f);
                linearAcceleration[1] = FloatMath.validOrDefault(
                        (linearAcceleration[1] * b + 2f * linearAcceleration[1]) / 3f, 0f);
                linearAcceleration[2] = FloatMath.validOrDefault(
                        (linearAcceleration[2] * b + 2f * linearAcceleration[2]) / 3f, 0f);
                // Apply the impulse, if necessary.
                applyImpulse();
            }
        }
    }

    /**
     * Resets the impulse values if necessary.
     */
    private void resetImpulseCount() {
        synchronized (lock) {
            impulseCount = 0;
        }
    }

    /**
     * Applies the impulse values if necessary.
     */
    private void applyImpulse() {
        synchronized (lock) {
            if (impulseCount > 0) {
                linearAcceleration[0] += impulse[0];
                linearAcceleration[1] += impulse[1];
                linearAcceleration[2] += impulse[2];
                // Decay applies after use. Example: duration 3, decay 0.5 and x 2 add 2, then 1,
                // then 0.5.
                impulse[0] *= impulseDecay;
                impulse[1] *= impulseDecay;
                impulse[2] *= impulseDecay;
                --impulseCount;
            }
        }
    }

    @Override
    public void stop() {
        synchronized (lock) {
            // reset() zeroes the output so getValues() returns zeros after stop. Monitors are
            // re-entrant, so the nested synchronized calls on lock do not block.
            if (running) {
                running = false;
                reset();
                controller.stop();
            }
        }
        stopThread();
    }

    @Override
    public void onAcceleration(float x, float y, float z) {
        synchronized (lock) {
            // Samples arriving while stopped are dropped, so a restart begins from the zeroed
            // state.
            if (running) {
                acceleration[0] = x;
                acceleration[1] = y;
                acceleration[2] = z;
                updatePeak();
            }
        }
    }

    @Override
    public void setImpulse(float x, float y, float z, float decay, int duration) {
        // Duration 0 cancels any pending impulse; each call replaces the previous impulse rather
        // than adding to it.
        if (duration < 0) {
            throw new IllegalArgumentException("duration has to be >= 0");
        }

        synchronized (lock) {
            impulse[0] = x;
            impulse[1] = y;
            impulse[2] = z;
            impulseDecay = decay;
            impulseCount = duration;
        }
    }

    @Override
    public void start(int displayRotation) {
        synchronized (lock) {
            if (!running) {
                controller.start(displayRotation);
                running = true;
            }
        }
        startThread();
    }

    @Override
    public void getValues(float[] dest, int offset) {
        synchronized (lock) {
            System.arraycopy(linearAcceleration, 0, dest, offset, linearAcceleration.length);
        }
    }

    @Override
    public float getScale() {
        synchronized (lock) {
            return scale;
        }
    }

    /**
     * Thread periodically updating the output values of the filter.
     */
    private class ControllerThread extends Thread {
        @Override
        public void run() {
            // Frequency 60 gives 16 ms after truncation, and the time update() takes comes on top
            // of each sleep.
            int delta = (int) (1000f / frequency);
            while (true) {
                update();
                try {
                    sleep(delta);
                } catch (InterruptedException ignored) {
                    // Restores the interrupt flag that the exception cleared before the thread
                    // ends.
                    interrupt();
                    return;
                }
            }
        }
    }
}
