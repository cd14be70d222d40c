package com.evdenor.corelibrary.utils;

/**
 * Simple vector math functions.
 */
public class VectorMath {

    /**
     * Computes the length of a vector.
     *
     * @param vector The vector array.
     * @return The length of the vector.
     */
    public static float length(final float[] vector) {
        // An empty vector has length 0. The sum is accumulated in float, so components beyond
        // about 1.8e19 overflow it to infinity.
        float sqSum = 0.0f;
        for (int i = 0; i < vector.length; ++i) {
            sqSum += vector[i] * vector[i];
        }
        return (float) Math.sqrt(sqSum);
    }

    /**
     * Clamps the length of a vector to a specified length.
     * <p>
     * If the vector is shorter than the specified length, the vector will be
     * unchanged. If longer, the vector will be scaled down to the specified
     * length. A vector of almost zero length is set to zero.
     *
     * @param vector The vector array.
     * @param maxLength The maximum length of the vector.
     * @return The original vector length.
     */
    public static float clampLength(final float[] vector, final float maxLength) {
        final float length = length(vector);
        // Vectors within this threshold of zero are set to zero rather than kept. The returned
        // value is always the length before clamping or zeroing.
        if (length > 0.000001f) {
            if (length > maxLength) {
                final float scaleFactor = maxLength / length;
                scaleVector(vector, scaleFactor, vector);
            }
        } else {
            for (int i = 0; i < vector.length; ++i) {
                vector[i] = 0.0f;
            }
        }
        return length;
    }

    /**
     * Scales a vector by a scalar factor.
     *
     * @param vector The vector to be scaled
     * @param scaleFactor The scale factor.
     * @param scaledVectorBuff The buffer to store the scaled vector in. Can be the
     *                         same as vector.
     * @return The scaled vector
     */
    public static float[] scaleVector(
        final float[] vector, final float scaleFactor, final float[] scaledVectorBuff) {
        // This works in place because element i is read before it is written and no other element
        // is touched. The buffer needs at least vector.length elements.
        for (int i = 0; i < vector.length; ++i) {
            scaledVectorBuff[i] = vector[i] * scaleFactor;
        }
        return scaledVectorBuff;
    }
}
