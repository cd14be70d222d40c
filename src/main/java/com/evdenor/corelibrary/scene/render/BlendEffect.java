package com.evdenor.corelibrary.scene.render;

import com.evdenor.corelibrary.scene.mesh.VertexSource;

import static android.opengl.GLES20.*;

/**
 * Simple blend rendering effect.
 */
public class BlendEffect<TGeometry extends VertexSource, TShader extends SceneShaderProgram> extends
    Renderer<TGeometry, TShader>
{
    private final int sourceFactor;
    private final int destinationFactor;
    private final boolean blendEnabled;

    /**
     * @param blendEnabled Set to true to enable blending while the effect is enabled.
     * @param sourceFactor Example: GL_ONE.
     * @param destinationFactor Example: GL_ONE.
     */
    public BlendEffect(boolean blendEnabled, int sourceFactor, int destinationFactor)
    {
        super(null);
        this.sourceFactor = sourceFactor;
        this.destinationFactor = destinationFactor;
        this.blendEnabled = blendEnabled;
    }

    /**
     * @param blendEnabled Set to true to enable blending while the effect is enabled.
     * @param sourceFactor Example: GL_ONE.
     * @param destinationFactor Example: GL_ONE.
     * @param shader Shader, that will be applied to models being rendered.
     */
    public BlendEffect(boolean blendEnabled, int sourceFactor, int destinationFactor, TShader shader)
    {
        super(shader);
        if (shader == null)
            throw new IllegalArgumentException("shaderProgram cannot be null.");
        this.sourceFactor = sourceFactor;
        this.destinationFactor = destinationFactor;
        this.blendEnabled = blendEnabled;
    }

    @Override
    public void beginDraw()
    {
        if (blendEnabled)
            glEnable(GL_BLEND);
        glBlendFunc(sourceFactor, destinationFactor);
    }

    @Override
    public void endDraw()
    {
        if (blendEnabled)
            glDisable(GL_BLEND);
    }

    /**
     * No implementation for blend effect.
     */
    @Override
    public void prepare()
    {

    }
}
