package com.evdenor.corelibrary.scene.element;

/**
 * Interface to be implemented by scene nodes, that delegate touch interaction to a gesture handler.
 */
public interface GestureTarget extends GestureHandler
{
    /**
     * Sets specified gesture handler to be used to perform touch interaction.
     * @param gestureHandler Gesture handler to perform touch interaction.
     */
    void setGestureHandler(GestureHandler gestureHandler);
}
