package com.evdenor.corelibrary.scene.mesh;

/**
 * A grid mesh with red/green color gradient.
 */
public class GradientGridMesh extends IndexedMesh {
    /**
     * Array with floats representing vertices.
     */
    protected float[] vertices;
    /**
     * Array with shorts representing triangle indices.
     */
    protected short[] indices;
    /**
     * The number of vertices in horizontal direction.
     */
    protected final int horizontalCount;
    /**
     * The number of vertices in vertical direction.
     */
    protected final int verticalCount;

    /**
     * Constructs a new grid mesh.
     *
     * @param horizontalCount Number of vertices in mesh grid horizontal direction.
     * @param verticalCount   Number of vertices in mesh grid vertical direction.
     * @param redStart        The red color component value for first vertex.
     * @param redEnd          The red color component value for last vertex.
     * @param greenStart      The green color component value for first vertex.
     * @param greenEnd        The green color component value for last vertex.
     */
    public GradientGridMesh(final int horizontalCount, final int verticalCount,
                            final float redStart, final float redEnd,
                            final float greenStart, final float greenEnd) {
        // Each vertex holds 5 floats: x, y, z, red and green. Sizes are computed before the checks
        // below, so some invalid counts fail in the base constructors first.
        super(new VertexGeometry(GradientGridMesh.getVertexDataLength(horizontalCount, verticalCount, 5)),
                GradientGridMesh.getIndexCount(horizontalCount, verticalCount));
        if (horizontalCount <= 1) {
            throw new IllegalArgumentException("Number of vertices in " +
                    "horizontal direction cannot be lower or equal to 1.");
        }
        if (verticalCount <= 1) {
            throw new IllegalArgumentException("Number of vertices in " +
                    "vertical direction cannot be lower or equal to 1.");
        }
        this.horizontalCount = horizontalCount;
        this.verticalCount = verticalCount;
        this.createIndices();
        this.createVertices(redStart, redEnd, greenStart, greenEnd);
        this.setIndices(this.indices);
        this.setVertices(this.vertices);
    }

    /**
     * Get index count for mesh index buffer.
     *
     * @param horizontalVerticesCount Number of vertices in horizontal direction.
     * @param verticalVerticesCount   Number of vertices in vertical direction.
     */
    public static int getIndexCount(final int horizontalVerticesCount,
                                    final int verticalVerticesCount) {
        // Each grid cell needs two triangles of three indices. For example, a 3 x 3 vertex grid
        // has 2 * 2 cells and needs 24 indices.
        return (horizontalVerticesCount - 1) * (verticalVerticesCount - 1) * 2 * 3;
    }

    /**
     * Get vertex data length for mesh vertex data array.
     *
     * @param horizontalVerticesCount Number of vertices in horizontal direction.
     * @param verticalVerticesCount   Number of vertices in vertical direction.
     * @param componentCount          Number of individual components for each rectangle vertex.
     * @return Vertex data length for mesh vertex data.
     */
    public static int getVertexDataLength(
            final int horizontalVerticesCount,
            final int verticalVerticesCount,
            final int componentCount) {

        // For example, 3 x 3 vertices with 5 components each need 45 floats. The product is not
        // checked for overflow.
        return horizontalVerticesCount * verticalVerticesCount * componentCount;
    }

    /**
     * Creates vertex data for the object.
     *
     * @param redStart   The red color component value for the first vertex.
     * @param redEnd     The red color component value for the last vertex.
     * @param greenStart The green color component value for the first vertex.
     * @param greenEnd   The green color component value for the last vertex.
     */
    private void createVertices(final float redStart, final float redEnd,
                                final float greenStart, final float greenEnd) {
        this.vertices = new float[GradientGridMesh.getVertexDataLength(
                this.horizontalCount,
                this.verticalCount,
                5)];

        GradientGridMesh.fillVertices(
                this.vertices,
                5,
                this.horizontalCount,
                this.verticalCount,
                redStart, redEnd, greenStart, greenEnd);
    }

