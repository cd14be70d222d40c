package com.evdenor.corelibrary.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Class with methods for transformation of Android Bitmap instances.<br/>
 * Transformations include:
 * <ul>
 * <li>Rotation, which is always performed in 90 degree increments</li>
 * <li>Mirroring</li>
 * <li>Scaling</li>
 * <li>Cropping, which crops a rectangular area of a bitmap</li>
 * </ul>
 */
public class BitmapTransformer {

    /**
     * Creates a cropped, rotated, scaled and optionally mirrored bitmap based on source bitmap. Rotation and scale values
     * are applied in this order to the cropped region of the source bitmap to create destination bitmap.
     * @param source Bitmap to transform. Cannot be null.
     * @param sourceRotation Rotation to be applied to the source bitmap before scaling and mirroring. Must be one of [0, 90, 180, 270].
     * @param mirrored If set to true, the bitmap will be mirrored horizontally.
     * @param scale Scaling to be applied after rotation. Must be positive.
     * @param scaledCroppingRegion Region of the source bitmap to crop. Must contain four elements. First element contains
     *                             left edge, second right edge, third top edge and fourth bottom edge, all inclusive.
     * @return Returns new bitmap.
     */
    public static Bitmap createTransformedBitmap(final Bitmap source, int sourceRotation, boolean mirrored, float scale, int[] scaledCroppingRegion) {
        // Only 0, 90, 180 and 270 pass; 360, 450 and -90 are rejected even though they are
        // multiples of 90.
        if (sourceRotation >= 360 || sourceRotation < 0 || (sourceRotation % 90) != 0)
            throw new IllegalArgumentException("sourceRotation value has to be one of {0, 90, 180, 270}.");
        Preconditions.checkNotNull(source, "source");
        // Zero and negative scales are rejected; mirroring comes from negating the x scale below,
        // not from the caller.
        if (scale <= 0.0f)
            throw new IllegalArgumentException("ratio value has to be positive.");

        Matrix transformationMatrix = new Matrix();
        // setRotate resets the matrix and postScale appends to it, so rotation is applied first
        // and scaling second.
        transformationMatrix.setRotate(sourceRotation);
        // The negative x scale comes after rotation, so the rotated image is flipped horizontally.
        if (mirrored)
            transformationMatrix.postScale(-scale, scale);
        else
            transformationMatrix.postScale(scale, scale);

        // The crop is taken from the source before the matrix applies. Edges are inclusive: left
        // 10 and right 19 give width 10. Fewer than four elements throw
        // ArrayIndexOutOfBoundsException.
        return Bitmap.createBitmap(
                source,
                scaledCroppingRegion[0],
                scaledCroppingRegion[2],
                scaledCroppingRegion[1] - scaledCroppingRegion[0] + 1,
                scaledCroppingRegion[3] - scaledCroppingRegion[2] + 1,
                transformationMatrix,
                true);
    }

    /**
     * Calculates the pixel region of the bitmap with given width and height which covers the given relative
     * bitmap region. The resulting region is at least two pixels wide and two pixels high.
     *
     * @param bitmapWidth Width of the bitmap.
     * @param bitmapHeight Height of the bitmap.
     * @param relativeBitmapRegion Relative bitmap region to be cropped. Cannot be null. Must contain at least four elements.
     *                             First element contains left edge, second right edge, third top edge and fourth bottom edge.
     *                             All values are relative to bitmap sizes.
     * @param outputCropRegion Array where crop region will be written. First element will contain left edge, second right edge,
     *                         third top edge and fourth bottom edge. All values are inclusive pixel coordinates.
     */
    public static void calculateBitmapRegion(final int bitmapWidth, final int bitmapHeight, final float[] relativeBitmapRegion, int[] outputCropRegion) {
        Preconditions.checkNotNull(relativeBitmapRegion, "relativeBitmapRegion");
        if (relativeBitmapRegion.length < 4)
            throw new IllegalArgumentException("relativeBitmapRegion lenght needs at least 4 elements.");
        // A one-pixel-wide or one-pixel-high bitmap passes here but ends in IllegalStateException
        // below, since no two-pixel range fits.
        if (bitmapWidth < 1 || bitmapHeight < 1)
            throw new IllegalArgumentException("bitmap cannot be empty.");

        // Relative values map onto 0..width-1; width 101 with relative 0.25 gives pixel 25.
        final int transformedWidth = bitmapWidth - 1;
        // Left and top are floored and right and bottom ceiled, so the pixel range covers the
        // relative range; values outside the bitmap are clamped.
        int left = FloatMath.clampInt(
                (int) Math.floor(relativeBitmapRegion[0] * (float) transformedWidth),
                0,
                transformedWidth);
        int right = FloatMath.clampInt(
                (int) Math.ceil(relativeBitmapRegion[1] * (float) transformedWidth),
                0,
                transformedWidth);

        final int transformedHeight = bitmapHeight - 1;
        int top = FloatMath.clampInt(
                (int) Math.floor(relativeBitmapRegion[2] * (float) transformedHeight),
                0,
                transformedHeight);
        int bottom = FloatMath.clampInt(
                (int) Math.ceil(relativeBitmapRegion[3] * (float) transformedHeight),
                0,
                transformedHeight);

        // Reversed edges collapse onto the left or top edge instead of failing.
        if (right < left)
            right = left;
        if (bottom < top)
            bottom = top;

        // Equal edges are widened to two pixels, preferring to move left or up: 5..5 becomes 4..5,
        // and 0..0 becomes 0..1.
        if (right == left) {
            // Horizontally, crop range needs at least one pixel.
            if (left > 0) {
                left--;
            } else if (right < transformedWidth) {
                right++;
            } else {
                // Reached only when the bitmap is one pixel wide.
                throw new IllegalStateException("Invalid bitmap region.");
            }
        }
        if (top == bottom) {
            // Vertically, crop range needs at least one pixel.
            if (top > 0) {
                top--;
            } else if (bottom < transformedHeight) {
                bottom++;
            } else {
                throw new IllegalStateException("Invalid bitmap region.");
            }
        }

        // Same left, right, top, bottom order that createTransformedBitmap reads; outputCropRegion
        // needs at least four elements.
        outputCropRegion[0] = left;
        outputCropRegion[1] = right;
        outputCropRegion[2] = top;
        outputCropRegion[3] = bottom;
    }
}
