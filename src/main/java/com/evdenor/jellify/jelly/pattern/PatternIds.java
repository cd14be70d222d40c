package com.evdenor.jellify.jelly.pattern;

/**
 * Static class to validate the jelly pattern identifier.
 */
public class PatternIds {
    /**
     * Validates the jelly pattern identifier.
     * @param patternId the jelly pattern identifier. Has to be a valid pattern id.
     * @throws IllegalArgumentException when the pattern identifier is not valid.
     */
    public static void validatePatternId(int patternId) {
        // Only ids 1 to 5 pass. They are the keys JellyPatternManager registers, so a new pattern
        // needs both places extended.
        switch (patternId) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                break;
            default: throw new IllegalArgumentException("Jelly pattern id " + patternId
                    + " is not valid.");
        }
    }
}
