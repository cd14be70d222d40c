package com.evdenor.jellify.jelly.render;

import com.evdenor.corelibrary.scene.mesh.IndexedMesh;
import com.evdenor.corelibrary.scene.mesh.VertexGeometry;
import com.evdenor.corelibrary.scene.mesh.VertexSource;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Represents the 3D mesh used to visualize the photo jelly effect.
 */
public class JellyMesh implements VertexSource {
    private IndexedMesh indexedMesh;
    private IndexedMesh[] meshParts;
    private int horizontalCount;
    private int verticalCount;
    private int totalVertices;
    private int verticalIndexCount;
    private int horizontalIndexCount;

    private int computeIndexCount(int horizontalCount, int verticalCount) {
        // Each grid cell is two triangles of three indices. A 3 x 3 grid has 2 * 2 * 6 = 24.
        return (horizontalCount - 1) * (verticalCount - 1) * 6;
    }

    private IndexedMesh createMesh() {
        // Five values are reserved per vertex, so 9 vertices need 45.
        final int positionVertexCount = totalVertices * 5;
        final VertexGeometry vertexSource = new VertexGeometry(positionVertexCount);
        final int indexCount = computeIndexCount(horizontalCount, verticalCount);
        return new IndexedMesh(vertexSource, indexCount);
    }

    /**
     * Initializes the jelly geometry.
     * @param horizontalCount horizontal count of vertices in the mesh.
     * @param verticalCount vertical count of vertices in the mesh.
     */
    public void initialize(int horizontalCount, int verticalCount) {
        if (isInitialized()) {
            throw new IllegalStateException("Unable to initialize jelly geometry for 2nd time.");
        }

        // Both counts must be odd and at least 2, so the smallest grid is 3 x 3.
        if (verticalCount < 2) {
            throw new IllegalArgumentException("verticalVertexCount cannot be < 2");
        }

        if (verticalCount % 2 != 1) {
            throw new IllegalArgumentException("verticalVertexCount has to be odd number.");
        }

        if (horizontalCount < 2) {
            throw new IllegalArgumentException("horizontalVertexCount cannot be < 2");
        }

        if (horizontalCount % 2 != 1) {
            throw new IllegalArgumentException("horizontalVertexCount has to be odd number.");
        }

        this.horizontalCount = horizontalCount;
        this.verticalCount = verticalCount;
        this.totalVertices = this.horizontalCount * this.verticalCount;
        // 32767 is Short.MAX_VALUE. Indices go into a ShortBuffer, so every vertex index must fit
        // a signed short. 181 x 181 = 32761 fits; 183 x 181 = 33123 does not.
        if (this.totalVertices <= 32767) {
            this.indexedMesh = createMesh();
        } else {
            // Larger grids always end in an exception. The counts are already stored by then, so
            // isInitialized() returns true while indexedMesh stays null.
            this.horizontalIndexCount = this.horizontalCount / 2 + 1;
            if (horizontalIndexCount > 32767){
                throw new IllegalArgumentException("horizontalVerticesCount exceeds allowed maximum.");
            }
            this.verticalIndexCount = this.verticalCount / 2 + 1;
            if (this.verticalIndexCount > 32767){
                throw new IllegalArgumentException("verticalVerticesCount exceeds allowed maximum.");
            }
            throw new IllegalStateException("current totalVerticesCount exceeds indices count.");
        }
    }

    /**
     * @return true if the geometry already initialized; false otherwise.
     */
    public boolean isInitialized() {
        // A successful initialize always stores a count of at least 3.
        return this.horizontalCount > 0;
    }

    /**
     * @return the horizontal vertices count.
     */
    public int getHorizontalCount() {
        return this.horizontalCount;
    }

    /**
     * @return the vertical vertices count.
     */
    public int getVerticalCount() {
        return this.verticalCount;
    }

    /**
     * @return true if a single-part mesh has been created; false otherwise.
     */
    public boolean hasMesh() {
        return this.indexedMesh != null;
    }

    /**
     * @return the single-part mesh of the geometry.
     */
    public IndexedMesh getMesh() {
        return this.indexedMesh;
    }

    /**
     * @return the multi-part mesh of the geometry.
     */
    public IndexedMesh[] getMeshParts() {
        return this.meshParts;
    }

    public FloatBuffer getVertexBuffer() {
        // Both buffer getters need hasMesh() to be true.
        return this.indexedMesh.getVertexBuffer();
    }

    public ShortBuffer getIndexBuffer() {
        return this.indexedMesh.getIndexBuffer();
    }
}
