package com.evdenor.corelibrary.scene.render;

import com.evdenor.corelibrary.scene.mesh.GradientGridMesh;

/**
 * Interface for a renderer that provides a width and height property.
 */
public interface SizedRenderable extends Renderable<GradientGridMesh> {

    /**
     * The geometry type of these renderers is fixed to GradientGridMesh.
     */
    int getWidth();
    int getHeight();
}