    /**
     * Fills the vertex data float array with vertex data.
     *
     * @param vertexData              Array to be filled with vertex data.
     * @param floatsPerVertex         Number of floats per vertex.
     * @param horizontalVerticesCount Number of vertices in horizontal direction.
     * @param verticalVerticesCount   Number of vertices in vertical direction.
     * @param redStart                The red color component value for the first vertex.
     * @param redEnd                  The red color component value for the last vertex.
     * @param greenStart              The green color component value for the first vertex.
     * @param greenEnd                The green color component value for the last vertex.
     */
    public static void fillVertices(
            final float[] vertexData,
            final int floatsPerVertex,
            final int horizontalVerticesCount,
            final int verticalVerticesCount,
            final float redStart,
            final float redEnd,
            final float greenStart,
            final float greenEnd) {

        if (vertexData == null) {
            throw new IllegalArgumentException("vertexData cannot be null.");
        }
        // Only the first 5 floats of each vertex are written; any further floats in the stride are
        // left untouched.
        if (floatsPerVertex < 5) {
            throw new IllegalArgumentException("floatsPerVertex cannot < 5.");
        }
        if (horizontalVerticesCount <= 1) {
            throw new IllegalArgumentException("horizontalVerticesCount cannot be <= 1.");
        }
        if (verticalVerticesCount <= 1) {
            throw new IllegalArgumentException("verticalVerticesCount cannot be <= 1.");
        }
        if (vertexData.length != GradientGridMesh.getVertexDataLength(
                horizontalVerticesCount, verticalVerticesCount, floatsPerVertex)) {
            throw new IllegalArgumentException("vertexData length does not match.");
        }

        // Red changes across columns and green down rows. With redStart 0, redEnd 1 and 3 columns,
        // red is 0, 0.5 and 1 from left to right.
        final float horizontalStep = 1.f / (horizontalVerticesCount - 1);
        final float verticalStep = 1.f / (verticalVerticesCount - 1);
        final float redStep = (redEnd - redStart) / (horizontalVerticesCount - 1);
        final float greenStep = (greenEnd - greenStart) / (verticalVerticesCount - 1);
        for (int r = 0; r < verticalVerticesCount; ++r) {
            for (int c = 0; c < horizontalVerticesCount; ++c) {

                // First 5 floats belong to x, y, z, (red and green) respectively.
                final int offset = ((r * horizontalVerticesCount + c) * floatsPerVertex);
                vertexData[offset] = -0.5f + c * horizontalStep;
                vertexData[offset + 1] = 0.5f - r * verticalStep;
                vertexData[offset + 2] = 0.f;
                vertexData[offset + 3] = redStart + c * redStep;
                vertexData[offset + 4] = greenStart + r * greenStep;
            }
        }
    }

    /**
     * Creates index data for the object.
     */
    private void createIndices() {
        this.indices = new short[GradientGridMesh.getIndexCount(
                this.horizontalCount, this.verticalCount)];

        GradientGridMesh.fillIndices(this.indices, this.horizontalCount, this.verticalCount);
    }

    /**
     * Fills the index data short array with index data.
     *
     * @param indexData               Array to be filled with index data.
     * @param horizontalVerticesCount Number of vertices in horizontal direction.
     * @param verticalVerticesCount   Number of vertices in vertical direction.
     */
    public static void fillIndices(
            final short[] indexData,
            final int horizontalVerticesCount,
            final int verticalVerticesCount) {

        if (indexData == null) {
            throw new IllegalArgumentException("indexData cannot be null.");
        }
        if (horizontalVerticesCount <= 1) {
            throw new IllegalArgumentException("horizontalVerticesCount cannot be <= 1.");
        }
        if (verticalVerticesCount <= 1) {
            throw new IllegalArgumentException("verticalVerticesCount cannot be <= 1.");
        }
        if (indexData.length != GradientGridMesh.getIndexCount(
                horizontalVerticesCount, verticalVerticesCount)) {
            throw new IllegalArgumentException("indexData length does not match.");
        }
        // Vertex indices are shorts, so horizontal * vertical vertices must not exceed 32768, or
        // the casts below wrap.
        final int horizontalRectangleCount = horizontalVerticesCount - 1;
        final int verticalRectangleCount = verticalVerticesCount - 1;
        for (int r = 0; r < verticalRectangleCount; ++r) {
            for (int c = 0; c < horizontalRectangleCount; ++c) {
                // Six indices per cell, in row-major cell order; cell (r, c) starts at (r *
                // cellsPerRow + c) * 6.
                final int indicesOffset = (r * horizontalRectangleCount + c) * 2 * 3;
                final int topLeftIndex = (short) (r * horizontalVerticesCount + c);
                final int bottomLeftIndex = (short) ((r + 1) * horizontalVerticesCount + c);
                // Triangles (top-left, bottom-left, top-right) and (bottom-left, bottom-right,
                // top-right) are both counter-clockwise seen from +z, given the top-down rows from
                // fillVertices. In a 3 x 3 grid, cell (0,0) gives 0,3,1 and 3,4,1.
                indexData[indicesOffset] = (short) topLeftIndex;
                indexData[indicesOffset + 1] = (short) bottomLeftIndex;
                indexData[indicesOffset + 2] = (short) (topLeftIndex + 1);
                indexData[indicesOffset + 3] = (short) bottomLeftIndex;
                indexData[indicesOffset + 4] = (short) (bottomLeftIndex + 1);
                indexData[indicesOffset + 5] = (short) (topLeftIndex + 1);
            }
        }
    }

    /**
     * Transforms the red and green components of the vertices stored in this grid mesh using a
     * given transform matrix. Row [0] holds the offsets, row [1] is multiplied by the red
     * component and row [2] by the green component.
     *
     * @param transformMatrix The transform matrix.
     */
    public void transformVertices(final float[][] transformMatrix) {
        // Transform the red and green components (offset 3) of every vertex.
        for (int r = 0; r < this.verticalCount; ++r) {
            // The stride of 5 matches the layout this class writes, so offset 3 is red and offset
            // 4 is green. Changes are made in place, so repeated calls build on earlier results.
            // For example, {{1,1},{-1,0},{0,-1}} maps red to 1 - red and green to 1 - green.
            for (int c = 0; c < this.horizontalCount; ++c) {
                final int vertexOffset = (r * this.horizontalCount + c) * 5;
                VertexTransform.transformVertex(this.vertices, vertexOffset, 3, transformMatrix);
            }
        }

        // The vertex buffer is separate direct memory, so the edited array has to be set again
        // before the buffer reflects it.
        this.setVertices(this.vertices);
    }
}
