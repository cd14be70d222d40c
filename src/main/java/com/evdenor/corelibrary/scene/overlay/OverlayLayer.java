package com.evdenor.corelibrary.scene.overlay;

import com.evdenor.corelibrary.scene.SceneNode;

/**
 * A layer with overlay artifacts.
 */
public interface OverlayLayer extends SceneNode {}
