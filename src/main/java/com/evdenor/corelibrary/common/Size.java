/*
 * Immutable pair of int dimensions; the constructor rejects negatives with
 * IllegalArgumentException, while zero is accepted.
 */
package com.evdenor.corelibrary.common;

/**
 * Immutable class for abstract 2D size value.
 */
public class Size {
    public final int width;
    public final int height;

    public Size(int width, int height) {
        // Width is checked first, so two negatives report the width error.
        if (width < 0) {
            throw new IllegalArgumentException("width cannot be lower than zero.");
        }

        if (height < 0) {
            throw new IllegalArgumentException("height cannot be lower than zero.");
        }

        this.width = width;
        this.height = height;
    }
}
