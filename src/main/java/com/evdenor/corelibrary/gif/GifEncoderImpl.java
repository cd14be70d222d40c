/*
 * Runs one lock-guarded GIF writing session at a time. start checks its arguments, opens the
 * output file, sets up a GifFrameEncoder, allocates a width×height pixel buffer and may pick a
 * watermark bitmap. addFrame converts each rendered frame into that buffer through the native
 * bitmap utility, then passes the buffer to the frame encoder. finish releases everything. A
 * non-null pixel buffer marks an open session, so calls must go start, then addFrame any number of
 * times, then finish.
 */
package com.evdenor.corelibrary.gif;

import com.evdenor.corelibrary.data.BitmapArgb;
import com.evdenor.corelibrary.data.BitmapSelector;
import com.evdenor.corelibrary.logging.Logger;
import com.evdenor.corelibrary.scene.view.RenderedFrame;
import com.evdenor.corelibrary.utils.BitmapUtilsNative;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Default {@link GifEncoder} implementation.
 */
class GifEncoderImpl implements GifEncoder {

    static {
        // Runs once when the class is initialized, so the native code that addFrame relies on is
        // loaded before any instance exists.
        BitmapUtilsNative.loadNativeLibrary();
    }

    private final Logger logger;
    private final BitmapSelector waterMarkProvider;
    /**
     * Guards every mutable field below. Public methods call isInProgress and finish while already
     * holding it, which works because Java monitors are reentrant.
     */
    private final Object lock = new Object();
    private int[] pixels;
    private int frameWidth;
    private int frameHeight;
    private BitmapArgb bitmap;
    private GifFrameEncoder lzwEncoder;
    private FileOutputStream outputStream;

    public GifEncoderImpl(
            final Logger logger,
            final BitmapSelector waterMarkProvider) {
        if (logger == null) {
            throw new IllegalArgumentException("logger cannot be null.");
        } else if (waterMarkProvider == null) {
            throw new IllegalArgumentException("waterMarkProvider cannot be null.");
        }
        this.logger = logger;
        this.waterMarkProvider = waterMarkProvider;
    }

    @Override
    public boolean isInProgress() {
        synchronized (lock) {
            return pixels != null;
        }
    }

    @Override
    public boolean addFrame(final RenderedFrame frame) {
        // Checked before the lock, so a null frame throws even when no session is open; a non-null
        // frame with no open session throws IllegalStateException instead.
        if (frame == null) {
            throw new IllegalArgumentException("frameData cannot be null.");
        }
        synchronized (lock) {
            if (!isInProgress()) {
                throw new IllegalStateException("Unable to add frame - GIF creation is not in progress.");
            }
            // The frame's buffer, size and rotation go to the native call together with the
            // session's pixel buffer, target size and watermark (null when none was requested).
            // The pixels reach the frame encoder only if that call succeeds. Either failure is
            // logged and returns false but leaves the session open.
            if ( !BitmapUtilsNative.resize(
                        frame.getBuffer(),
                        frame.getWidth(),
                        frame.getHeight(),
                        frame.getRotation(),
                        pixels,
                        frameWidth,
                        frameHeight,
                        bitmap,
                        true)) {
                logger.verbose("GifCreator", "Unable to add frame - resizing was not successful.");
            } else if (!lzwEncoder.addFrame(pixels, frameWidth, frameHeight)) {
                logger.verbose("GifCreator", "Unable to add frame - adding failed in the processor.");
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean start(
            final File gifFile,
            final int width,
            final int height,
            final int quality,
            final int frameDelay,
            final boolean addWaterMark,
            final boolean preferTransparency) {
        // These checks run before the lock and before any state changes, so an invalid call leaves
        // an open session untouched; quality must be from 1 to 20 inclusive, so both 0 and 21
        // throw.
        if (gifFile == null) {
            throw new IllegalArgumentException("gifFile cannot be null.");
        } else if (width <= 0) {
            throw new IllegalArgumentException("width cannot be <= 0.");
        } else if (height <= 0) {
            throw new IllegalArgumentException("height cannot be <= 0.");
        } else if (quality <= 0 || quality > 20) {
            throw new IllegalArgumentException("quality has to be from the interval <1, 20>.");
        } else if (frameDelay <= 0) {
            throw new IllegalArgumentException("frameDelay cannot be <= 0.");
        }
        synchronized (lock) {
            if (isInProgress()) {
                throw new IllegalStateException("Unable to initialize - GIF creation is already in progress.");
            }
            try {
                // The file is opened first, so an unwritable path returns false with no session
                // started, because pixels is still null.
                outputStream = new FileOutputStream(gifFile);
            } catch (final FileNotFoundException e) {
                logger.verbose("GifCreator", "Unable to initialize - unable to open the file '" + gifFile.getAbsolutePath() + "' for writing.", e);
                return false;
            }
            lzwEncoder = new GifFrameEncoder();
            lzwEncoder.setDelay(frameDelay);
            lzwEncoder.setRepeat(0);
            lzwEncoder.setQuality(quality);
            // Assigned before the encoder starts so that, if starting fails, the finish call below
            // sees an open session and closes the stream.
            pixels = new int[width * height];
            frameWidth = width;
            frameHeight = height;
            if (addWaterMark) {
                bitmap = waterMarkProvider.pickBitmap(width, height, !preferTransparency);
            } else {
                bitmap = null;
            }
            if (!lzwEncoder.start(outputStream)) {
                logger.verbose("GifCreator", "Unable to initialize - unable to start the GIF writing.");
                // Reuses finish to drop the buffers and encoder and close the stream; its result
                // is ignored because start already reports failure.
                finish();
                return false;
            }
            return true;
        }
    }

    @Override
    public boolean finish() {
        boolean retValue = true;
        synchronized (lock) {
            // With no open session this does nothing and returns true.
            if (isInProgress()) {
                frameWidth = 0;
                frameHeight = 0;

                bitmap = null;
                pixels = null;

                if (lzwEncoder != null) {
                    if (!lzwEncoder.finish()) {
                        retValue = false;
                        logger.verbose("GifCreator", "Unable to finish - error while finishing in the encoder.");
                    }
                    lzwEncoder = null;
                }
                // The stream is closed even if the encoder failed to finish. Either failure makes
                // the result false, but both fields are still cleared, so a new start can follow.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (final IOException e) {
                        logger.verbose("GifCreator", "Unable to finish - error while closing the file stream.");
                        retValue = false;
                    }
                    outputStream = null;
                }
            }
        }
        return retValue;
    }
}
