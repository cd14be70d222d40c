package com.evdenor.corelibrary.gif;

import com.evdenor.corelibrary.scene.view.RenderedFrame;

import java.io.File;

/**
 * Provides GIF file creation from individual {@link RenderedFrame} instances.
 */
public interface GifEncoder {

    /**
     * @return True if creation of a GIF file is currently in progress, false otherwise.
     */
    boolean isInProgress();

    /**
     * Adds a frame to the current GIF file.
     *
     * @param frame Frame.
     * @return Returns true if adding was successful, false otherwise.
     */
    boolean addFrame(final RenderedFrame frame);

    /**
     * Starts creation of a GIF file. You have to call this method before you call {@link #addFrame(RenderedFrame)}.
     *
     * @param outputFile      GIF file to write the result to. If it already exists, it is overwritten.
     * @param width           Expected width of the {@link RenderedFrame} images that are passed to {@link #addFrame(RenderedFrame)}
     * @param height          Expected height of the {@link RenderedFrame} images that are passed to {@link #addFrame(RenderedFrame)}
     * @param quality         Quality of the gif (range: {@code <1, 20>}).
     * @param frameDelay      Delay between the individual frames of the gif.
     * @param addWaterMark    true if the water mark should be added to the GIF animation.
     * @param transparentFill true to prefer transparency, false otherwise.
     * @return Returns false if an error occurred, true otherwise.
     * @throws IllegalArgumentException Thrown when an input parameter is invalid. It contains a description of the problem.
     * @throws IllegalStateException    Thrown when creation of a GIF file is already in progress.
     */
    boolean start(final File outputFile, final int width, final int height, final int quality, final int frameDelay, final boolean addWaterMark, final boolean transparentFill);

    /**
     * Finishes creation of a GIF file.
     *
     * @return Returns true if finishing was successful, false otherwise.
     */
    boolean finish();
}
