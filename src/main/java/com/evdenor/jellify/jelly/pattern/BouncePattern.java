/*
 * Produces three offsets per position: first an ease-in over getDuration() positions, then an
 * endless loop around a circle of radius 0.0075 in the first two values, with the third fixed at
 * 0.002. Each getValues call reads and advances the inherited position. setLarge resets that
 * position and swaps the cycle length, while setDuration changes only the lead-in.
 */
package com.evdenor.jellify.jelly.pattern;

/**
 * Jelly pattern moving the surface along a circular path in the XY plane.
 */
class BouncePattern extends BaseJellyPattern implements JellyPattern {
    private int duration = 18;

    /**
     * Constructor.
     */
    public BouncePattern() {
        // Starts with the small variant, so the pattern is usable before setLarge is ever called.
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

        // A position at Integer.MAX_VALUE jumps to the first circular position, so the lead-in is
        // skipped and position++ below cannot overflow.
        if (position == Integer.MAX_VALUE) {
            position = duration;
        }

        if (position < duration) {
            // Lead-in section.
            final double scale = (double)(position + 1) / duration;
            final double sin = Math.sin(scale * Math.PI / 2);

            final float positionZ = (float)(-0.0053033025 * sin);
            values[offset + 1] = values[offset] = positionZ;
        } else {
            // Circular section.
            final double xParam = (double)(position - duration + 1) / segmentCount;
            final double progress = xParam - (int) xParam; // fractional part.
            // The 0.625 offset starts the circle at 225 degrees, where sin and cos both equal
            // about -0.7071, giving -0.0053033 on both axes. The last lead-in step (position
            // duration - 1, sine of pi/2) writes that same value, so the motion joins without a
            // jump.
            final double t = 2 * Math.PI * (progress + 0.625);
            final double cos = Math.cos(t);
            final float amplitudeX = (float)(0.0075 * Math.sin(t));
            final float amplitudeY = (float)(0.0075 * cos);

            values[offset] = amplitudeX;
            values[offset + 1] = amplitudeY;
        }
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
