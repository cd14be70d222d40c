/*
 * Describes a crop rectangle as inclusive pixel indices, with left strictly below right and top
 * strictly below bottom, plus a landscape flag, a scale degree and an optional rectangular grid of
 * PhotoVertex values. The constructor that takes a reference image checks the rectangle against
 * the image's display dimensions and converts it through applyRotation before storing it. The
 * other two constructors store the indices unchecked, and the grid constructor validates the
 * grid's shape. isValidFor and getRegion check the stored indices against a RotatedBitmap's
 * original dimensions, and getRegion passes them to CoordinateTransformer.transformRect with that
 * bitmap's rotation and mirroring.
 */
package com.evdenor.jellify.photo;

import com.evdenor.corelibrary.data.RotatedBitmap;
import com.evdenor.corelibrary.utils.CoordinateTransformer;
import com.evdenor.corelibrary.utils.Preconditions;

/**
 * Beschreibt den Bildausschnitt (Pixel-Indizes) und optional die Eigenschaften der einzelnen
 * Punkte des gitterförmigen Bild-Meshes.
 *
 */
public class PhotoDescription {
    public final int leftPixelIndex;
    public final int rightPixelIndex;
    public final int topPixelIndex;
    public final int bottomPixelIndex;
    public final boolean hasPhotoVertices;
    public final boolean isLandscape;
    /**
     * scaleDegree and photoVertices can still be assigned after construction, while
     * hasPhotoVertices is fixed at construction; assigning photoVertices later does not change
     * that flag.
     */
    public int scaleDegree;
    public PhotoVertex[][] photoVertices;

    public PhotoDescription(boolean isLandscape, int leftPixelIndex, int rightPixelIndex, int topPixelIndex, int bottomPixelIndex, RotatedBitmap referenceImage) {
        Preconditions.checkNotNull(referenceImage, "referenceImage");
        scaleDegree = 0;

        // Gegebene Bereichsgrenzen mit dem Referenzbild validieren
        int width = referenceImage.getDisplayOriginalWidth();
        int height = referenceImage.getDisplayOriginalHeight();
        // The coordinates are validated as given, against the display dimensions, before any
        // conversion.
        if (!isValidRegion(width, height, leftPixelIndex, rightPixelIndex, topPixelIndex, bottomPixelIndex)) {
            throw new IllegalArgumentException("Unable to construct the PhotoDescription - real crop region definition does not match the reference image.");
        }

        this.isLandscape = isLandscape;

        // Koordinaten gemäß Rotation und Spiegelung des Referenzbildes umrechnen
        int[] photoDescAsCoords = new int[] {leftPixelIndex, rightPixelIndex, topPixelIndex, bottomPixelIndex};
        applyRotation(photoDescAsCoords, width, height, referenceImage.getRotation(), referenceImage.isMirrored());
        this.leftPixelIndex = photoDescAsCoords[0];
        this.rightPixelIndex = photoDescAsCoords[1];
        this.topPixelIndex = photoDescAsCoords[2];
        this.bottomPixelIndex = photoDescAsCoords[3];

        photoVertices = null;
        hasPhotoVertices = false;
    }

    /**
     * Stores the values unchecked and without a vertex grid; the JSON serializer uses it for
     * descriptions saved without a grid.
     */
    public PhotoDescription(boolean isLandscape, int leftPixelIndex, int rightPixelIndex, int topPixelIndex, int bottomPixelIndex, int scaleDegree) {
        this.leftPixelIndex = leftPixelIndex;
        this.rightPixelIndex = rightPixelIndex;
        this.topPixelIndex = topPixelIndex;
        this.bottomPixelIndex = bottomPixelIndex;
        this.isLandscape = isLandscape;
        this.scaleDegree = scaleDegree;
        photoVertices = null;
        hasPhotoVertices = false;
    }

    public PhotoDescription(boolean isLandscape, int leftPixelIndex, int rightPixelIndex, int topPixelIndex, int bottomPixelIndex, PhotoVertex[][] photoVertices, int scaleDegree) {
        this.leftPixelIndex = leftPixelIndex;
        this.rightPixelIndex = rightPixelIndex;
        this.topPixelIndex = topPixelIndex;
        this.bottomPixelIndex = bottomPixelIndex;
        this.isLandscape = isLandscape;
        this.scaleDegree = scaleDegree;

        Preconditions.checkNotNull(photoVertices, "photoVertices");
        if (photoVertices.length < 1) {
            throw new IllegalArgumentException("photoVertices cannot be empty.");
        }
        // Every row must be non-null and as long as the first row; a first row of length 0 is
        // accepted when every other row is empty too.
        int num2ndDim = photoVertices[0].length;

        for (int i = 0; i < photoVertices.length; ++i) {
            if (photoVertices[i] == null) {
                throw new IllegalArgumentException("photoVertices inner array cannot be empty.");
            }
            if (photoVertices[i].length != num2ndDim) {
                throw new IllegalArgumentException("photoVertices inner array length has to be same for each inner array.");
            }
        }

        this.photoVertices = photoVertices;
        hasPhotoVertices = true;
    }

