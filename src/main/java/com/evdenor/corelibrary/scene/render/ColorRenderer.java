/*
 * Draws a GradientGridMesh as indexed triangles in one flat color, with alpha blending that can be
 * switched on or off through BlendEffect.
 */
package com.evdenor.corelibrary.scene.render;

import android.opengl.GLES20;

import com.evdenor.corelibrary.scene.mesh.GradientGridMesh;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class ColorRenderer extends BlendEffect<GradientGridMesh, ColorShader> {

    /**
     * A private copy taken in the constructor, so later changes to the caller's array have no
     * effect; a source with fewer than four entries makes arraycopy throw.
     */
    private final float[] color = new float[4];

    public ColorRenderer(ColorShader shaderProgram, boolean blendEnabled, float[] color) {
        super(blendEnabled, GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, shaderProgram);
        if (shaderProgram == null) {
            throw new IllegalArgumentException("shaderProgram cannot be null");
        }
        if (color == null) {
            throw new IllegalArgumentException("color cannot be null");
        }
        System.arraycopy(color, 0, this.color, 0, this.color.length);
    }

    @Override
    public void beginDraw() {
        super.beginDraw();
        // use() must come before draw because setColor and the attribute setup act on the current
        // program.
        shader.use();
    }

    @Override
    public void draw(float[] modelMatrix, GradientGridMesh mesh) {
        super.draw(modelMatrix, mesh);

        shader.setColor(this.color);

        FloatBuffer vertexBuffer = mesh.getVertexBuffer();
        // A 20-byte stride is five floats per vertex, and the position attribute reads only the
        // first three.
        shader.setPositionAttribute(vertexBuffer, 20);

        ShortBuffer indexBuffer = mesh.getIndexBuffer();
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexBuffer.limit(), GLES20.GL_UNSIGNED_SHORT, indexBuffer);
    }
}
