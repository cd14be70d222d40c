package com.evdenor.corelibrary.scene.render;

import android.opengl.Matrix;

import com.evdenor.corelibrary.scene.ProjectionSettings;
import com.evdenor.corelibrary.scene.mesh.VertexSource;

/**
 * Blend effect, which uses an orthographic projection.
 */
public class ProjectedBlendEffect<TGeometry extends VertexSource, TShader extends SceneShaderProgram> extends
    BlendEffect<TGeometry, TShader> implements PerspectiveRenderable<TGeometry>
{
    private final boolean applyProjection;

    // Orthographic projection matrix, that is used to project the element in the scene.
    protected final float[] projectionMatrix = new float[16];

    /**
     * @param blendEnabled Set to true to enable blending while the effect is enabled.
     * @param sourceFactor Example: GL_ONE.
     * @param destinationFactor Example: GL_ONE.
     * @param shader Shader, that will be applied to models being rendered.
     * @param applyProjection Set to true to apply projection matrix to the shader. Set to false to keep the shader
     *                        intact.
     */
    public ProjectedBlendEffect(boolean blendEnabled, int sourceFactor, int destinationFactor, TShader shader,
                                boolean applyProjection)
    {
        super(blendEnabled, sourceFactor, destinationFactor, shader);
        this.applyProjection = applyProjection;
    }

    @Override
    public void beginDraw()
    {
        super.beginDraw();
        if (applyProjection)
        {
            shader.use();
            shader.setViewProjectionMatrix(projectionMatrix);
        }
    }

    @Override
    public void unproject(float screenX, float screenY, float depth, float[] modelViewMatrix, float[] worldPosition)
    {
        if (worldPosition == null)
            throw new IllegalArgumentException("result cannot be null.");
        if (modelViewMatrix == null)
            throw new IllegalArgumentException("modelMatrix cannot be null.");
        if (projectionParameters == null)
            throw new IllegalStateException("View & projection parameters are not set.");

        if (computeUnprojection(screenX, screenY, depth, modelViewMatrix, projectionMatrix, worldPosition) == false)
            throw new IllegalStateException("Point unprojection cannot be performed in current state.");
    }

    @Override
    public void setProjection(ProjectionSettings projectionSettings)
    {
        super.setProjection(projectionSettings);

        // Specify orthographic projection.
        Matrix.orthoM(projectionMatrix, 0, projectionParameters.left, projectionParameters.right,
                projectionParameters.bottom, projectionParameters.top, projectionParameters.nearPlane,
                projectionParameters.farPlane);
    }

    @Override
    public void project(float worldX, float worldY, float worldZ, float[] modelViewMatrix, float[] screenPosition)
    {
        if (screenPosition == null)
            throw new IllegalArgumentException("result cannot be null.");
        if (modelViewMatrix == null)
            throw new IllegalArgumentException("modelMatrix cannot be null.");
        if (projectionParameters == null)
            throw new IllegalStateException("View & projection parameters are not set.");
        if (computeProjection(worldX, worldY, worldZ, modelViewMatrix, projectionMatrix, screenPosition) == false)
            throw new IllegalStateException("Point projection cannot be performed in current state.");
    }
}
