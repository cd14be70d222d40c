/*
 * Gesture target that gives typed access to the loading, GIF export, jelly, error and share UIs.
 */
package com.evdenor.effects.activity.photoview.scene;

import com.evdenor.corelibrary.scene.element.GestureTarget;

public interface PhotoViewUi extends GestureTarget {

    LoadingUi getLoadingUi();

    GifExportUi getGifExportUi();

    JellyUi getJellyUi();

    ErrorUi getErrorUi();

    ShareUi getShareUi();

}
