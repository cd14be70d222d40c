package com.evdenor.corelibrary.scene.render;

import com.evdenor.corelibrary.scene.mesh.VertexSource;

/**
 * Renderers with a perspective projection that also convert between window and world positions;
 * results go into caller-supplied arrays.
 */
public interface PerspectiveRenderable<TGeometry extends VertexSource> extends Renderable<TGeometry> {

    /**
     * Uses the unproject functionality of the renderer.
     *
     * @param winX            Window x position.
     * @param winY            Window y position.
     * @param winZ            Window z position (0 = near plane, 1 = far plane)
     * @param modelViewMatrix Model view matrix.
     * @param pos             Result, position in world coordinates.
     */
    void unproject(float winX, float winY, float winZ, float[] modelViewMatrix, float[] pos);

    /**
     * Projects a model view point to screen coordinates.
     *
     * @param objX            Model view x position.
     * @param objY            Model view y position.
     * @param objZ            Model view z position.
     * @param modelViewMatrix Model view matrix.
     * @param winPos          Result, projected position in screen coordinates.
     */
    void project(float objX, float objY, float objZ, float[] modelViewMatrix, float[] winPos);
}
