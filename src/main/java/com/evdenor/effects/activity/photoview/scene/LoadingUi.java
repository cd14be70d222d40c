/*
 * Marker gesture handler type for the photo view's loading UI.
 */
package com.evdenor.effects.activity.photoview.scene;

import com.evdenor.corelibrary.scene.element.GestureHandler;

public interface LoadingUi extends GestureHandler {
}
