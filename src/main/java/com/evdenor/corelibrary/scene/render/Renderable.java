package com.evdenor.corelibrary.scene.render;

import com.evdenor.corelibrary.scene.ProjectionSettings;
import com.evdenor.corelibrary.scene.mesh.VertexSource;

/**
 * Interface for renderable objects that provide rendering and resource management.
 */
public interface Renderable<TGeometry extends VertexSource> {

    /**
     * Sets up the renderable before the node and its children are drawn.
     */
    void beginDraw();

    /**
     * Restores the state changed by beginDraw, after the node and its children are drawn.
     */
    void endDraw();

    /**
     * Sets new projection parameters.
     *
     * @param projectionParameters New parameters.
     */
    void setProjection(ProjectionSettings projectionParameters);

    /**
     * Draws given geometry.
     *
     * @param modelMatrix       Model matrix for the geometry.
     * @param geometry Geometry to be drawn.
     */
    void draw(float[] modelMatrix, TGeometry geometry);

    /**
     * Prepares the renderable's resources for drawing.
     */
    void prepare();

    /**
     * Releases the renderable.
     */
    void release();

    /**
     * Returns active projection settings.
     *
     * @return Currently active projection.
     */
    ProjectionSettings getProjection();
}
