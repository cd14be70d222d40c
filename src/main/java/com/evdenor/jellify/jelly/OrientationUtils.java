package com.evdenor.jellify.jelly;

/**
 * Utility checks on orientation values.
 */
public class OrientationUtils {
    /**
     * Checks if {@code orientation} is valid, i.e. 0 or the flipped orientation.
     *
     * @param orientation Orientation to be checked.
     * @return {@code true} if orientation is valid, {@code false} otherwise.
     */
    public static boolean isOrientationValid(int orientation) {
        // Only 0 and 4 pass. Every other value, negatives included, is invalid.
        return orientation == 0 ||
                isOrientationFlipped(orientation);
    }

    /**
     * Checks whether the orientation is the flipped one.
     * @param orientation Orientation to be checked.
     * @return {@code true} if orientation is flipped.
     */
    public static boolean isOrientationFlipped(int orientation) {
        return orientation == 4;
    }
}
