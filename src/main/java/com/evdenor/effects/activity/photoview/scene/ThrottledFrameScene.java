package com.evdenor.effects.activity.photoview.scene;

import android.os.SystemClock;

import com.evdenor.corelibrary.scene.TransformableNode;
import com.evdenor.corelibrary.scene.mesh.VertexSource;
import com.evdenor.corelibrary.scene.render.FrameBufferSource;
import com.evdenor.corelibrary.scene.render.Renderable;
import com.evdenor.corelibrary.j.EventCounter;
import com.evdenor.jellify.jelly.render.JellySurface;
import com.evdenor.jellify.jelly.render.JellySurfaceImpl;

/**
 * Visual model for renderable objects representing photo view scene.
 * Implements the renderable interface and can therefore be directly included in OpenGL renderer to be drawn.
 */
public class ThrottledFrameScene
        extends TransformableNode<VertexSource, Renderable<VertexSource>>
        implements PhotoViewScene
{
    /**
     * Jelly rendered object.
     */
    private final JellySurfaceImpl jellySurface;

    /**
     * UI manager.
     */
    private final PhotoViewUiModel uiManager;

    /**
     * Counts and displays app FPS count.
     */
    private final EventCounter fpsCounter;

    /**
     * Time of last update step.
     */
    private long lastFrameTimeMs = -1;

    /**
     * Fixed update step in milliseconds.
     */
    private static long frameIntervalMs = 33;

    /**
     * Whether update steps are paused.
     */
    private boolean paused = true;

    /**
     * When set, the scene is also rendered into frame buffers of layer 2; otherwise only directly onto the surface.
     */
    private boolean layerFlag;

    public ThrottledFrameScene(
            JellySurfaceImpl jellySurface,
            PhotoViewUiModel uiManager,
            EventCounter fpsCounter
    ) {
        super();

        if (jellySurface == null) {
            throw new IllegalArgumentException("jellyPhotoSurface cannot be null.");
        }

        if (uiManager == null) {
            throw new IllegalArgumentException("uiManager cannot be null.");
        }

        if (fpsCounter == null) {
            throw new IllegalArgumentException("fpsCounter cannot be null.");
        }

        this.fpsCounter = fpsCounter;

        this.jellySurface = jellySurface;
        // The jelly surface is added before the UI model, so it comes first among the children.
        children.add(this.jellySurface);
        this.uiManager = uiManager;
        children.add(this.uiManager);
    }

    /**
     * Returns UI wrapper for the scene.
     */
    @Override
    public PhotoViewUi getUi() {
        return this.uiManager;
    }

    /**
     * Draws the scene and reports a frame to the FPS counter if it is running.
     *
     * @param pvm The matrix that should be used to translate model coordinates to normalized device coordinates.
     * @param frameBuffer frame buffer being drawn with the render, or null if render is directly drawn on a surface.
     */
    @Override
    public void draw(float[] pvm, FrameBufferSource frameBuffer) {
        // Children are drawn first. The FPS counter then gets one report per draw call, and none
        // while it is not running.
        super.draw(pvm, frameBuffer);

        // Count the FPS of the base scene.
        if (this.fpsCounter.isRunning()) {
            this.fpsCounter.report();
        }
    }

    /**
     * Informs clients whether the component should be rendered into the given target.
     *
     * @param frameBuffer frame buffer being drawn with the render, or null if render is directly drawn on a surface.
     * @return True if the component is rendered, false otherwise.
     */
    @Override
    public boolean isRenderable(FrameBufferSource frameBuffer) {
        // With layerFlag set, the scene renders to the surface and to layer-2 frame buffers. With
        // it clear, it renders to the surface only.
        if (layerFlag) {
            if (frameBuffer != null) {
                return frameBuffer.getTextureUnit() == 2;
            } else {
                return true;
            }
        }

        return frameBuffer == null;
    }

    @Override
    public void setInteractive(boolean isInteractive) {
        // Interactive mode is what allows rendering into layer-2 frame buffers.
        layerFlag = isInteractive;
    }

    /**
     * Returns the jelly surface.
     */
    @Override
    public JellySurface getModel() {
        return this.jellySurface;
    }

    /**
     * Pauses update steps; subsequent calls to {@link #release()} do nothing.
     */
    @Override
    public void start() {
        this.paused = true;
    }

    /**
     * Resumes update steps performed by {@link #release()}.
     */
    @Override
    public void stop() {
        this.paused = false;
    }

    /**
     * Advances the UI and the jelly by one step once at least one whole step interval has elapsed.
     */
    @Override
    public void release() {
        // While paused, lastFrameTimeMs is left unchanged, so the first call after resuming counts
        // the whole pause as elapsed.
        if (this.paused) {
            return;
        }

        // uptimeMillis does not count time spent in deep sleep.
        long currentTimeMs = SystemClock.uptimeMillis();
        // The first call only seeds the clock: the delta is 0 and no step runs.
        if (lastFrameTimeMs < 0) {
            lastFrameTimeMs = currentTimeMs;
        }

        long deltaMs = currentTimeMs - lastFrameTimeMs;
        // Guard against leaps back in time.
        if (deltaMs < 0) {
            deltaMs = 0;
        }

        // At most one step runs per call; extra whole intervals are dropped, not replayed. For
        // example, a delta of 70 with a 33 ms interval gives one update and moves lastFrameTimeMs
        // on by 66, keeping the 4 ms remainder toward the next step.
        if (deltaMs >= frameIntervalMs) {
            // The UI always gets the fixed 33 ms step, never the real elapsed time.
            uiManager.onLongPress(frameIntervalMs);
            jellySurface.draw();

            // Whole elapsed step intervals.
            long frameRatio = deltaMs - (deltaMs % frameIntervalMs);

            // Set next last frame time accordingly.
            lastFrameTimeMs += frameRatio;
        }
    }
}
