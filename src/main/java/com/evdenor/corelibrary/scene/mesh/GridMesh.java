package com.evdenor.corelibrary.scene.mesh;

/**
 * A grid mesh with single color.
 */
public class GridMesh extends IndexedMesh {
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
     * @param color The color of the grid.
     */
    public GridMesh(final int horizontalCount, final int verticalCount, final float[] color) {
        // Sizes are computed before the checks below, so some invalid counts are rejected by the
        // base constructors with their own messages. The sizing and index helpers are shared with
        // GradientGridMesh, but this mesh uses 7 floats per vertex instead of 5.
        super(
                new VertexGeometry(GradientGridMesh.getVertexDataLength(
                        horizontalCount, verticalCount, 7)),
                GradientGridMesh.getIndexCount(horizontalCount, verticalCount));
        if (horizontalCount <= 1) {
            throw new IllegalArgumentException("Number of vertices in " +
                    "horizontal direction cannot be lower or equal to 1.");
        }
        if (verticalCount <= 1) {
            throw new IllegalArgumentException("Number of vertices in " +
                    "vertical direction cannot be lower or equal to 1.");
        }
        if (color == null) {
            throw new IllegalArgumentException("color cannot be null.");
        }
        if (color.length < 4) {
            throw new IllegalArgumentException("color array length cannot be less than 4.");
        }

        this.horizontalCount = horizontalCount;
        this.verticalCount = verticalCount;
        // Both arrays must be filled before they are passed to setIndices and setVertices below.
        this.createIndices();
        this.createVertices(color);
        this.setIndices(this.indices);
        this.setVertices(this.vertices);
    }

    /**
     * Fills the vertex data float array with vertex data.
     *
     * @param vertexData               Array to be filled with vertex data.
     * @param floatsPerVertex          Number of floats per vertex.
     * @param horizontalVerticesCount  Number of vertices in horizontal direction.
     * @param verticalVerticesCount    Number of vertices in vertical direction.
     * @param color Array of length >= 4 defining color of the grid.
     */
    public static void fillVertices(
            final float[] vertexData,
            final int floatsPerVertex,
            final int horizontalVerticesCount,
            final int verticalVerticesCount,
            final float[] color) {

        // Static so callers can fill a buffer of their own; every input is checked here,
        // independently of the constructor.
        if (vertexData == null) {
            throw new IllegalArgumentException("vertexData cannot be null.");
        }
        if (floatsPerVertex < 7) {
            throw new IllegalArgumentException("floatsPerVertex cannot < 7.");
        }
        if (horizontalVerticesCount <= 1) {
            throw new IllegalArgumentException("horizontalVerticesCount cannot be <= 1.");
        }
        if (verticalVerticesCount <= 1) {
            throw new IllegalArgumentException("verticalVerticesCount cannot be <= 1.");
        }
        // The length must match exactly; a larger array is rejected as well.
        if (vertexData.length != GradientGridMesh.getVertexDataLength(
                horizontalVerticesCount, verticalVerticesCount, floatsPerVertex)) {
            throw new IllegalArgumentException("vertexData length does not match.");
        }
        if (color == null) {
            throw new IllegalArgumentException("color cannot be null.");
        }
        if (color.length < 4) {
            throw new IllegalArgumentException("color array length cannot be less than 4.");
        }

        // The grid spans a unit square centered at the origin, stored row by row with row 0 at the
        // top. With 3 columns the step is 0.5, giving x = -0.5, 0, 0.5; y runs from 0.5 down to
        // -0.5.
        final float horizontalStep = 1.f / (horizontalVerticesCount - 1);
        final float verticalStep = 1.f / (verticalVerticesCount - 1);
        for (int r = 0; r < verticalVerticesCount; ++r) {
            for (int c = 0; c < horizontalVerticesCount; ++c) {

                // First 7 floats belong to x, y, z, red, green, blue and alpha respectively.
                final int offset = ((r * horizontalVerticesCount + c) * floatsPerVertex);
                vertexData[offset] = -0.5f + c * horizontalStep;
                vertexData[offset + 1] = 0.5f - r * verticalStep;
                vertexData[offset + 2] = 0.f;
                vertexData[offset + 3] = color[0];
                vertexData[offset + 4] = color[1];
                vertexData[offset + 5] = color[2];
                vertexData[offset + 6] = color[3];
            }
        }
    }

    /**
     * Creates vertex data for the object.
     *
     * @param color Array of length >= 4 defining color of the grid.
     */
    private void createVertices(final float[] color) {
        this.vertices = new float[GradientGridMesh.getVertexDataLength(
                this.horizontalCount,
                this.verticalCount,
                7)];

        GridMesh.fillVertices(
                this.vertices,
                7,
                this.horizontalCount,
                this.verticalCount,
                color);
    }

    /**
     * Creates index data for the object.
     */
    private void createIndices() {
        this.indices = new short[
                GradientGridMesh.getIndexCount(this.horizontalCount, this.verticalCount)];

        GradientGridMesh.fillIndices(this.indices, this.horizontalCount, this.verticalCount);
    }
}
