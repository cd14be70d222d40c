package com.evdenor.corelibrary.data;

import android.graphics.Bitmap;

/**
 * Immutable data class which contains bitmap data and their rotation, mirroring
 * and original, source width and height.
 */
public class RotatedBitmap {
    /**
     * recycle() recycles this Bitmap, so anyone else holding the same Bitmap is affected too.
     */
    private final Bitmap bitmap;
    private final int rotation;
    private final boolean mirrored;
    private final int originalWidth;
    private final int originalHeight;

    /**
     * Constructor with specified bitmap, rotation, and mirrored state.
     *
     * @param bitmap Bitmap data, may not be null nor empty.
     * @param rotation Rotation, must be one of {0, 90, 180, 270}.
     * @param mirrored Whether the image is mirrored.
     * @param originalWidth Original bitmap width before rotation, must be larger or equal to real bitmap width.
     * @param originalHeight Original bitmap height before rotation, must be larger or equal to real bitmap height.
     */
    public RotatedBitmap(Bitmap bitmap, int rotation, boolean mirrored,
                         int originalWidth, int originalHeight) {
        // Only 0, 90, 180 and 270 pass. For example, -90 and 360 are rejected rather than
        // normalized, and 45 fails the modulo test.
        if (rotation >= 360 || rotation < 0 || rotation % 90 != 0) {
            throw new IllegalArgumentException("rotation value has to be one of {0, 90, 180, 270}.");
        }
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap cannot be null nor empty.");
        }
        // The original size is compared with the stored bitmap's own width and height, not swapped
        // for rotation. It may be larger but never smaller. A zero-sized bitmap passes here and is
        // rejected later by getRealWidth and getRealHeight.
        if (originalWidth <= 0 || originalWidth < bitmap.getWidth()) {
            throw new IllegalArgumentException("originalWidth is not valid.");
        }
        if (originalHeight <= 0 || originalHeight < bitmap.getHeight()) {
            throw new IllegalArgumentException("originalHeight is not valid.");
        }
        this.bitmap = bitmap;
        this.rotation = rotation;
        this.mirrored = mirrored;
        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;
    }

    /**
     * Whether the image is mirrored.
     *
     * @return Whether the image is mirrored.
     */
    public boolean isMirrored() {
        return mirrored;
    }

    /**
     * Returns rotation.
     *
     * @return Rotation, will be one of { 0, 90, 180, 270 }.
     */
    public int getRotation() {
        return rotation;
    }

    /**
     * Returns bitmap object.
     *
     * @return Bitmap data.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Returns actual bitmap width (size of bitmap).
     * @return Real bitmap width.
     */
    public int getWidth() {
        return bitmap.getWidth();
    }

    /**
     * Returns actual bitmap height (size of bitmap).
     * @return Real bitmap height.
     */
    public int getHeight() {
        return bitmap.getHeight();
    }

    /**
     * Returns original bitmap width before rotation.
     * @return Original bitmap width.
     */
    public int getOriginalWidth() {
        return originalWidth;
    }

    /**
     * Returns original bitmap height before rotation.
     * @return Original bitmap height.
     */
    public int getOriginalHeight() {
        return originalHeight;
    }

    /**
     * Returns real bitmap width, devoid of any rotation.
     * @return Real bitmap width (counted as if rotation was 0) .
     */
    public int getRealWidth() {
        final int width = getWidth();
        final int height = getHeight();
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("Unable to get real width when the image is empty.");
        }
        // For 90 and 270 the stored width and height swap roles. Example: a 400x300 bitmap with
        // rotation 90 gives a real width of 300 and a real height of 400.
        if (rotation == 0) {
            return width;
        } else {
            if (rotation == 180) {
                return width;
            } else {
                return height;
            }
        }
    }

    /**
     * Returns real bitmap height, devoid of any rotation.
     * @return Real bitmap height (counted as if rotation was 0) .
     */
    public int getRealHeight() {
        final int width = getWidth();
        final int height = getHeight();
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("Unable to get real width when the image is empty.");
        }
        // Mirror of getRealWidth: stored height for 0 and 180, stored width for 90 and 270.
        if (rotation == 0) {
            return height;
        } else {
            if (rotation == 180) {
                return height;
            } else {
                return width;
            }
        }
    }

    /**
     * Returns original bitmap width before rotation that has been processed according
     * to rotation value. Basically the returned value should be the same as
     * getRealWidth()  value when rotation is imagined to be 0 degrees.
     * @return Original bitmap width, as displayed by UI.
     */
    public int getDisplayOriginalWidth() {
        final int originalWidth = getOriginalWidth();
        final int originalHeight = getOriginalHeight();
        // Applies the same swap to the original size. Example: an original of 4000x3000 at
        // rotation 270 displays as 3000 wide and 4000 high.
        if (rotation == 0) {
            return originalWidth;
        } else {
            if (rotation == 180) {
                return originalWidth;
            } else {
                return originalHeight;
            }
        }
    }

    /**
     * Returns original bitmap height before rotation that has been processed according
     * to rotation value. Basically the returned value should be the same as
     * getRealHeight()  value when rotation is imagined to be 0 degrees.
     * @return Original bitmap height, as displayed by the UI.
     */
    public int getDisplayOriginalHeight() {
        final int originalWidth = getOriginalWidth();
        final int originalHeight = getOriginalHeight();
        if (rotation == 0) {
            return originalHeight;
        } else {
            if (rotation == 180) {
                return originalHeight;
            } else {
                return originalWidth;
            }
        }
    }

    /**
     * Releases resources. Call when object is thrown out.
     */
    public void recycle() {
        // After this call the size getters read a recycled Bitmap. Call it only once the object is
        // no longer used.
        bitmap.recycle();
    }
}
