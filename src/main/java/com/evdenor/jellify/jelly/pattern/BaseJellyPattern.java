package com.evdenor.jellify.jelly.pattern;

/**
 * Base class for {@link JellyPattern}.
 */
public abstract class BaseJellyPattern implements JellyPattern {
    /**
     * frameCount, segmentCount and stepSize change only through configure(). position is the index
     * the next getValues call uses.
     */
    protected int frameCount;
    protected int segmentCount;
    protected int stepSize;
    protected int position;


    /**
     * Configures the animation.
     * @param frameCount the frame count of the pattern.
     * @param segmentCount number of positions in a single repeating cycle of the pattern.
     * @param stepSize multiplier of the segment count giving the total length.
     */
    protected void configure(int frameCount, int segmentCount, int stepSize) {
        this.frameCount = frameCount;
        this.segmentCount = segmentCount;
        this.stepSize = stepSize;
    }

    @Override
    public void reset() {
        position = 0;
    }

    @Override
    public int getTotalLength() {
        // Large variants with 38 segments and step 2 give 76. The normal 42 by 1 gives 42.
        return segmentCount * stepSize;
    }

    @Override
    public int getFrameCount() {
        return frameCount;
    }
}