    /**
     * Indices are inclusive, so a width of 100 allows 0 to 99. Right must exceed left and bottom
     * must exceed top, so a zero-size or inverted rectangle fails, as does any rectangle when a
     * dimension is zero.
     */
    public static boolean isValidRegion(int imgWidth, int imgHeight, int leftIndex, int rightIndex, int topIndex,
                                        int bottomIndex) {
        if (leftIndex < 0 || leftIndex >= imgWidth || rightIndex < 0 || rightIndex >= imgWidth || rightIndex <=
                leftIndex) {
            return false;
        }
        if (topIndex < 0 || topIndex >= imgHeight || bottomIndex < 0 || bottomIndex >= imgHeight || bottomIndex <=
                topIndex) {
            return false;
        }
        return true;
    }

    public void getRegion(RotatedBitmap imageData, int[] xyPixels) {
        Preconditions.checkNotNull(imageData, "imageData");
        if (!isValidFor(imageData)) {
            throw new IllegalArgumentException("photo description is not valid according to the provided image data" +
                                                   ".");
        }
        // Indices 0 to 3 of the array receive left, right, top and bottom before transformRect is
        // applied to it.
        if (xyPixels == null || xyPixels.length < 4) {
            throw new IllegalArgumentException("region array cannot be null or have less than 4 elements.");
        }
        int imgRotation = imageData.getRotation();
        boolean imgMirrored = imageData.isMirrored();
        int imgWidth = imageData.getOriginalWidth();
        int imgHeight = imageData.getOriginalHeight();
        xyPixels[0] = leftPixelIndex;
        xyPixels[1] = rightPixelIndex;
        xyPixels[2] = topPixelIndex;
        xyPixels[3] = bottomPixelIndex;
        CoordinateTransformer.transformRect(xyPixels, imgWidth, imgHeight, imgRotation, imgMirrored, true);
    }

    /**
     * Rewrites left, right, top and bottom in indices 0 to 3 for rotations 0, 90, 180 and 270; any
     * other value throws IllegalStateException even though the region has already passed
     * validation. A flip maps index i to size - i - 1 and swaps the two ends, so left stays below
     * right. For example, with width 100, left 10 and right 29 mirrored at rotation 0 become left
     * 70 and right 89. At 90 degrees unmirrored, top 5 and bottom 40 become left 5 and right 40,
     * and with width 100, left 10 and right 29 become top 70 and bottom 89.
     */
    private static void applyRotation(int[] xyPixels, int imgWidth, int imgHeight, int imgRotation, boolean imgMirrored) {
        int leftIndex = xyPixels[0];
        int rightIndex = xyPixels[1];
        int topIndex = xyPixels[2];
        int bottomIndex = xyPixels[3];
        switch (imgRotation) {
            case 0:
                if (imgMirrored) {
                    xyPixels[1] = imgWidth - leftIndex - 1;
                    xyPixels[0] = imgWidth - rightIndex - 1;
                }
                break;
            case 90:
                if (imgMirrored) {
                    xyPixels[1] = bottomIndex;
                    xyPixels[0] = topIndex;
                    xyPixels[3] = rightIndex;
                    xyPixels[2] = leftIndex;
                } else {
                    xyPixels[1] = bottomIndex;
                    xyPixels[0] = topIndex;
                    xyPixels[3] = imgWidth - leftIndex - 1;
                    xyPixels[2] = imgWidth - rightIndex - 1;
                }
                break;
            case 180:
                if (imgMirrored) {
                    xyPixels[3] = imgHeight - topIndex - 1;
                    xyPixels[2] = imgHeight - bottomIndex - 1;
                } else {
                    xyPixels[1] = imgWidth - leftIndex - 1;
                    xyPixels[0] = imgWidth - rightIndex - 1;
                    xyPixels[3] = imgHeight - topIndex - 1;
                    xyPixels[2] = imgHeight - bottomIndex - 1;
                }
                break;
            case 270:
                if (imgMirrored) {
                    xyPixels[1] = imgHeight - topIndex - 1;
                    xyPixels[0] = imgHeight - bottomIndex - 1;
                    xyPixels[3] = imgWidth - leftIndex - 1;
                    xyPixels[2] = imgWidth - rightIndex - 1;
                } else {
                    xyPixels[1] = imgHeight - topIndex - 1;
                    xyPixels[0] = imgHeight - bottomIndex - 1;
                    xyPixels[3] = rightIndex;
                    xyPixels[2] = leftIndex;
                }
                break;
            default:
                throw new IllegalStateException("image data has invalid rotation.");
        }
    }

    /**
     * Checks the stored indices against the bitmap's original dimensions, not its display
     * dimensions.
     */
    public boolean isValidFor(RotatedBitmap imageData) {
        Preconditions.checkNotNull(imageData, "imageData");
        int imgWidth = imageData.getOriginalWidth();
        int imgHeight = imageData.getOriginalHeight();
        return isValidRegion(imgWidth, imgHeight, leftPixelIndex, rightPixelIndex, topPixelIndex, bottomPixelIndex);
    }
}
