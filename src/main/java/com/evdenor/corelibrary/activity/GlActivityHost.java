package com.evdenor.corelibrary.activity;

import com.evdenor.corelibrary.scene.view.SceneSurface;

/**
 * Defines activity that hosts {@link GlScenePresenter} implementation.
 */
public interface GlActivityHost extends ActivityHost {
    /** @return GL scene view to use for rendering in activity. */
    SceneSurface getGlView();
}
