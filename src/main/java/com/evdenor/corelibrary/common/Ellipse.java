package com.evdenor.corelibrary.common;

import com.evdenor.corelibrary.utils.Preconditions;

/**
 * Mutable ellipse definition, defined in 2D plane.
 */
public class Ellipse {
    /** X coordinate in 2D Cartesian plane. */
    public float centerX;
    /** Y coordinate in 2D Cartesian plane. */
    public float centerY;
    /** Size of X radius for ellipse. */
    public float a;
    /** Size of Y radius for ellipse. */
    public float b;
    /** Z rotation angle. */
    public float zRotation;

    /**
     * Initializes ellipse.
     * @param centerX X coordinate for ellipse center.
     * @param centerY Y coordinate for ellipse center.
     * @param a Size of X radius for ellipse. Must be greater than 0.
     * @param b Size of Y radius for ellipse. Must be greater than 0.
     */
    public Ellipse(final float centerX,
                   final float centerY,
                   final float a,
                   final float b,
                   final float zRotation) {
        // Every argument must pass checkValidFloat before the radius checks run.
        Preconditions.checkValidFloat(centerX, "centerX");
        Preconditions.checkValidFloat(centerY, "centerY");
        Preconditions.checkValidFloat(a, "a");
        Preconditions.checkValidFloat(b, "b");
        Preconditions.checkValidFloat(zRotation, "zRotation");

        // Both radii must be strictly positive, and zero is rejected. The fields are public, so
        // later writes skip these checks.
        if (a <= 0.0f) {
            throw new IllegalArgumentException("Ellipse a cannot be <= 0");
        }

        if (b <= 0.0f) {
            throw new IllegalArgumentException("Ellipse b cannot be <= 0");
        }

        this.centerX = centerX;
        this.centerY = centerY;
        this.a = a;
        this.b = b;
        this.zRotation = zRotation;
    }

    /** @return Value of max(a, b). */
    public float getMaxRadius() {
        // Example: a = 3 and b = 5 give 5.
        return Math.max(a, b);
    }
}
