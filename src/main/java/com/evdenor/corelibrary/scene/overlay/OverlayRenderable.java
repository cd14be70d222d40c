package com.evdenor.corelibrary.scene.overlay;

import com.evdenor.corelibrary.scene.mesh.VertexSource;
import com.evdenor.corelibrary.scene.render.PerspectiveRenderable;

/**
 * A renderable artifact in overlay layer.
 */
public interface OverlayRenderable extends PerspectiveRenderable<VertexSource> {}
