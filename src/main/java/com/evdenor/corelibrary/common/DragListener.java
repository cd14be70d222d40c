package com.evdenor.corelibrary.common;

import com.evdenor.corelibrary.scene.element.Sized;

/**
 * Listener notified about dragging an element by specific deltaX and deltaY units.
 */
public interface DragListener {
    /**
     * Called during drag operation.
     * @param draggedElement Dragged element.
     * @param deltaX X dragging distance.
     * @param deltaY Y dragging distance.
     */
    void onDrag(Sized draggedElement,
                float deltaX,
                float deltaY);
}
