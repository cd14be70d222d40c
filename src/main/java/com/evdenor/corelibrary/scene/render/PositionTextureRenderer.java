/*
 * Draws a GridMesh as indexed triangles, taking a position and a color for each vertex from one
 * interleaved buffer through the color pointer.
 */
package com.evdenor.corelibrary.scene.render;

import android.opengl.GLES20;

import com.evdenor.corelibrary.scene.mesh.GridMesh;

import java.nio.Buffer;
import java.nio.ShortBuffer;

public class PositionTextureRenderer extends Renderer<GridMesh, ColorShader2> {

    public PositionTextureRenderer(ColorShader2 shaderProgram) {
        super(shaderProgram);
        if (shaderProgram == null) {
            throw new IllegalArgumentException("shaderProgram cannot be null");
        }
    }

    @Override
    public void prepare() {
    }

    private void setAttributes(GridMesh mesh) {

        // Color components follow the three position floats of each vertex.
        Buffer vertexBuffer = mesh.getVertexBuffer();
        // Stride of 28 bytes, seven floats per vertex; the first three are the position.
        shader.setPositionAttribute(vertexBuffer, 28);
        vertexBuffer.position(3);
        shader.setColorPointer(vertexBuffer, 28);
        // Restoring position 0 keeps the next setPositionAttribute call pointing at vertex 0.
        vertexBuffer.position(0);
    }

    @Override
    public void draw(float[] modelMatrix, GridMesh mesh) {
        super.draw(modelMatrix, mesh);

        setAttributes(mesh);

        ShortBuffer indexBuffer = mesh.getIndexBuffer();

        // Nothing in this class calls use(), so the program must already be current; each three
        // indices form one triangle.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexBuffer.limit(), GLES20.GL_UNSIGNED_SHORT, indexBuffer);
    }
}
