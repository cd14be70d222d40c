package com.evdenor.corelibrary.utils;

/**
 * Contains methods with common float operations.
 */
public class FloatMath {

    /**
     * Returns angle clamped into [0; 360) range using modulo and optionally adding constant 360 degrees.
     */
    public static float normalizeAngle(float angle) {
        // Java % keeps the sign of the dividend, so -90 stays -90 here and becomes 270 after the
        // correction.
        angle = angle % 360.0f;
        if (angle < 0.0f)
            angle += 360.0f;
        return angle;
    }

    /**
     * Returns valid fVal or fDefault.
     */
    public static float validOrDefault(float fVal, float fDefault) {
        if (!isValidFloat(fVal))
            return fDefault;
        return fVal;
    }

    /**
     * Clamps fVal inside [min; max] interval.
     */
    public static float clampFloat(float fVal, float min, float max) {
        // NaN fails both comparisons and is returned unchanged.
        if (fVal > max)
            return max;
        if (fVal < min)
            return min;
        return fVal;
    }

    /**
     * Clamps iVal inside [min; max] interval.
     */
    public static int clampInt(int iVal, int min, int max) {
        if (iVal > max)
            return max;
        if (iVal < min)
            return min;
        return iVal;
    }

    /**
     * For rectangle with given width and height, this method calculates the length of the segment through
     * its center point, rotated by given angle from the vertical axis, which fits inside the rectangle.
     * Width and height cannot be zero or negative. Angle will be normalized to one of [0; 360) values.
     * @param width Width of a rectangle. Cannot be zero or negative.
     * @param height Height of a rectangle. Cannot be zero or negative.
     * @param rotationAngle Rotation angle in degrees.
     * @return Length of the segment inside the rectangle.
     */
    public static float calculateInscribedScale(float width, float height, float rotationAngle) {
        // Sides no larger than this tolerance count as zero and are rejected.
        final float eps = 0.000001f;
        if (width <= eps)
            throw new IllegalArgumentException("Rect width cannot be ~ zero");
        if (height <= eps)
            throw new IllegalArgumentException("Rect height cannot be ~ zero");

        rotationAngle = normalizeAngle(rotationAngle);
        double angle = Math.toRadians(rotationAngle);

        // Reduce the angle to [0; PI/2] range, the result is symmetric.
        if (angle > Math.PI)
            angle = 2.0 * Math.PI - angle;
        if (angle > 0.5 * Math.PI)
            angle = Math.PI - angle;
        if (angle < 0.0)
            angle = 0.0;
        else if (angle > 0.5 * Math.PI)
            angle = 0.5 * Math.PI;

        // Below the diagonal the segment ends on the top and bottom edges, otherwise on the side edges.
        double result;
        // atan(width/height) is the diagonal's angle from the vertical. A 100x100 rect at 45
        // degrees takes the else branch and gives 100 / cos(45°) ≈ 141.4, the diagonal.
        if (angle < Math.atan(width / height))
            result = height / Math.cos(angle);
        else
            result = width / Math.cos(0.5 * Math.PI - angle);

        // NaN results are rejected, for example from a NaN side, which passes the tolerance checks
        // above.
        if (!isValidFloat((float)result))
            throw new IllegalArgumentException("Invalid rect.");

        return (float)result;
    }

    /**
     * Returns true if fVal is a valid float (not Nan and not Infinity).
     */
    public static boolean isValidFloat(float fVal) {
        if (Float.isNaN(fVal) || Float.isInfinite(fVal))
            return false;
        return true;
    }
}
