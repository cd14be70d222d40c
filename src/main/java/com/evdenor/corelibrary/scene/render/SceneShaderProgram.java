/*
 * Adds to a compiled program the uniforms and attributes the scene renderers use: a
 * view-projection matrix and a model matrix, a position and a texture-coordinate attribute, and up
 * to three samplers. link finds and caches every location, checks that the device has enough
 * texture units, and uploads the stored matrices again. The setters then copy each value into a
 * field and write it to the program, which must be current. Every location starts at -1, so the
 * setters throw until link has found them.
 */
package com.evdenor.corelibrary.scene.render;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.Buffer;

/**
 * Basic shader class.
 */
public class SceneShaderProgram extends ShaderProgram {

    // Sampler uniform names, in texture unit order.
    private static final String[] SAMPLER_NAMES = new String[]{"sampler", "sampler2", "sampler3"};
    // Cached uniform locations.
    private int viewProjectionLocation = -1;
    /**
     * The last uploaded matrices, starting as identity; link writes them again, so their values
     * survive a relink.
     */
    private final float[] viewProjectionMatrix = new float[16];
    private int modelLocation = -1;
    private final float[] modelMatrix = new float[16];
    /**
     * One slot for each SAMPLER_NAMES entry; -1 marks a sampler the shader lacks.
     */
    private int[] samplerLocations = new int[]{-1, -1, -1};
    // Cached attribute locations.
    private int positionLocation = -1;
    private int textureLocation = -1;
    private int textureLocation2 = -1;

    public SceneShaderProgram(String vertexShaderCode, String fragmentShaderCode) {
        super(vertexShaderCode, fragmentShaderCode);
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.setIdentityM(viewProjectionMatrix, 0);
    }

    private void checkTextureUnits(int numberOfTextureUnits) {
        int[] value = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_IMAGE_UNITS, value, 0);
        // Throws when the shader needs more samplers than GL_MAX_TEXTURE_IMAGE_UNITS allows.
        if (value[0] < numberOfTextureUnits) {
            throw new RuntimeException("Max texture image units count is not sufficient.");
        }
    }

    @Override
    public void link() {
        super.link();

        viewProjectionLocation = getUniformLocation("viewProjectionMatrix");
        modelLocation = getUniformLocation("modelMatrix");
        positionLocation = getAttribLocation("position");
        textureLocation = getAttribLocation("textureST");
        textureLocation2 = getAttribLocation("textureST2");

        int textureCount = 0;
        // Counting stops at the first missing name, so a shader that declares sampler2 without
        // sampler counts zero samplers, while one with sampler and sampler2 counts 2.
        for (int i = 0; i < SceneShaderProgram.SAMPLER_NAMES.length; i++) {
            samplerLocations[i] = getUniformLocation(SceneShaderProgram.SAMPLER_NAMES[i]);
            if (samplerLocations[i] < 0) {
                break;
            }
            textureCount++;
        }
        checkTextureUnits(textureCount);

        // Put in default values.
        use();
        // Written while the program is current, between use() and unuse().
        setModelMatrix(modelMatrix);
        setViewProjectionMatrix(viewProjectionMatrix);
        unuse();
    }

    public void setPositionAttribute(Buffer positionBuffer, int strideBytes) {
        if (positionLocation == -1)
            throw new IllegalStateException("Position attribute was not found in the shader.");

        if (positionBuffer != null) {
            // Three floats per vertex, read with the given stride in bytes.
            GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, strideBytes, positionBuffer);
            GLES20.glEnableVertexAttribArray(positionLocation);
        } else {
            // A null buffer resets the pointer to offset 0 and disables the array, so the
            // attribute no longer reads from a client buffer.
            GLES20.glVertexAttribPointer(positionLocation, 4, GLES20.GL_FLOAT, false, 0, 0);
            GLES20.glDisableVertexAttribArray(positionLocation);
        }
    }

    public void setTextureCoordinateAttribute(Buffer textureBuffer, int strideBytes) {
        if (textureLocation == -1)
            throw new IllegalStateException("Texture coordinates attribute was not found in the shader.");

        if (textureBuffer != null) {
            // Two floats per vertex for the texture coordinates.
            GLES20.glVertexAttribPointer(textureLocation, 2, GLES20.GL_FLOAT, false, strideBytes, textureBuffer);
            GLES20.glEnableVertexAttribArray(textureLocation);
        } else {
            GLES20.glVertexAttribPointer(textureLocation, 4, GLES20.GL_FLOAT, false, 0, 0);
            GLES20.glDisableVertexAttribArray(textureLocation);
        }
    }

    public void setModelMatrix(float[] modelMatrix) {
        if (modelMatrix == null) {
            throw new IllegalArgumentException("modelMatrix cannot be null.");
        }
        if (modelLocation == -1) {
            throw new IllegalStateException("Model matrix uniform was not found in the shader.");
        }
        System.arraycopy(modelMatrix, 0, this.modelMatrix, 0, modelMatrix.length);
        // Writes to the program that is current, so use() must have been called on this program.
        GLES20.glUniformMatrix4fv(modelLocation, 1, false, this.modelMatrix, 0);
    }

    public void setViewProjectionMatrix(float[] viewProjectionMatrix) {
        if (viewProjectionMatrix == null) {
            throw new IllegalArgumentException("viewProjectionMatrix cannot be null.");
        }
        if (viewProjectionLocation == -1) {
            throw new IllegalStateException("View projection matrix uniform was not found in the shader.");
        }
        System.arraycopy(viewProjectionMatrix, 0, this.viewProjectionMatrix, 0, viewProjectionMatrix.length);
        GLES20.glUniformMatrix4fv(viewProjectionLocation, 1, false, this.viewProjectionMatrix, 0);
    }

    public boolean hasSamplers() {
        // Only the first sampler is checked, since link counts samplers starting from the first
        // one.
        return samplerLocations[0] != -1;
    }

    public void bindSamplers() {
        int count = this.samplerLocations.length;
        for (int i = 0; i < count; i++) {
            if (samplerLocations[i] == -1) {
                break;
            }
            // Sampler i reads texture unit i: sampler uses unit 0 and sampler2 uses unit 1.
            GLES20.glUniform1i(samplerLocations[i], i);
        }
    }
}
