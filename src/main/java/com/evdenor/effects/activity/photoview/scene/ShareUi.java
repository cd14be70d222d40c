/*
 * Gesture handler exposing the share item count and whether the item at an index is visible.
 */
package com.evdenor.effects.activity.photoview.scene;

import com.evdenor.corelibrary.scene.element.GestureHandler;

public interface ShareUi extends GestureHandler {

    int getItemCount();

    boolean isItemVisible(int itemIndex);

}
