/*
 * FrameEncoder that does no work. start and addFrame always return 9, it reports itself
 * unsupported and never in progress, and reset returns 1, the code documented as a failed reset.
 */
package com.evdenor.effects.activity.photoview.encoder;

import com.evdenor.corelibrary.scene.view.RenderedFrame;

import java.io.File;

public class NullFrameEncoder implements FrameEncoder {

    @Override
    public int addFrame(final RenderedFrame frameData, final int delay,
            final boolean isLast) {
        return 9;
    }

    @Override
    public int start(final File videoFile, final int baseWidth, final int baseHeight,
            final int outMinSizePixels, final int fps, final boolean withWatermark) {
        return 9;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public boolean isInProgress() {
        return false;
    }

    @Override
    public int reset() {
        return 1;
    }
}
