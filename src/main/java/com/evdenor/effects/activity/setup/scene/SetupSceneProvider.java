package com.evdenor.effects.activity.setup.scene;

/**
 * Builds the setup scene.
 */
public interface SetupSceneProvider {
    SetupScene createScene();
}
