/*
 * Sets up overlay drawing with source-alpha and one-minus-source-alpha blend factors, and makes
 * the color shader current after the base draw setup.
 */
package com.evdenor.corelibrary.scene.overlay;

import android.opengl.GLES20;

import com.evdenor.corelibrary.scene.mesh.VertexSource;
import com.evdenor.corelibrary.scene.render.ColorShader2;
import com.evdenor.corelibrary.scene.render.ProjectedBlendEffect;

/**
 * Implements rendering logic for overlays, using alpha blending.
 */
public class OverlayDrawable extends ProjectedBlendEffect<VertexSource, ColorShader2> implements OverlayRenderable {
    public OverlayDrawable(final ColorShader2 shader) {
        super(false, GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, shader, false);
    }

    @Override
    public void beginDraw() {
        super.beginDraw();
        // Runs after the base setup, so this shader is the one in use when beginDraw returns.
        shader.use();
    }
}
