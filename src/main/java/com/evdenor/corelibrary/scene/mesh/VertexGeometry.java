package com.evdenor.corelibrary.scene.mesh;

import com.evdenor.corelibrary.utils.BufferHelpers;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Vertex geometry abstraction to store vertex data.
 * Vertex data is dynamic and can be set dynamically, however the vertex buffer capacity is
 * fixed. Therefore the buffer has to be large enough to store most complex mesh.
 */
public class VertexGeometry implements VertexSource {
    /**
     * Vertex buffer capacity.
     */
    protected final int capacity;
    /**
     * Vertex buffer.
     */
    private final FloatBuffer buffer;

    /**
     * Construct a new vertex geometry.
     *
     * @param vertexFloatCapacity The vertex buffer capacity expressed in number of floats.
     */
    public VertexGeometry(final int vertexFloatCapacity) {
        // The capacity is fixed for the object's lifetime; larger vertex sets are rejected by
        // setVerticesWithLength.
        if (vertexFloatCapacity <= 0) {
            throw new IllegalArgumentException(
                    "vertexFloatCapacity has to be greater then zero.");
        }

        this.capacity = vertexFloatCapacity;

        // Initialize buffer with capacity provided.
        final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertexFloatCapacity * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        this.buffer = byteBuffer.asFloatBuffer();
    }

    /**
     * @return The vertex buffer capacity.
     */
    public int getCapacity() {
        // Expressed in floats; it matches the capacity field.
        return this.buffer.capacity();
    }

    /**
     * Set vertex data.
     *
     * @param vertices Vertex data to be set.
     */
    public void setVertices(final float[] vertices) {
        if (vertices == null) {
            throw new IllegalArgumentException("vertices cannot be null.");
        }
        this.setVerticesWithLength(vertices, vertices.length);
    }

    /**
     * Set vertex data of any length.
     *
     * @param vertices Vertex data to be set.
     * @param length   Length to be read from vertices (vertices has to be at least this long).
     */
    public void setVerticesWithLength(final float[] vertices, final int length) {
        if (vertices == null) {
            throw new IllegalArgumentException("vertices cannot be null.");
        }
        if (length < 0 || length > vertices.length) {
            throw new IllegalArgumentException("length is invalid.");
        }
        if (length > this.getCapacity()) {
            throw new IllegalArgumentException("length cannot exceed buffer capacity.");
        }
        // Position 0 and limit length expose exactly the floats just set; data past the limit
        // stays but is not visible. The casts to Buffer keep the calls valid on older runtimes.
        BufferHelpers.copyFloatsNative(vertices, this.buffer, length);
        ((Buffer) this.buffer).position(0);
        ((Buffer) this.buffer).limit(length);
    }

    /**
     * @return Vertex buffer storing vertex data.
     * */
    public FloatBuffer getBuffer(){
        // This is the live buffer, so readers changing its position or limit affect later users.
        return this.buffer;
    }
}
