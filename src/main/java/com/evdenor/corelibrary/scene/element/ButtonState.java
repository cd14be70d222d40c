package com.evdenor.corelibrary.scene.element;

/**
 * Represents a button with a state and an index of its displayed geometry.
 */
public interface ButtonState extends Sized
{
    /**
     * @return State of the button.
     */
    int getState();

    /**
     * @return True, when the button is enabled.
     */
    boolean isEnabled();

    /**
     * @return Index of the geometry displayed for button.
     */
    int getIndex();
}
