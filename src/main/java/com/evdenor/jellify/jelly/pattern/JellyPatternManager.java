/*
 * Holds one instance of each of the five patterns, keyed by the ids PatternIds accepts, and
 * forwards every JellyPattern call to the selected one. A single lock guards both the selection
 * and each delegated call, so getValues, which advances the selected pattern's position, does not
 * interleave with a reset or reconfiguration from another thread. Each pattern keeps its own
 * position, size variant and lead-in, so setLarge and setDuration affect only the pattern selected
 * at that moment.
 */
package com.evdenor.jellify.jelly.pattern;

import android.util.SparseArray;

/**
 * A jelly pattern which delegates to the currently selected pattern.
 */
public class JellyPatternManager implements SelectablePattern {
    private final Object lock = new Object();
    private final SparseArray<JellyPattern> patterns = new SparseArray<JellyPattern>() {{
        put(1, new SwayJellyPattern());
        put(2, new PulseJellyPattern());
        put(3, new BouncePattern());
        put(4, new RippleJellyPattern());
        put(5, new DampedJellyPattern());
    }};
    private int selectedId = 1;

    @Override
    public void selectPattern(int patternId) {
        // Validation runs before the lock, so an invalid id throws and leaves the current
        // selection untouched.
        PatternIds.validatePatternId(patternId);

        synchronized (lock) {
            selectedId = patternId;
            // The newly selected pattern always starts from its first position. reset() takes the
            // same lock again, which Java monitors allow.
            reset();
        }
    }

    @Override
    public void reset() {
        synchronized (lock) {
            patterns.get(selectedId).reset();
        }
    }

    @Override
    public int getTotalLength() {
        synchronized (lock) {
            return patterns.get(selectedId).getTotalLength();
        }
    }

    @Override
    public void getValues(float[] values, int offset) {
        synchronized (lock) {
            patterns.get(selectedId).getValues(values, offset);
        }
    }

    @Override
    public int getFrameCount() {
        synchronized (lock) {
            return patterns.get(selectedId).getFrameCount();
        }
    }

    @Override
    public int getDuration() {
        synchronized (lock) {
            return patterns.get(selectedId).getDuration();
        }
    }

    @Override
    public void setDuration(int extra) {
        // Checked here because the patterns add extra to their base lead-in without checking it.
        if (extra < 0) {
            throw new IllegalArgumentException("extra cannot be < 0");
        }

        synchronized (lock) {
            patterns.get(selectedId).setDuration(extra);
        }
    }

    @Override
    public void setLarge(boolean large) {
        synchronized (lock) {
            patterns.get(selectedId).setLarge(large);
        }
    }

    /**
     * The MotionFilter methods carry no behavior here: the scale is always 0, and start,
     * setImpulse and stop do nothing.
     */
    @Override
    public float getScale() {
        return 0;
    }

    @Override
    public void start(int pointCount) {
        // Nothing to do.
    }

    @Override
    public void setImpulse(float throwDirectionX, float throwDirectionY, float throwSpeedX, float throwSpeedY, int pointCount) {
        // Nothing to do.
    }

    @Override
    public void stop() {
        // Nothing to do.
    }
}
