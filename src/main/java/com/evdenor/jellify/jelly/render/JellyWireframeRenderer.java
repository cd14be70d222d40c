/*
 * Draws a JellyMesh as green line segments through a ColorShader, using only vertex positions, for
 * either the single mesh or each of its parts in turn.
 */
package com.evdenor.jellify.jelly.render;

import android.opengl.GLES20;

import com.evdenor.corelibrary.scene.mesh.IndexedMesh;
import com.evdenor.corelibrary.scene.render.ColorShader;
import com.evdenor.corelibrary.scene.render.PerspectiveRenderer;

import java.nio.Buffer;
import java.nio.ShortBuffer;

/**
 * Rendert ein Jelly als grünes Drahtgitter.
 *
 */
public class JellyWireframeRenderer extends PerspectiveRenderer<JellyMesh, ColorShader> {
    private final float[] color;

    public JellyWireframeRenderer(ColorShader shader) {
        super(shader);
        // Opaque green as RGBA in the 0 to 1 range, passed to the shader at every draw.
        color = new float[] {0.0f, 1.0f, 0.0f, 1.0f};
    }

    @Override
    public void draw(float[] modelMatrix, JellyMesh jellyMesh) {
        super.draw(modelMatrix, jellyMesh);
        shader.setColor(color);
        if (jellyMesh.hasMesh()) {
            drawWireframe(jellyMesh.getMesh());
        } else {
            IndexedMesh[] jellyMeshParts = jellyMesh.getMeshParts();
            for (int i = 0; i < jellyMeshParts.length; ++i) {
                drawWireframe(jellyMeshParts[i]);
            }
        }
    }

    private void drawWireframe(IndexedMesh jellyMesh) {
        Buffer vertexData = jellyMesh.getVertexBuffer();
        shader.setPositionAttribute(vertexData, 20);

        vertexData.position(0);
        ShortBuffer indexBuffer = jellyMesh.getIndexBuffer();
        // GL_LINES reads the indices two at a time from the buffer's start to its limit, each pair
        // forming one segment; an odd last index is ignored.
        GLES20.glDrawElements(GLES20.GL_LINES, indexBuffer.limit(), GLES20.GL_UNSIGNED_SHORT, indexBuffer);
    }

    @Override
    public void release() {

    }
}
