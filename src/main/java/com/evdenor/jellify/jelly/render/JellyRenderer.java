package com.evdenor.jellify.jelly.render;

import android.graphics.Bitmap;

import com.evdenor.corelibrary.scene.render.FrameBufferSource;
import com.evdenor.corelibrary.scene.render.Renderable;
import com.evdenor.corelibrary.scene.render.Texture;

/**
 * Rendering engine for {@link JellyMesh}.
 */
public interface JellyRenderer extends Renderable<JellyMesh> {
    /**
     * Sets the texture to be used as the main texture for jelly surface.
     * @param texture jelly surface material.
     */
    void setTexture(Bitmap texture);

    /**
     * Obtains the framebuffer object used for jelly surface.
     * @return the framebuffer object used as jelly surface material.
     */
    FrameBufferSource getTexture();

    /**
     * Obtains the jelly surface mesh.
     * @return the jelly mesh.
     */
    Texture getMesh();

    /**
     * Projects the point to XY screen coordinates.
     * @param x X value in model coordinates.
     * @param y Y value in model coordinates.
     * @param z Z value in model coordinates.
     * @param modelMatrix the model transform matrix.
     * @param pointValue output containing XY coordinate of projected point.
     */
    void projectPoint(float x, float y, float z, float[] modelMatrix, float[] pointValue);

    /**
     * Unprojects the given coordinates into a scene point.
     * @param touchX touch X in screen coordinates.
     * @param touchY touch Y in screen coordinates.
     * @param z 3D coordinate at which the point has to be projected into 3D.
     * @param modelMatrix the model transform matrix.
     * @param pointValue output containing the resulting point.
     */
    void unprojectPoint(float touchX, float touchY, float z, float[] modelMatrix, float[] pointValue);
}
