/*
 * Converts between rotation degrees, EXIF orientation codes and bitmap transforms. toOrientation
 * maps a right-angle rotation and a mirror flag to an EXIF code. applyOrientation, isMirrored and
 * getRotationDegrees each read TAG_ORIENTATION from the given ExifInterface, treating a missing
 * tag as ORIENTATION_UNDEFINED. The only state is the logger passed to the constructor.
 */
package com.evdenor.corelibrary.data;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.evdenor.corelibrary.logging.Logger;
import com.evdenor.corelibrary.utils.Preconditions;

/**
 * Exif processor for Android versions newer than or equal to 5 (Eclair) and lower than 8 (Froyo).
 */
class ExifProcessorEclair extends BaseExifProcessor {
    /**
     * Logger that should be used for logging.
     */
    private final Logger logger;

    /**
     * Creates a new <code>ExifProcessorEclair</code>.
     *
     * @param logger Logger that should be used for logging.
     */
    public ExifProcessorEclair(final Logger logger) {
        // A null logger is rejected before the field is set, so the field is always non-null once
        // construction succeeds.
        if (logger == null) {
            throw new IllegalArgumentException("logger cannot be null.");
        }

        this.logger = logger;
    }

    @Override
    public int toOrientation(final int degrees, final boolean mirror) {
        // Only the four right-angle values are accepted; values such as -90 or 360 throw here
        // rather than being normalized.
        if (degrees != 0 && degrees != 90 && degrees != 180 && degrees != 270) {
            throw new IllegalArgumentException("rotation is not valid.");
        }

        switch (degrees) {
            case 0:
                // Each case picks the plain or the mirrored code. For example, toOrientation(90,
                // false) returns ORIENTATION_ROTATE_270 and toOrientation(90, true) returns
                // ORIENTATION_TRANSVERSE.
                return mirror ? ExifInterface.ORIENTATION_FLIP_VERTICAL : ExifInterface.ORIENTATION_NORMAL;
            case 90:
                return mirror ? ExifInterface.ORIENTATION_TRANSVERSE : ExifInterface.ORIENTATION_ROTATE_270;
            case 180:
                return mirror ? ExifInterface.ORIENTATION_FLIP_HORIZONTAL : ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return mirror ? ExifInterface.ORIENTATION_TRANSPOSE : ExifInterface.ORIENTATION_ROTATE_90;
            default:
                return ExifInterface.ORIENTATION_UNDEFINED;
        }
    }

    @Override
    public Bitmap applyOrientation(final Bitmap bitmap, final ExifInterface exif) {
        Preconditions.checkNotNull(bitmap, "bitmap");
        Preconditions.checkNotNull(exif, "exif");

        // An image without an orientation tag reads as UNDEFINED; like NORMAL, it falls to the
        // default branch and the same Bitmap object is returned.
        final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        final Matrix rotationMatrix = new Matrix();

        // setRotate replaces the whole matrix, and postScale(-1, 1) then mirrors horizontally
        // after the rotation. For example, TRANSPOSE becomes a 90-degree rotation followed by a
        // horizontal flip, and ROTATE_270 uses -90, which is the same as 270.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotationMatrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotationMatrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotationMatrix.setRotate(-90);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                rotationMatrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                rotationMatrix.setRotate(180);
                rotationMatrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                rotationMatrix.setRotate(90);
                rotationMatrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                rotationMatrix.setRotate(-90);
                rotationMatrix.postScale(-1, 1);
                break;
            default:
                return bitmap; // Unmodified image.
        }

        // Image needs to be transformed.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotationMatrix, true);
    }

    /**
     * The four flip and transpose codes count as mirrored. Any value outside the eight defined
     * codes and UNDEFINED throws, so a corrupt tag surfaces as IllegalArgumentException rather
     * than as false.
     */
    @Override
    public boolean isMirrored(final ExifInterface exif) {
        if (exif == null) {
            throw new IllegalArgumentException("exifData cannot be null.");
        }

        final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_ROTATE_270:
                return false;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
            case ExifInterface.ORIENTATION_TRANSPOSE:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return true;
            default:
                throw new IllegalArgumentException("EXIF data orientation '" + orientation + "' is not valid.");
        }
    }

    /**
     * Returns only the rotation part of the orientation and pairs each mirrored code with a
     * rotation: FLIP_HORIZONTAL gives 0, FLIP_VERTICAL 180, TRANSPOSE 90 and TRANSVERSE 270.
     * Unknown values throw in the same way as isMirrored.
     */
    @Override
    public int getRotationDegrees(final ExifInterface exif) {
        if (exif == null) {
            throw new IllegalArgumentException("exifData cannot be null.");
        }

        final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                return 0;
            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_TRANSPOSE:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_270:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return 270;
            default:
                throw new IllegalArgumentException("EXIF data orientation '" + orientation + "' is not valid.");
        }
    }
}
