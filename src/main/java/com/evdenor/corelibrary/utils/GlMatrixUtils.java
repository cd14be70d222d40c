package com.evdenor.corelibrary.utils;

/**
 * Utility matrix operations.
 */
public class GlMatrixUtils {

    /**
     * Right multiplies matrix at given offset inside values[] array with rotation matrix using
     * Matrix.setRotateM() method.
     *
     * @param values Array with matrix values.
     * @param offset Offset at which values matrix starts in values array.
     * @param angleDeg Rotation angle in degrees.
     * @param x X component of direction vector.
     * @param y Y component of direction vector.
     * @param z Z component of direction vector.
     * @param workingMatrix Working 32 elements long array, at least. To this
     *                      array rotation matrix will be generated followed by the multiplication result.
     */
    public static void rotateMatrix(float[] values, int offset, float angleDeg, float x, float y, float z, float[] workingMatrix) {
        android.opengl.Matrix.setRotateM(workingMatrix, 0, angleDeg, x, y, z);
        // The product goes to workingMatrix[16..31] because multiplyMM gives undefined results
        // when the result overlaps an input.
        android.opengl.Matrix.multiplyMM(workingMatrix, 16, values, offset, workingMatrix, 0);
        // values must hold 16 floats starting at offset.
        System.arraycopy(workingMatrix, 16, values, offset, 16);
    }
}
