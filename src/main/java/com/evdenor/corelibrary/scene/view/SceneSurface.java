package com.evdenor.corelibrary.scene.view;

import android.view.View;

import com.evdenor.corelibrary.common.InitializationListener;
import com.evdenor.corelibrary.scene.SceneNode;
import com.evdenor.corelibrary.scene.ViewportListener;
import com.evdenor.corelibrary.scene.render.FrameBufferSource;

/**
 * View that renders a scene with OpenGL.
 */
public interface SceneSurface {

    /**
     * Forwarded from the activity's lifecycle.
     */
    void onResume();
    void onPause();

    /**
     * Asks for a frame to be drawn.
     */
    void requestRender();

    /**
     * Runs the task on the OpenGL thread.
     */
    void queueEvent(Runnable task);

    void setOnTouchListener(View.OnTouchListener listener);

    /**
     * The listener is told on the OpenGL thread when the surface is created, before the scene's
     * graphics are prepared.
     */
    void setInitializationListener(InitializationListener<SceneSurface> listener);

    /**
     * The listener is told on the OpenGL thread when the view's size gives new projection settings.
     */
    void setProjectionParametersChangeListener(ViewportListener listener);

    /**
     * @param receiver Receiver of captured frames, or null to capture none.
     */
    void setRenderedFrameReceiver(RenderedFrameReceiver receiver);

    /**
     * Starts rendering the scene. Call once, before the view is shown.
     *
     * @param scene       Scene to draw; its monitor guards every use on the OpenGL thread.
     * @param clearColor  RGBA clear color.
     * @param perspective True, if the scene is seen through a perspective projection.
     * @param stencil     True, if a stencil buffer is used.
     * @param depth       True, if a depth buffer is used.
     * @param nearPlane   Near clipping plane.
     * @param farPlane    Far clipping plane.
     */
    void prepareRendering(SceneNode scene, float[] clearColor, boolean perspective, boolean stencil,
                          boolean depth, float nearPlane, float farPlane);

    /**
     * Same as above, with a frame buffer into which frames are captured for the
     * {@link RenderedFrameReceiver}.
     */
    void prepareRendering(SceneNode scene, float[] clearColor, boolean perspective, boolean stencil,
                          boolean depth, float nearPlane, float farPlane,
                          FrameBufferSource captureBuffer);
}
