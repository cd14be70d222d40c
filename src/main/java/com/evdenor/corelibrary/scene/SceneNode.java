package com.evdenor.corelibrary.scene;

import com.evdenor.corelibrary.scene.mesh.VertexSource;
import com.evdenor.corelibrary.scene.render.FrameBufferSource;
import com.evdenor.corelibrary.scene.render.Renderable;

import java.util.AbstractSet;

/**
 * Represents an interface for a scene element that can be drawn on a frame buffer.
 */
public interface SceneNode {

    /**
     * Releases scene node resources.
     */
    void release();

    /**
     * Sets visibility of the scene node.
     *
     * @param visible {@code true} if scene node is visible, {@code false} otherwise.
     */
    void setVisible(boolean visible);

    /**
     * Draws the scene node onto the frame buffer.
     *
     * @param parentModelMatrix     Model matrix of parent node.
     * @param frameBufferController Frame buffer controller.
     */
    void draw(float[] parentModelMatrix, FrameBufferSource frameBufferController);

    /**
     * Checks if this node is renderable.
     *
     * @param frameBufferController Frame buffer controller.
     * @return {@code true} if this node is renderable, {@code false} otherwise.
     */
    boolean isRenderable(FrameBufferSource frameBufferController);

    /**
     * Gets the node scale.
     *
     * @return Scale.
     */
    float[] getScale();

    /**
     * Checks visibility of the scene node.
     *
     * @return {@code true} if scene node is visible, {@code false} otherwise.
     */
    boolean isVisible();

    /**
     * Gets reference to this node graphics.
     *
     * @return Reference to this node graphics. If this node has no graphics, then a {@code null} is returned.
     */
    Renderable<? extends VertexSource> getGraphics();

    /**
     * Collects all graphics components of this node and its child nodes.
     *
     * @param resultSet Result set containing the collected graphics.
     */
    void collectGraphics(AbstractSet<Renderable<? extends VertexSource>> resultSet);
}
