package com.evdenor.corelibrary.data;

import android.graphics.Bitmap;
import android.media.ExifInterface;

/**
 * Turns EXIF orientation into display transforms. toDegrees takes mirroring separately because
 * EXIF orientation values encode rotation and mirroring together.
 */
public interface ExifHelper {

    /**
     * Returns EXIF orientation.
     *
     * @param exif EXIF object.
     * @return Orientation value from android.media.ExifInterface class.
     */
    int getOrientation(ExifInterface exif);

    /**
     * Tells whether given EXIF object needs rotation-related transformation (rotation and optionally mirroring) in order to
     * display it properly in the UI.
     *
     * @param exif EXIF object.
     * @return True if transformation is needed, false otherwise.
     */
    boolean needsRotation(ExifInterface exif);

    /**
     * Returns degrees of transformation rotation for given EXIF orientation.
     *
     * @param exifOrientation EXIF orientation.
     * @param isMirrored Whether the EXIF image is mirrored.
     * @return Rotation value in degrees.
     */
    int toDegrees(int exifOrientation, boolean isMirrored);

    /**
     * Rotates given bitmap using given EXIF object to manipulate its orientation in order it could be
     * displayed in correct location.
     *
     * @param bitmap Original bitmap.
     * @param exif EXIF object containing rotation value for given bitmap.
     * @return Altered bitmap.
     */
    Bitmap applyOrientation(Bitmap bitmap, ExifInterface exif);
}
