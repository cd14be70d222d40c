package com.evdenor.corelibrary.utils;

/**
 * Transforms image coordinates according to the rotation and mirroring of the image.
 */
public class CoordinateTransformer {

    /**
     * Transforms 2D point coordinates (coords2D) of the original image to the coordinates in the image rotated
     * clockwise by "rotation" degrees and optionally mirrored horizontally. The result is written back to coords2D.
     *
     * @param coords2D Original 2D point coordinates. Cannot be null. First element contains point X coordinate, second is Y coordinate.
     *                 Cannot be outside of image bounds when validateBounds is set to true.
     * @param originalWidth Original image width. Must be > 0.
     * @param originalHeight Original image height. Must be > 0.
     * @param rotation Clockwise angle rotation of the image. Must be one of {0, 90, 180, 270}.
     * @param mirrored If set to true, the rotated image is mirrored horizontally.
     * @param validateBounds If set to true, exception is thrown when coords2D contain value outside image width or height.
     */
    public static void transformPoint(int[] coords2D,
                                      int originalWidth,
                                      int originalHeight,
                                      int rotation,
                                      boolean mirrored,
                                      boolean validateBounds) {
        Preconditions.checkNotNull(coords2D, "coords2D");
        if (coords2D.length < 2)
            throw new IllegalArgumentException("coords2D has to contain at least 2 elements.");
        if (originalWidth < 1 || originalHeight < 1)
            throw new IllegalArgumentException("original width & height have to be > 0.");
        // Angles are not normalized, so 360 and negative values are rejected.
        if (rotation >= 360 || rotation < 0 || (rotation % 90) != 0)
            throw new IllegalArgumentException("rotation value has to be one of {0, 90, 180, 270}.");
        // Without validation, out-of-range input goes through the same formulas and can produce
        // negative coordinates.
        if (validateBounds) {
            if (coords2D[0] < 0 || coords2D[0] >= originalWidth)
                throw new IllegalArgumentException("coords2D x coordinate does not fit in width.");
            if (coords2D[1] < 0 || coords2D[1] >= originalHeight)
                throw new IllegalArgumentException("coords2D y coordinate does not fit in height.");
        }

        // Both inputs are copied first because some cases overwrite coords2D[0] before the other
        // coordinate is computed.
        int X = coords2D[0];
        int Y = coords2D[1];

        // For 90 and 270 the rotated image is originalHeight wide, so horizontal flips in those
        // cases use originalHeight.
        switch (rotation) {
            case 0:
                if (mirrored)
                    coords2D[0] = originalWidth - X - 1;
                break;
            // Clockwise 90 maps (x, y) to (height-1-y, x); in a 4x3 image (0,0) becomes (2,0).
            case 90:
                // Flipping height-1-y within the rotated width originalHeight leaves y.
                if (mirrored) {
                    coords2D[0] = Y;
                    coords2D[1] = X;
                } else {
                    coords2D[0] = originalHeight - Y - 1;
                    coords2D[1] = X;
                }
                break;
            // Rotating 180 flips both axes; mirroring flips x back, so only y changes.
            case 180:
                if (mirrored) {
                    coords2D[1] = originalHeight - Y - 1;
                } else {
                    coords2D[0] = originalWidth - X - 1;
                    coords2D[1] = originalHeight - Y -1;
                }
                break;
            // Clockwise 270 maps (x, y) to (y, width-1-x); mirroring flips x within the rotated
            // width originalHeight.
            case 270:
                if (mirrored) {
                    coords2D[0] = originalHeight - Y - 1;
                    coords2D[1] = originalWidth - X - 1;
                } else {
                    coords2D[0] = Y;
                    coords2D[1] = originalWidth - X - 1;
                }
                break;
        }
    }

    /**
     * Transforms rectangular coordinates (coordsRect) of the original image to the coordinates in the image rotated
     * clockwise by "rotation" degrees and optionally mirrored horizontally. The result is written back to coordsRect.
     *
     * @param coordsRect Original rectangular coordinates. Cannot be null. Has to contain at least 4 elements. First element contains left edge, second
     *                   right edge, third top edge and fourth bottom edge. All edges must be inside image bounds, when validateBounds set to true.
     * @param originalWidth Original image width. Must be > 0.
     * @param originalHeight Original image height. Must be > 0.
     * @param rotation Clockwise angle rotation of the image. Must be one of {0, 90, 180, 270}.
     * @param mirrored If set to true, the rotated image is mirrored horizontally.
     * @param validateBounds If set to true, exception is thrown when coordsRect contain value outside image width or height.
     */
    public static void transformRect(int[] coordsRect, int originalWidth, int originalHeight, int rotation, boolean mirrored, boolean validateBounds) {
        Preconditions.checkNotNull(coordsRect, "coordsRect");
        if (coordsRect.length < 4)
            throw new IllegalArgumentException("coordsRect has to contain at least 4 elements.");

        // The first two elements of coordsRect hold the point being transformed.
        final int right = coordsRect[1];
        // right is saved before slot 1 is overwritten with top. transformPoint writes only the
        // first two slots, so top and bottom stay readable.
        coordsRect[1] = coordsRect[2];
        transformPoint(coordsRect, originalWidth, originalHeight, rotation, mirrored, validateBounds);
        final int newX1 = coordsRect[0];
        final int newY1 = coordsRect[1];

        // The second corner is (right, bottom).
        coordsRect[0] = right;
        coordsRect[1] = coordsRect[3];
        transformPoint(coordsRect, originalWidth, originalHeight, rotation, mirrored, validateBounds);
        final int newX2 = coordsRect[0];
        final int newY2 = coordsRect[1];

        // Rotation and mirroring can reverse which corner is smaller, so both axes are re-sorted.
        // At 180 in a 4x3 image, corners (0,0) and (1,2) become (3,2) and (2,0), giving x 2..3 and
        // y 0..2.
        coordsRect[0] = Math.min(newX1, newX2);
        coordsRect[1] = Math.max(newX1, newX2);
        coordsRect[2] = Math.min(newY1, newY2);
        coordsRect[3] = Math.max(newY1, newY2);
    }
}
