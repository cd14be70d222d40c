package com.evdenor.effects.activity.photoview.encoder;

import com.evdenor.corelibrary.scene.view.RenderedFrame;

import java.io.File;

/**
 * Encodes frames.
 */
public interface FrameEncoder {

    /**
     * Adds a frame to the GIF.
     *
     * @param frameData frame data.
     * @param delay frame position, used to compute the presentation time.
     * @param isLast whether this is the last frame or not.
     * @return status code:
     * 0 - Success.
     * 1 - The frame was not queued, or the last frame was queued and output is still pending.
     * Other values denote an error condition.
     */
    int addFrame(RenderedFrame frameData, int delay, boolean isLast);

    /**
     * Starts the frame encoding process.
     *
     * @param videoFile video output file
     * @param baseWidth width of the frames to generate.
     * @param baseHeight height of the frames to generate.
     * @param outMinSizePixels maximum number of pixels of the generated video.
     * @param fps frames per second.
     * @param addWatermark whether to add watermark to output, if any is available.
     * @return status code, 0 on success.
     */
    int start(File videoFile, int baseWidth, int baseHeight, int outMinSizePixels, int fps, boolean addWatermark);

    /**
     * Returns whether this device can encode. NullFrameEncoder always answers false.
     * MuxerFrameEncoder answers true only when an encoder named OMX.google.h264.encoder reports
     * AVC capabilities.
     */
    boolean isSupported();

    /**
     * Returns whether a GIF recording is in progress.
     *
     * @return true if recording, false otherwise.
     */
    boolean isInProgress();

    /**
     * Stops recording if in progress, and resets internal variables.
     *
     * @return status code. Non-zero value denotes an error condition:
     * 0 - Success.
     * 1 - Failed to reset.
     */
    int reset();
}
