package com.evdenor.corelibrary.data;

import android.graphics.Bitmap;
import android.media.ExifInterface;

/**
 * Turns EXIF orientation into display transforms. toOrientation takes mirroring separately because
 * EXIF orientation values encode rotation and mirroring together.
 */
public interface ExifHelper {

    /**
     * Returns the rotation of the EXIF orientation, without its mirroring.
     *
     * @param exif EXIF object.
     * @return Rotation value in degrees: 0, 90, 180 or 270.
     */
    int getRotationDegrees(ExifInterface exif);

    /**
     * Tells whether the EXIF orientation of given EXIF object is mirrored.
     *
     * @param exif EXIF object.
     * @return True for the four mirrored orientations, false otherwise.
     */
    boolean isMirrored(ExifInterface exif);

    /**
     * Returns the EXIF orientation for given rotation degrees.
     *
     * @param degrees Rotation in degrees: 0, 90, 180 or 270.
     * @param isMirrored Whether the image is mirrored.
     * @return Orientation value from android.media.ExifInterface class.
     */
    int toOrientation(int degrees, boolean isMirrored);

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
