package com.evdenor.corelibrary.scene.element.gl;

import android.opengl.GLES20;

import com.evdenor.corelibrary.scene.render.OrthoCompositeRenderer;
import com.evdenor.corelibrary.scene.render.SceneShaderProgram;
import com.evdenor.corelibrary.scene.render.Texture;

/**
 * Class represents a group with texture and blend enabled.
 */
public class TexturedBlendGroup extends OrthoCompositeRenderer implements Unprojector {

    /**
     * Texture
     */
    private final Texture texture;

    /**
     * Creates an instance of the class.
     *
     * @param enableDepthTest Depth test flag.
     * @param shaderPrograms Shader programs.
     * @param texture Texture. Cannot be null.
     */
    public TexturedBlendGroup(Iterable<SceneShaderProgram> shaderPrograms, Texture texture, boolean enableDepthTest) {
        // The superclass receives its arguments before the texture check, because the super call
        // must come first.
        super(shaderPrograms, enableDepthTest);

        if (texture == null) {
            throw new IllegalArgumentException("texture cannot be null.");
        }

        this.texture = texture;
    }

    @Override
    public void unproject(float x, float y, float z, float[] point) {
        if (point == null) {
            throw new IllegalArgumentException("result cannot be null.");
        }

        // The view and projection parameters must be set before unprojecting, otherwise this
        // throws.
        if (projectionParameters == null) {
            throw new IllegalStateException("View & projection parameters are not set.");
        }

        boolean unprojected = computeUnprojection(
            x,
            y,
            z,
            viewMatrix,
            projectionMatrix,
            point);

        // A failed unprojection throws rather than leaving the caller's array holding stale
        // values.
        if (!unprojected) {
            throw new IllegalStateException("Point unprojection cannot be performed in current state.");
        }
    }

    /**
     * Prepares the base assets, then loads this group's own texture.
     */
    @Override
    public void prepare() {
        super.prepare();
        this.texture.prepare();
    }

    /**
     * Releases assets, loaded by this entity.
     */
    @Override
    public void release() {
        // Releases the base assets first, then this group's own texture.
        super.release();
        this.texture.release();
    }

    /**
     * Enables blend mode.
     */
    @Override
    public void beginDraw() {
        // Base blend setup runs before GL_BLEND is switched on.
        super.beginDraw();
        GLES20.glEnable(GLES20.GL_BLEND);
    }

    /**
     * Disables blend mode.
     */
    @Override
    public void endDraw() {
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
