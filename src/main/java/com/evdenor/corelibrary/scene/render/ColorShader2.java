package com.evdenor.corelibrary.scene.render;

import java.nio.Buffer;

import static android.opengl.GLES20.*;

/**
 * Shader to render models with per-vertex RGBA colors.
 */
public class ColorShader2 extends SceneShaderProgram
{
    // OpenGL program data handlers.
    private int colorAttribute;

    public ColorShader2(String vertexShaderSrc, String fragmentShaderSrc)
    {
        super(vertexShaderSrc, fragmentShaderSrc);
        colorAttribute = -1;
    }

    @Override
    public void link()
    {
        super.link();
        colorAttribute = getAttribLocation("colorRGBA");
    }

    /**
     * Points the position and stride of the color attribute, used to fill models with a color.
     */
    public void setColorPointer(Buffer data, int stride)
    {
        if (colorAttribute == -1)
            throw new IllegalStateException("Color attribute was not found in the shader.");
        if (data != null)
        {
            glVertexAttribPointer(colorAttribute, 4, GL_FLOAT, false, stride, data);
            glEnableVertexAttribArray(colorAttribute);
        }
        else
        {
            glVertexAttribPointer(colorAttribute, 4, GL_FLOAT, false, 0, 0);
            glDisableVertexAttribArray(colorAttribute);
        }
    }
}
