package com.evdenor.jellify.jelly.render;

import com.evdenor.corelibrary.scene.SceneNode;
import com.evdenor.corelibrary.scene.render.FrameBufferSource;
import com.evdenor.jellify.face.Face;
import com.evdenor.jellify.jelly.JellyPointTracker;
import com.evdenor.jellify.photo.LoadedPhoto;
import com.evdenor.jellify.photo.PhotoVertex;

/**
 * Jelly surface which renders the jelly version of the image.
 */
public interface JellySurface extends SceneNode {
    /**
     * Initializes the surface with the given image.
     * @param imageDefinition the jelly image definition to use to initialize the jelly surface.
     * @param imageId id of the image. Has to be greater than 0.
     * @param parentScene the parent scene.
     * @return 0 on success, 1 if the engine could not be initialized, 2 if the geometry could not
     * be initialized; otherwise the orientation result of filling the photo vertices.
     */
    int initialize(LoadedPhoto imageDefinition, int imageId, SceneNode parentScene);

    /**
     * @return the jelly surface material.
     */
    FrameBufferSource getMaterial();

    /**
     * Computes the model point for the given touch coordinates using the current model matrix.
     * @param touchX X-axis touch position.
     * @param touchY Y-axis touch position.
     * @param touchPoint the resulting point.
     */
    void computeTouchPoint(float touchX, float touchY, float[] touchPoint);

    /**
     * Computes the point for the given touch coordinates at the surface depth.
     * @param touchX touched X axis screen coordinate.
     * @param touchY touched Y axis screen coordinate.
     * @param surfaceNormal the resulting point.
     */
    void computeTouchNormal(float touchX, float touchY, float[] surfaceNormal);

    /**
     * Scales and positions the photo surface so it fits the view.
     */
    void fitSurface();

    /**
     * Assigns the provided faces to be used for marking segments.
     * @param faces the faces to use as reference for marking segments.
     * @return true if the faces could be assigned; false otherwise.
     */
    boolean markFaces(Face[] faces);

    /**
     * Sends the photo vertices to the jelly engine.
     * @param photoVertices the photo vertices. Cannot be null.
     * @return true if the vertices could be used; false otherwise.
     */
    boolean fillPhotoVertices(PhotoVertex[][] photoVertices);

    /**
     * @return the photo rectangle boundaries in pixels.
     */
    int[] getBounds();

    /**
     * @return true if the surface has been initialized; false otherwise.
     */
    boolean isInitialized();

    /**
     * @return the jelly configuration object.
     */
    JellyPointTracker getJellyParams();

    /**
     * Updates the jelly engine with current values from {@link #getJellyParams()}.
     */
    void draw();

    /**
     * Makes the jelly surface visible.
     */
    void includePhotoSurface();

    /**
     * Resets the jelly surface.
     * @return true if the reset could be performed; false otherwise.
     */
    boolean resetJelly();

    /**
     * Marks the surface as dirty so the next draw requests a refresh from the engine.
     */
    void markDirty();
}
