package com.evdenor.corelibrary.common;

/**
 * Contains viewport parameters, such as width, height, or rotation.
 */
public class ViewportConfig {
    /** Viewport width in pixels. */
    public int width;
    /** Viewport height in pixels. */
    public int height;
    /** Screen rotation in degrees. */
    public int rotation;
    /** Flag indicating if screen is flipped. */
    public boolean flipped;

    public ViewportConfig() {
        // -1 marks width and height as unset until update is called. Until then getAspectRatio
        // gives -1 / -1 = 1.0.
        width = -1;
        height = -1;
        rotation = 0;
        flipped = false;
    }

    /** @return Viewport aspect ratio. */
    public float getAspectRatio() {
        final float aspectRatio;
        // At 90 or 270 degrees the axes swap. Example: 1080 x 1920 at 90 gives 1920 / 1080 ≈ 1.78.
        // A zero divisor gives Infinity or NaN, not an exception.
        if (rotation == 0 || rotation == 180) {
            aspectRatio = (float)width/(float)height;
        } else {
            aspectRatio = (float)height/(float)width;
        }
        return aspectRatio;
    }

    /** Updates settings with new values. @return True if any value changed. */
    public boolean update(int width, int height, int rotation, boolean flipped) {
        // The change flag is computed before any field is overwritten.
        final boolean settingsChanged =
                this.width != width || this.height != height || this.rotation != rotation || this.flipped != flipped;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.flipped = flipped;
        return settingsChanged;
    }
}
