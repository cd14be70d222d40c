package com.evdenor.corelibrary.scene.render;

import android.opengl.Matrix;

import com.evdenor.corelibrary.scene.ProjectionSettings;
import com.evdenor.corelibrary.scene.mesh.VertexSource;

/**
 * Base class for perspective renderers.
 *
 * @param <TGeometry> Geometry type.
 * @param <TShader>   Shader type.
 */
public class PerspectiveRenderer<TGeometry extends VertexSource, TShader extends SceneShaderProgram> extends Renderer<TGeometry, TShader> {

    /**
     * Identity until setProjection; beginDraw uploads whatever this holds at that time.
     */
    protected final float[] matrix = new float[16];

    public PerspectiveRenderer(TShader shaderProgram) {
        super(shaderProgram);
        if (shaderProgram == null) {
            throw new IllegalArgumentException("shaderProgram cannot be null.");
        }
        Matrix.setIdentityM(matrix, 0);
    }

    @Override
    public void beginDraw() {
        super.beginDraw();

        // Put in the shader program.
        shader.use();
        // Uploaded only here; a later setProjection updates the matrix field, and the shader sees
        // it after the next beginDraw.
        shader.setViewProjectionMatrix(matrix);
    }

    @Override
    public void prepare() {
        // NO-OP
    }

    @Override
    public void setProjection(ProjectionSettings projectionParameters) {
        super.setProjection(projectionParameters);
        // Matrix.frustumM throws for equal left and right, bottom and top, or near and far, and
        // for non-positive near or far planes.
        Matrix.frustumM(matrix, 0, this.projectionParameters.left, this.projectionParameters.right, this.projectionParameters.bottom, this.projectionParameters.top, this.projectionParameters.nearPlane, this.projectionParameters.farPlane);
    }
}
