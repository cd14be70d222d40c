/*
 * Marker gesture handler type for the photo view's GIF export UI.
 */
package com.evdenor.effects.activity.photoview.scene;

import com.evdenor.corelibrary.scene.element.GestureHandler;

public interface GifExportUi extends GestureHandler {
}
