/*
 * Keeps vertex and fragment shader source, compiles and links them into a GL program in link, and
 * offers attribute and uniform lookups together with use and unuse. programId is 0 until a link
 * succeeds. The lookups return -1 while it is not positive, so a call made before link gets the
 * same answer as a name that is missing.
 */
package com.evdenor.corelibrary.scene.render;

import android.opengl.GLES20;

/**
 * Base class for shader programs.
 */
public class ShaderProgram {

    private final String vertexShaderCode;
    private final String fragmentShaderCode;

    protected int programId;

    public ShaderProgram(String vertexShaderCode, String fragmentShaderCode) {
        // Null or empty source is rejected here, at construction, rather than at compile time.
        if (vertexShaderCode == null || vertexShaderCode.equals("")) {
            throw new IllegalArgumentException("vertexShaderCode cannot be null or empty.");
        }
        if (fragmentShaderCode == null || fragmentShaderCode.equals("")) {
            throw new IllegalArgumentException("fragmentShaderCode cannot be null or empty.");
        }
        this.vertexShaderCode = vertexShaderCode;
        this.fragmentShaderCode = fragmentShaderCode;
    }

    /**
     * Compiles given shader code. Throws an exception if the compilation fails.
     *
     * @param type       Shader type.
     * @param shaderCode Code.
     * @return Shader id.
     */
    private int compileShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);

        if (shader == 0) {
            throw new RuntimeException("Unable to create shader object.");
        }

        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        int[] buffer = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, buffer, 0);

        // A compile status of 0 means failure; the shader object is deleted before the exception
        // is thrown.
        if (buffer[0] == 0) {
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Shader compilation failed.");
        }
        return shader;
    }

    public int getAttribLocation(String name) {
        return (programId > 0) ? GLES20.glGetAttribLocation(programId, name) : -1;
    }

    /**
     * Links the shader program. Throws an exception if the linking fails.
     */
    public void link() {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        int fragmentShader;
        try {
            fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
        } catch (RuntimeException e) {
            // Deletes the vertex shader that was already compiled, so a failed fragment compile
            // leaves no shader object behind.
            GLES20.glDeleteShader(vertexShader);
            throw e;
        }

        programId = GLES20.glCreateProgram();

        if (programId == 0) {
            throw new RuntimeException("Unable to create program object.");
        }

        // After a successful link the shader objects stay attached to the program; only the
        // failure path deletes them.
        GLES20.glAttachShader(programId, vertexShader);
        GLES20.glAttachShader(programId, fragmentShader);
        GLES20.glLinkProgram(programId);

        int[] buffer = new int[1];
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, buffer, 0);

        // A link status of 0 means failure; the program and shaders are then deleted and programId is 0.
        if (buffer[0] == 0) {
            GLES20.glDeleteProgram(programId);
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            programId = 0;
            throw new RuntimeException("Program linking failed.");
        }
    }

    //region Shader program Methods

    public int getUniformLocation(String name) {
        return (programId > 0) ? GLES20.glGetUniformLocation(programId, name) : -1;
    }

    public void use() {
        // With programId 0, before link or after a failed one, this makes no program current.
        GLES20.glUseProgram(programId);
    }

    public void unuse() {
        GLES20.glUseProgram(0);
    }

    //endregion
}
