/*
 * Drives only the second output value: it eases from near 0 to -0.0085 over the lead-in, then
 * swings between -0.0085 and 0.0085 once per segmentCount positions. The first value stays 0 and
 * the third 0.002. Each getValues call advances the inherited position. setLarge resets it and
 * picks the cycle length, while setDuration changes only the lead-in.
 */
package com.evdenor.jellify.jelly.pattern;

/**
 * Jelly pattern oscillating the second value.
 */
class SwayJellyPattern extends BaseJellyPattern implements JellyPattern {
    private int duration = 18;

    /**
     * Constructor.
     */
    public SwayJellyPattern() {
        configure(33, 42, 1);
    }

    @Override
    public void setLarge(boolean large) {
        reset();

        int frameCount;
        int segmentCount;
        int step;
        if (large) {
            frameCount = 40;
            segmentCount = 38;
            step = 2;
        } else {
            frameCount = 33;
            segmentCount = 42;
            step = 1;
        }

        configure(frameCount, segmentCount, step);
    }

    @Override
    public void getValues(float[] values, int offset) {
        final int duration = getDuration();

        // A position at Integer.MAX_VALUE jumps to the first oscillating position, which keeps
        // position++ from overflowing.
        if (position == Integer.MAX_VALUE) {
            position = duration;
        }

        if (position < duration) {
            // Lead-in section.
            final double scale = (double)(position + 1) / duration;
            final double sin = Math.sin(scale * Math.PI / 2);

            final float rotationX = (float)(-0.0085 * sin);
            values[offset + 1] = rotationX;
        } else {
            // Oscillating section.
            final double xParam = (double)(position - duration + 1) / segmentCount;
            final double progress = xParam - (int) xParam; // fractional part.
            final double cos = Math.cos(2 * Math.PI * progress);

            // The sign is opposite to cos, so the result is -0.0085 * sign(cos) * |cos|^1.075.
            // Progress 0 gives -0.0085, matching the last lead-in value; 0.25 gives 0 and 0.5
            // gives 0.0085.
            final double startValue = progress < 0.25f || progress > 0.75f ? -0.0085 : 0.0085;
            final float rotationY = (float) (startValue * Math.pow(Math.abs(cos), 1.075));
            values[offset + 1] = rotationY;
        }
        values[offset] = 0f;
        values[offset + 2] = 0.002f;
        position++;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public void setDuration(int extra) {
        duration = 18 + extra;
    }
}
