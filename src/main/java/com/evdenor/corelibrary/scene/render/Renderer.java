package com.evdenor.corelibrary.scene.render;

import android.opengl.GLES20;
import android.opengl.GLU;

import com.evdenor.corelibrary.scene.ProjectionSettings;
import com.evdenor.corelibrary.scene.mesh.VertexSource;

/**
 * Base class for renderers.
 */
public abstract class Renderer<TGeometry extends VertexSource, TShader extends SceneShaderProgram> implements Renderable<TGeometry> {

    /**
     * Set by setProjection to (0, 0, referenceWidth, referenceHeight); computeProjection and computeUnprojection throw
     * until then.
     */
    private final int[] viewport = new int[4];
    protected final TShader shader;
    protected ProjectionSettings projectionParameters;

    public Renderer(TShader shader) {
        this.shader = shader;
    }

    @Override
    public void beginDraw() {
        // Intentionally left blank.
    }

    @Override
    public void endDraw() {
        // Intentionally left blank.
    }

    @Override
    public void release() {
        // Intentionally left blank.
    }

    @Override
    public void setProjection(ProjectionSettings projectionParameters) {
        // Required because the viewport and subclasses' projection matrices are built from these
        // settings.
        if (projectionParameters == null)
            throw new IllegalArgumentException("projectionParameters cannot be null.");

        this.projectionParameters = projectionParameters;

        viewport[0] = 0;
        viewport[1] = 0;
        viewport[2] = this.projectionParameters.referenceWidth;
        viewport[3] = this.projectionParameters.referenceHeight;
    }

    @Override
    public ProjectionSettings getProjection() {
        return this.projectionParameters;
    }

    @Override
    public void draw(float[] modelMatrix, TGeometry mesh) {
        // The shader can be null, as in CompositeRenderer; otherwise its program must be in use
        // for the uniform upload.
        if (shader != null) {
            shader.setModelMatrix(modelMatrix);
        }
    }

    /**
     * Uses the unproject functionality of the renderer.
     *
     * @param winX Window x position.
     * @param winY Window y position.
     * @param winZ Window z position (0 = near plane, 1 = far plane)
     * @param modelViewMatrix Model view matrix.
     * @param projectionMatrix Projection matrix.
     * @param result Result, position in world coordinates.
     * @return True: success, False: failure.
     */
    protected boolean computeUnprojection(float winX, float winY, float winZ, float[] modelViewMatrix, float[] projectionMatrix, float[] result) {

        if (modelViewMatrix == null) {
            throw new IllegalArgumentException("modelViewMatrix cannot be null.");
        }
        if (projectionMatrix == null) {
            throw new IllegalArgumentException("projectionMatrix cannot be null.");
        }
        if (result == null) {
            throw new IllegalArgumentException("result cannot be null.");
        }
        if (this.projectionParameters == null) {
            throw new IllegalStateException("View & projection parameters are not available.");
        }
        // result must hold at least four floats; the homogeneous output is divided by w, and a w
        // of 0 yields infinite or NaN values.
        if (GLU.gluUnProject(winX, winY, winZ, modelViewMatrix, 0, projectionMatrix, 0, this.viewport, 0, result, 0) == GLES20.GL_TRUE) {
            result[0] /= result[3];
            // y is divided by -w, flipping its sign to match project, which negates objY before
            // projecting.
            result[1] /= -result[3];
            result[2] /= result[3];
            result[3] /= result[3];
            return true;
        }
        return false;
    }

    /**
     * Projects a model view point to screen coordinates using the current viewport.
     *
     * @param objX Model view x position.
     * @param objY Model view y position.
     * @param objZ Model view z position.
     * @param modelViewMatrix Model view matrix.
     * @param projectionMatrix Projection matrix.
     * @param result Result, projected position in screen coordinates.
     * @return True: success, False: failure.
     */
    protected boolean computeProjection(float objX, float objY, float objZ, float[] modelViewMatrix, float[] projectionMatrix, float[] result) {

        if (modelViewMatrix == null) {
            throw new IllegalArgumentException("modelViewMatrix cannot be null.");
        }
        if (projectionMatrix == null) {
            throw new IllegalArgumentException("projectionMatrix cannot be null.");
        }
        if (result == null) {
            throw new IllegalArgumentException("result cannot be null.");
        }
        if (this.projectionParameters == null) {
            throw new IllegalStateException("View & projection parameters are not available.");
        }
        // result receives window x, y and z; objY is negated so it matches the sign flip in
        // computeUnprojection.
        return GLU.gluProject(objX, -objY, objZ, modelViewMatrix, 0, projectionMatrix, 0, this.viewport, 0, result, 0) == GLES20.GL_TRUE;
    }
}
