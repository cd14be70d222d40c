package com.evdenor.corelibrary.scene.mesh;

/**
 * A class offering vertex transformation logic.
 */
public class VertexTransform {
    /**
     * Transform two components of a vertex using a given transform matrix. Row [0] holds the
     * offsets, row [1] is multiplied by the first component and row [2] by the second one;
     * column [0] yields the new first component and column [1] the new second component.
     * @param vertexData All vertex data, where coordinates should be transformed.
     * @param vertexOffset Offset of the vertex components.
     * @param coordinateStartOffset Offset of the first coordinate component in a vertex.
     * @param transformMatrix The transformation matrix.
     */
    public static void transformVertex(final float[] vertexData,
                                       final int vertexOffset,
                                       final int coordinateStartOffset,
                                       final float[][] transformMatrix) {

        // Applies an affine map to two consecutive floats; transformMatrix needs at least 3 rows
        // of 2 columns.
        final int xCoordinateOffset = vertexOffset + coordinateStartOffset;
        final int yCoordinateOffset = xCoordinateOffset + 1;
        // Both originals are read before anything is written, so the second output uses the
        // untransformed first component.
        final float xCoordinate = vertexData[xCoordinateOffset];
        final float yCoordinate = vertexData[yCoordinateOffset];

        vertexData[xCoordinateOffset] =
                transformMatrix[0][0] +
                        transformMatrix[1][0] * xCoordinate +
                        transformMatrix[2][0] * yCoordinate;

        vertexData[yCoordinateOffset] =
                transformMatrix[0][1] +
                        xCoordinate * transformMatrix[1][1] +
                        yCoordinate * transformMatrix[2][1];
    }
}
