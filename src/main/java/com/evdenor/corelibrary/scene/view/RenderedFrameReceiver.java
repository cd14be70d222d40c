package com.evdenor.corelibrary.scene.view;

/**
 * Receives frames that the scene view reads back from its capture buffer.
 */
public interface RenderedFrameReceiver {

    /**
     * Asked on the OpenGL thread after every drawn frame.
     *
     * @return True, if the frame should be rendered into the capture buffer and handed on.
     */
    boolean wantsFrame();

    /**
     * Called on the OpenGL thread with the pixels of a frame that {@link #wantsFrame()} asked for.
     *
     * @param frame Rendered frame.
     */
    void onFrameRendered(RenderedFrame frame);
}
