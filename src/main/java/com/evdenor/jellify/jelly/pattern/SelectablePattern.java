package com.evdenor.jellify.jelly.pattern;

import com.evdenor.corelibrary.i.MotionFilter;

/**
 * Motion filter which can change currently used jelly pattern.
 */
public interface SelectablePattern extends MotionFilter, JellyPattern {
    /**
     * Selects the jelly pattern which will be used.
     * @param patternId the identifier of the pattern to be selected. Has to have value between 1
     * and 5 inclusive.
     */
    void selectPattern(int patternId);
}
