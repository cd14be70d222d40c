package com.evdenor.corelibrary.scene.element;

/**
 * Receives notifications about state changes of the button.
 */
public interface ButtonListener
{
    /**
     * Is called on a change of the button state.
     * @param button Button with changed state.
     */
    void onButtonChanged(ButtonState button);
}
