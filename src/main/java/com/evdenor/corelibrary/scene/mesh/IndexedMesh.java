package com.evdenor.corelibrary.scene.mesh;

import com.evdenor.corelibrary.utils.BufferHelpers;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Vertex data source that is using triangle mesh drawing approach, and is therefore using
 * vertices data along with index data.
 * Vertex data is dynamic, as index data, positions and vertex properties, such as color and/or
 * texture coordinates can be set dynamically.
 * However index and vertex capconcities are final. Therefore one has to make sure that the
 * buffers are large enough to be able to contain indices/vertex data for the most complex mesh.
 */
public class IndexedMesh implements VertexSource {
    /**
     * The vertex geometry holding mesh vertex data.
     */
    protected VertexGeometry geometry;
    /**
     * The index buffer. It is storing vertex (triangle) indices into the vertex buffer.
     */
    private final ShortBuffer indexBuffer;

    /**
     * Construct indexed mesh.
     *
     * @param vertexGeometry      Vertex geometry object storing mesh vertex data.
     * @param indexShortCapacity  The index buffer capacity expressed in shorts.
     */
    public IndexedMesh(final VertexGeometry vertexGeometry, final int indexShortCapacity) {
        // Index and vertex capacities are fixed here; every later set must fit within them.
        if (vertexGeometry == null) {
            throw new IllegalArgumentException("vertexGeometry cannot be null.");
        }
        if (indexShortCapacity <= 0) {
            throw new IllegalArgumentException(
                    "indexShortCapacity has to be greater then zero.");
        }

        this.geometry = vertexGeometry;

        // Initialize index buffer with capacity provided.
        final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(indexShortCapacity * 2);
        byteBuffer.order(ByteOrder.nativeOrder());
        this.indexBuffer = byteBuffer.asShortBuffer();
    }

    /**
     * @return The vertex buffer of the mesh geometry.
     */
    public FloatBuffer getVertexBuffer() {
        return this.geometry.getBuffer();
    }

    /**
     * Set vertex data.
     *
     * @param vertices Vertex data to be set.
     */
    public void setVertices(final float[] vertices) {
        this.geometry.setVertices(vertices);
    }

    /**
     * Set index data.
     *
     * @param indices Index data to be set.
     */
    public void setIndices(final short[] indices) {
        if (indices == null) {
            throw new IllegalArgumentException("indices cannot be null.");
        }
        this.setIndicesWithLength(indices, indices.length);
    }

    /**
     * Set index data of any length.
     *
     * @param indices Index data to be set.
     * @param length  Length to be read from indices (indices has to be at least this long).
     */
    public void setIndicesWithLength(final short[] indices, final int length) {
        if (indices == null) {
            throw new IllegalArgumentException("indices cannot be null.");
        }
        if (length < 0 || length > indices.length) {
            throw new IllegalArgumentException("length is invalid.");
        }
        if (length > this.getIndexCapacity()) {
            throw new IllegalArgumentException("length cannot exceed buffer capacity.");
        }
        // Position 0 and limit length expose exactly the indices just set; older data past the
        // limit is ignored. A length of zero leaves an empty buffer.
        BufferHelpers.copyShortsNative(indices, this.indexBuffer, length);
        ((Buffer) this.indexBuffer).position(0);
        ((Buffer) this.indexBuffer).limit(length);
    }

    /**
     * @return Index buffer for this mesh.
     */
    public ShortBuffer getIndexBuffer() {
        // This is the live buffer; changing its position or limit affects every later reader.
        return this.indexBuffer;
    }

    /**
     * @return The index buffer capacity.
     */
    public int getIndexCapacity() {
        // Expressed in shorts, not bytes.
        return this.indexBuffer.capacity();
    }
}
