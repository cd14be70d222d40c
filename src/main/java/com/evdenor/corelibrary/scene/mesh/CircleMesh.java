package com.evdenor.corelibrary.scene.mesh;

/**
 * A triangle-based circle mesh with unique color.
 */
public class CircleMesh extends IndexedMesh {
    /**
     * Radius of circle.
     */
    public static float radius = 0.5f;
    /**
     * Number of vertices.
     */
    protected final int vertexCount;
    /**
     * Array with shorts representing triangle indices.
     */
    protected short[] indices;
    /**
     * Array with floats representing vertices.
     */
    protected float[] vertices;

    /**
     * Constructs a new circle mesh.
     * @param vertexCount The number of vertices in circle's perimeter.
     * @param color The color for all the vertices.
     */
    public CircleMesh(final int vertexCount, final float[] color) {
        // Both sizes are computed before the checks below, so a vertexCount of zero or less is
        // rejected by the base constructors first, with their own messages.
        super(new VertexGeometry(getVertexFloatCount(vertexCount, 7)), getTriangleIndexCount(vertexCount));
        if (vertexCount <= 2) {
            throw new IllegalArgumentException("Number of vertices ion circle perimeter has to be > 2.");
        }
        if (color == null) {
            throw new IllegalArgumentException("color cannot be null.");
        }
        if (color.length < 4) {
            throw new IllegalArgumentException("color array length cannot be less than 4.");
        }

        // Indices are shorts, so a vertexCount above 32766 makes the short casts in fillCircle
        // wrap.
        this.vertexCount = vertexCount;
        this.indices = new short[getTriangleIndexCount(this.vertexCount)];
        this.vertices = new float[getVertexFloatCount(this.vertexCount, 7)];
        // Must run after vertexCount and both arrays are set. The static radius is read here, so
        // changing it later only affects circles built afterwards.
        fillCircle (0.f, 0.f, color);
        this.setIndices(this.indices);
        this.setVertices(this.vertices);
    }

    /**
     * @param vertexCount The number of vertices in circle perimeter.
     * @return The number of indices required to store the triangle indices.
     */
    public static int getTriangleIndexCount(final int vertexCount) {
        // For 8 perimeter vertices this gives 8 * 2 * 3 = 48 shorts.
        return vertexCount * 2 * 3;
    }

    /**
     * @param vertexCount The number of vertices in circle perimeter.
     * @param floatsPerVertex Number of floats per vertex.
     * @return The number of floats in vertex buffer for this geometry.
     */
    public static int getVertexFloatCount(final int vertexCount, final int floatsPerVertex) {
        // The extra vertex is the center. For example, 8 perimeter vertices with 7 floats each
        // give (8 + 1) * 7 = 63 floats.
        return (vertexCount + 1) * floatsPerVertex;
    }

    /**
     * Fills circle vertices and indices arrays.
     * @param centerX The x-coord of the center of a circle.
     * @param centerY The y-coord of the center of a circle.
     * @param color Array of length >= 4 defining the color of the circle's vertices.
     */
    private void fillCircle(final float centerX, final float centerY, final float[] color) {
        // Set circle center coordinates (0).
        this.vertices[0] = centerX;
        this.vertices[0 + 1] = centerY;
        this.vertices[0 + 2] = 0.f;

        // Set color for center point vertex (0).
        this.vertices[0 + 3] = color[0];
        this.vertices[0 + 4] = color[1];
        this.vertices[0 + 5] = color[2];
        this.vertices[0 + 6] = color[3];

        // For example, 8 vertices give 45 degrees per section.
        final float sectionAngle = (360.f / this.vertexCount);   // Angles are in degrees.
        short indicesOffset = (short) 0;

        // Starts at the last perimeter vertex, so the first triangle closes the fan between vertex
        // 1 and vertex vertexCount. With 4 vertices the triangles are (1,0,4), (2,0,1), (3,0,2)
        // and (4,0,3).
        short lastIndicesIndex = (short) (indicesOffset + this.vertexCount);

        // Fill perimeter vertices and indices.
        for (int j = 0; j < this.vertexCount; j++) {
            // Offset by one vertex of 7 floats (x, y, z, r, g, b, a) to skip the center. Angles
            // are shifted back by half a section, so with 8 vertices the first two sit at -22.5
            // and 22.5 degrees and an edge, not a vertex, faces +x.
            final int verticesOffset = (j + 1) * 7;


            // Set circle perimeter coordinates (j + 1, since 0 is center).
            this.vertices[verticesOffset + 0] = centerX + (float) Math.cos (Math.toRadians(j * sectionAngle - sectionAngle / 2.f)) * radius;
            this.vertices[verticesOffset + 1] = centerY + (float) Math.sin (Math.toRadians(j * sectionAngle - sectionAngle / 2.f)) * radius;
            this.vertices[verticesOffset + 2] = 0.f;

            // Set color for perimeter point vertex.
            this.vertices[verticesOffset + 3] = color[0];
            this.vertices[verticesOffset + 4] = color[1];
            this.vertices[verticesOffset + 5] = color[2];
            this.vertices[verticesOffset + 6] = color[3];

            final int indicesIndex = j * 3;
            final short currentIndex = (short) (indicesOffset + j + 1);
            // Each triangle is (current, center, previous), which is counter-clockwise seen from
            // +z.
            this.indices[indicesIndex] = currentIndex;
            this.indices[indicesIndex + 1] = indicesOffset;
            this.indices[indicesIndex + 2] = lastIndicesIndex;
            lastIndicesIndex = currentIndex;
        }

    }
}
