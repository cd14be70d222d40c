/*
 * Implements the VideoEncoder contract without doing any work: each method either does nothing or
 * returns a fixed value. It keeps no state, so calls may come in any order and any number of times
 * with the same outcome.
 */
package com.evdenor.effects.activity.photoview.encoder;

import com.evdenor.corelibrary.activity.ActivityHost;
import com.evdenor.corelibrary.common.Size;
import com.evdenor.corelibrary.scene.view.RenderedFrame;
import com.evdenor.effects.activity.photoview.dialog.PhotoDialogListener;

/**
 * Video encoder for devices that cannot encode video, as NullFrameEncoder is for FrameEncoder. It
 * supports neither sharing nor saving, wants no frame and answers a 0 x 0 frame size.
 */
public class NullVideoEncoder implements VideoEncoder {

    /**
     * Both arguments are ignored, and a new 0 x 0 Size is made on each call.
     */
    @Override
    public Size getFrameSize(final int originalWidth, final int originalHeight) {
        return new Size(0, 0);
    }

    /**
     * Returns 0 on every call, whatever was called before, because startExport records nothing.
     */
    @Override
    public int processFrame() {
        return 0;
    }

    /**
     * All three arguments are dropped, so an export started here never moves on and nothing is
     * ever reported back.
     */
    @Override
    public void startExport(final int totalSteps, final int stepDuration, final int quality) {
    }

    @Override
    public void cancelExport() {
    }

    @Override
    public void resetFrameAttempts() {
    }

    @Override
    public void setActivity(final ActivityHost activity) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /**
     * The listener is not kept, so no dialog callback can ever reach it through this encoder.
     */
    @Override
    public void setListener(final PhotoDialogListener listener) {
    }

    @Override
    public void dismiss() {
    }

    @Override
    public void saveToGallery() {
    }

    @Override
    public boolean supportsSharing() {
        return false;
    }

    @Override
    public boolean supportsSaving() {
        return false;
    }

    @Override
    public boolean wantsFrame() {
        return false;
    }

    @Override
    public void onFrameRendered(final RenderedFrame frame) {
    }
}
