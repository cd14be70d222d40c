package com.evdenor.corelibrary.i;

/**
 * Interface representing the motion filter, which acquires motion data and applies various
 * transformations on the data values.
 */
public interface MotionFilter {
    /**
     * Stops this motion filter. If the filter is already stopped, then nothing happens.
     */
    void stop();

    /**
     * Applies an impulse to the motion filter calculation.
     *
     * @param x X-axis direction (+x points to the right of the device, -x points to left).
     * @param y Y-axis direction (+y points to the top of the device, -y points to bottom).
     * @param z Z-axis direction (+z points torwards the screen display, -z points torwards the back
     *          of the device).
     * @param decay Decay factor of the impulse. The impulse is multiplied by this factor <i>per update</i>
     *              of the motion filter, which is several times per second.
     * @param duration Controls the number of times the filter should apply this impulse. If 1, then
     *                 the impulse is applied only for the next filter update cycle. Higher number
     *                 means multiple application for the following filter update cycles. If 0, then
     *                 no impulse is applied.
     */
    void setImpulse(float x, float y, float z, float decay, int duration);

    /**
     * Starts this motion filter. If the filter is already running, the sensor is not started again.
     *
     * @param displayRotation Current display rotation in degrees.
     */
    void start(int displayRotation);

    /**
     * Returns the current motion values (x, y, z axes). The resulting transformed motion vector does not
     * have upper or lower limit. The values are in a form fit for linear acceleration.
     *
     * @param dest Destination array in which the values are stored. Has to be at least offset + 3 long.
     * @param offset Offset of the position in the array where the values should be written.
     */
    void getValues(float[] dest, int offset);

    /**
     * Returns the current scale of the filter.
     *
     * @return Current scale of the filter.
     */
    float getScale();
}
