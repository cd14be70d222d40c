package com.evdenor.corelibrary.scene.element;

import com.evdenor.corelibrary.scene.SceneNode;

/**
 * Represents a scene object, that has set dimensions.
 */
public interface Sized extends SceneNode
{
    int getWidth();
    int getHeight();
    int getLayoutId();
}
