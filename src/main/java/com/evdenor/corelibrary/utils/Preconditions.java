package com.evdenor.corelibrary.utils;

/**
 * Utility class for argument checking.
 */
public class Preconditions {

    /**
     * Throws IllegalArgumentException if fVal doesn't contain valid float. Valid float means any
     * finite float value.
     */
    public static void checkValidFloat(float fVal, final String paramName) {
        // NaN and both infinities fail; every finite value, including zero and negatives, passes.
        if (!FloatMath.isValidFloat(fVal))
            throw new IllegalArgumentException(paramName + " is not valid float.");
    }

    /**
     * Throws IllegalArgumentException if obj is null.
     */
    public static void checkNotNull(final Object obj, final String paramName) {
        // Throws IllegalArgumentException, not NullPointerException.
        if (obj == null)
            throw new IllegalArgumentException(paramName + " cannot be null.");
    }

    /**
     * Throws IllegalArgumentException if str is null or empty string.
     */
    public static void checkNotEmpty(final String str, final String paramName) {
        if (str == null)
            throw new IllegalArgumentException(paramName + " cannot be null.");
        // Only the exact empty string fails; whitespace-only strings pass.
        if (str.equals(""))
            throw new IllegalArgumentException(paramName + " cannot be empty string.");
    }
}
