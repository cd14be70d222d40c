/*
 * Extends SceneShaderProgram with a single color uniform that defaults to opaque white and is
 * uploaded again after every link.
 */
package com.evdenor.corelibrary.scene.render;

import android.opengl.GLES20;

/**
 * Single-color shader.
 */
public class ColorShader extends SceneShaderProgram {

    private int colorLocation = -1;
    private final float[] color = new float[4];

    public ColorShader(String vertexShaderCode, String fragmentShaderCode) {
        super(vertexShaderCode, fragmentShaderCode);

        color[0] = 1;
        color[1] = 1;
        color[2] = 1;
        color[3] = 1;
    }

    @Override
    public void link() {
        super.link();
        colorLocation = getUniformLocation("color");

        // The uniform can only be written while the program is current, so link makes it current
        // for a moment to apply the stored color.
        use();
        setColor(color);
        unuse();
    }

    public void setColor(float[] color) {
        if (color == null) throw new IllegalArgumentException("color cannot be null.");
        // colorLocation stays -1 until link finds the uniform.
        if(colorLocation == -1) throw new IllegalStateException("Color uniform was not found in the shader.");

        System.arraycopy(color, 0, this.color, 0, color.length);
        GLES20.glUniform4fv(colorLocation, 1, this.color, 0);
    }
}
