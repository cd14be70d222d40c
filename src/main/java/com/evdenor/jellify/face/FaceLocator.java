package com.evdenor.jellify.face;

import android.graphics.Bitmap;

/**
 * Interface implemented by classes used to detect faces on an image.
 */
public interface FaceLocator {

    /**
     * Detects faces using the underlying detector algorithm on {@code sourceBitmap} transformed according to the given
     * {@code imageOrientation} and {@code flipHorizontal} values.
     *
     * @param sourceBitmap Non-null bitmap to run the detection on.
     * @param imageOrientation Orientation of the image in which the faces should be detected.
     * @param flipHorizontal {@code true} to flip the transformed image before running the detection,
     *                       {@code false} otherwise.
     * @param bitmapRegion Non-null int array that describes the source bitmap region in bitmap coordinates:
     *                     [left, right, top, bottom].
     * @return {@link DetectionResult} describing the detection result.
     */
    DetectionResult detect(
            Bitmap sourceBitmap,
            int imageOrientation,
            boolean flipHorizontal,
            int[] bitmapRegion
    );

    /**
     * Checks if this face detector is available on the current device.
     *
     * @return {@code true} if this face detector is available, {@code false} otherwise.
     */
    boolean isAvailable();
}
