/*
 * Gives every shader program in the composite list the same orthographic projection, built in
 * setProjection and uploaded to each program in beginDraw.
 */
package com.evdenor.corelibrary.scene.render;

import android.opengl.Matrix;

import com.evdenor.corelibrary.scene.ProjectionSettings;

/**
 * Renderer that can use multiple shaders to render, with an orthogonal projection.
 */
public class OrthoCompositeRenderer extends CompositeRenderer {

    protected final float[] viewMatrix = new float[16];
    /**
     * All zeros until setProjection runs, so setProjection must come before the first beginDraw.
     */
    protected final float[] projectionMatrix = new float[16];

    public OrthoCompositeRenderer(Iterable<SceneShaderProgram> renderers, boolean sortRenderers) {
        super(renderers, sortRenderers);
        Matrix.setIdentityM(viewMatrix, 0);
    }

    @Override
    public void beginDraw() {
        super.beginDraw();

        int count = this.renderers.size();
        for (int i = 0; i < count; i++) {
            SceneShaderProgram renderer = this.renderers.get(i);

            // Put in the shader program.
            renderer.use();
            // Each program is made current before its uniform is written, and the last one stays
            // current after the loop; a program not linked by prepare makes this call throw.
            renderer.setViewProjectionMatrix(projectionMatrix);
        }
    }

    @Override
    public void setProjection(ProjectionSettings projectionParameters) {
        super.setProjection(projectionParameters);
        Matrix.orthoM(projectionMatrix, 0, this.projectionParameters.left, this.projectionParameters.right, this.projectionParameters.bottom, this.projectionParameters.top, this.projectionParameters.nearPlane, this.projectionParameters.farPlane);
    }
}
