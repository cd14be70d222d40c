/*
 * Drives only the second of three output values: it is zero through the lead-in, then follows a
 * repeating cycle of segmentCount positions made of two linear ramps and a rest at zero. The first
 * value stays 0 and the third 0.003. Each getValues call advances the position. setLarge resets it
 * and swaps the cycle length and all four ramp parameters, while setDuration changes only the
 * lead-in.
 */
package com.evdenor.jellify.jelly.pattern;

/**
 * Jelly pattern with a piecewise linear movement on the second value.
 */
class RippleJellyPattern extends BaseJellyPattern implements JellyPattern {
    private int duration = 5;
    private double startAmplitude = 0.005;
    private double endAmplitude = -0.015;
    // Cycle fraction at which the first ramp ends.
    private double riseEnd = 0.1f;
    // Cycle fraction at which the second ramp ends.
    private double peakEnd = 0.25f;

    /**
     * Constructor.
     */
    public RippleJellyPattern() {
        configure(40, 60, 1);
    }

    @Override
    public void setLarge(boolean large) {
        reset();

        int frameCount;
        int segmentCount;
        int step;

        if (large) {
            frameCount = 41;
            segmentCount = 73;
            step = 1;
            startAmplitude = 0.01;
            endAmplitude = -0.017;
            riseEnd = 0.12f;
            peakEnd = 0.20f;
        } else {
            frameCount = 40;
            segmentCount = 60;
            step = 1;
            startAmplitude = 0.005;
            endAmplitude = -0.015;
            riseEnd = 0.10f;
            peakEnd = 0.25f;
        }

        configure(frameCount, segmentCount, step);
    }

    @Override
    public void getValues(float[] values, int offset) {
        final int duration = getDuration();

        // A position at Integer.MAX_VALUE restarts at the first repeating position, which also
        // keeps position++ from overflowing.
        if (position == Integer.MAX_VALUE) {
            position = duration;
        }

        if (position < duration) {
            // Lead-in section.
            values[offset + 1] = 0f;
        } else {
            // Repeating section.
            final double xParam = (double)(position - duration) / segmentCount;
            // The cycle counts from position - duration, so the first repeating position has
            // progress 0.
            final double progress = xParam - (int) xParam; // fractional part.
            // With the small settings, progress 0.05 gives 0.05 * (0.005 / 0.1) = 0.0025 and
            // progress 0.2 gives 0.005 + 0.2 * (-0.02 / 0.25) = -0.011. The second ramp approaches
            // -0.015 near progress 0.25, and from 0.25 to the end of the cycle the value is 0.
            final float v = progress < riseEnd
                    ? (float) (progress * (startAmplitude / riseEnd))
                    : (progress < peakEnd
                    ? (float) (startAmplitude + (progress * ((endAmplitude - startAmplitude) / peakEnd)))
                    : 0f);
            values[offset + 1] = v;
        }
        values[offset] = 0f;
        values[offset + 2] = 0.003f;
        position++;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public void setDuration(int extra) {
        duration = 5 + extra;
    }
}
