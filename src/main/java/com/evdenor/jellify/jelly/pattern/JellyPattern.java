package com.evdenor.jellify.jelly.pattern;

/**
 * Defines a single jelly pattern which can be used for jelly animation.
 */
public interface JellyPattern {
    /**
     * Resets the pattern and configures it for the large or the normal variant.
     * @param large true to use the large variant; false otherwise.
     */
    void setLarge(boolean large);

    /**
     * Writes the jelly values at the current position and advances the position by one.
     * @param values float array to write the three resulting values to.
     * @param offset offset to write the results to in the values array.
     */
    void getValues(float[] values, int offset);

    /**
     * Resets the position of the jelly pattern to the beginning.
     */
    void reset();

    /**
     * @return the total length of the jelly pattern.
     */
    int getTotalLength();

    /**
     * @return the frame count of the pattern.
     */
    int getFrameCount();

    /**
     * Gets the number of lead-in positions before the repeating part of the pattern.
     * @return the lead-in duration.
     */
    int getDuration();

    /**
     * Sets additional lead-in duration.
     * @param extra the additional duration. Must not be negative.
     */
    void setDuration(int extra);
}
