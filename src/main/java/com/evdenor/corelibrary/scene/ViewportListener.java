package com.evdenor.corelibrary.scene;

/**
 * GL view port listener interface.
 *
 * Any class that needs to be notified about GL viewport changes have to implement this interface.
 */
public interface ViewportListener {

    /**
     * Called whenever the viewport in GL changes.
     *
     * @param viewportSettings GL viewport settings.
     * @param projectionChange {@code true} if this view port change is projection change,
     *                         {@code false} if it is only view change.
     */
    void onViewportChanged(ProjectionSettings viewportSettings, boolean projectionChange);
}
