package com.evdenor.corelibrary.scene.element;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.evdenor.corelibrary.scene.SceneNode;

/**
 * Implementation needed by interface elements, that can process touch interaction on their own.
 */
public interface GestureHandler extends
    GestureDetector.OnDoubleTapListener,
    ScaleGestureDetector.OnScaleGestureListener,
    SceneNode
{
    /**
     * @param index Index of the button.
     * @return Button with specified index.
     */
    ButtonState getButton(int index);

    /**
     * Sets implementation of button listener to inform about changes of the button state.
     * @param buttonListener Button listener to inform about changes.
     */
    void setButtonListener(ButtonListener buttonListener);

    /**
     * Processes a long press on the element.
     * @return True, if long press was processed by the element.
     */
    boolean onLongPress(long touchCount);

    /**
     * Processes a touch event.
     * @return True, if touch event was processed by the scene node.
     */
    boolean onTouch(MotionEvent motionEvent);

    /**
     * Lays the elements out for the current projection.
     * @param immediate When set to true, the elements turn to the orientation at once.
     */
    void applyLayouts(boolean immediate);

    /**
     * Releases all pressed buttons and ends slider drags.
     * @return True, if anything had been released.
     */
    boolean releaseTouches();
}
