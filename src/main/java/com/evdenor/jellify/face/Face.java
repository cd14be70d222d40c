package com.evdenor.jellify.face;

import com.evdenor.corelibrary.common.Ellipse;
import com.evdenor.corelibrary.utils.Preconditions;

/**
 * Describes a face detected on an image.
 */
public class Face {

    /**
     * Left coordinate of the smallest bounding box containing the whole head, face and nose.
     */
    public final float left;

    /**
     * Top coordinate of the smallest bounding box containing the whole head, face and nose.
     */
    public final float top;

    /**
     * Width of the smallest bounding box containing the whole head, face and nose.
     */
    public final float width;

    /**
     * Height of the smallest bounding box containing the whole head, face and nose.
     */
    public final float height;

    /**
     * Ellipse describing the region of the face to morph.
     */
    public final Ellipse faceEllipse;

    /**
     * Ellipse describing the region of the nose on the face to morph.
     */
    public final Ellipse noseEllipse;

    /**
     * Ellipse describing the region of the head to morph.
     */
    public final Ellipse headEllipse;

    /**
     * Creates a new {@code Face} instance.
     *
     * @param left left coordinate of the smallest bounding box containing the whole head, face and nose.
     * @param top top coordinate of the smallest bounding box containing the whole head, face and nose.
     * @param width width of the smallest bounding box containing the whole head, face and nose. Must be positive.
     * @param height height of the smallest bounding box containing the whole head, face and nose. Must be positive.
     * @param faceEllipse non-null ellipse describing the region of the face to morph.
     * @param noseEllipse ellipse describing the region of the nose on the face to morph. Can be null.
     * @param headEllipse ellipse describing the region of the head to morph. Can be null.
     */
    public Face(float left, float top, float width, float height, Ellipse faceEllipse, Ellipse noseEllipse, Ellipse headEllipse) {
        Preconditions.checkValidFloat(left, "left");
        Preconditions.checkValidFloat(top, "top");
        Preconditions.checkValidFloat(width, "width");
        Preconditions.checkValidFloat(height, "height");
        // Zero or negative sizes throw, so every Face has a non-empty bounding box. The
        // normalizing constructor relies on this.
        if (width <= 0.0f) {
            throw new IllegalArgumentException("Face width has to be positive.");
        }
        if (height <= 0.0f) {
            throw new IllegalArgumentException("Face height has to be positive.");
        }
        // Only the face ellipse is required. The nose and head ellipses may be null.
        Preconditions.checkNotNull(faceEllipse, "faceEllipse");

        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.faceEllipse = faceEllipse;
        this.noseEllipse = noseEllipse;
        this.headEllipse = headEllipse;
    }

    /**
     * Creates a {@code Face} instance with all values normalized to values between 0 and 1, describing the same
     * area as the absolute {@code Face} instance.
     *
     * @param absoluteFace non-null absolute {@code Face} instance.
     * @param fullWidth full width of the image on which the face was located.
     * @param fullHeight full height of the image on which the face was located.
     */
    public Face(Face absoluteFace, float fullWidth, float fullHeight) {
        Preconditions.checkValidFloat(fullWidth, "fullWidth");
        Preconditions.checkValidFloat(fullHeight, "fullHeight");
        Preconditions.checkNotNull(absoluteFace, "absoluteFace");
        Preconditions.checkNotNull(absoluteFace.faceEllipse, "absoluteFace.faceEllipse");

        // Sizes of 2 or less are rejected so that maxX and maxY below stay above 1. This keeps the
        // divisors positive and non-zero.
        if (fullWidth <= 2.0f) {
            throw new IllegalArgumentException("fullWidth cannot be <= 2.");
        }
        if (fullHeight <= 2.0f) {
            throw new IllegalArgumentException("fullHeight cannot be <= 2.");
        }

        // Positions are divided by the last pixel index and sizes by the full dimension. On a
        // 101-pixel-wide image, x = 100 maps to 1.0, and a width of 101 also maps to 1.0.
        final float maxX = fullWidth - 1.0f;
        final float maxY = fullHeight - 1.0f;

        //Convert bounding box:
        left = absoluteFace.left / maxX;
        top = absoluteFace.top / maxY;
        width = absoluteFace.width / fullWidth;
        height = absoluteFace.height / fullHeight;

        //Convert ellipses:
        faceEllipse = convertEllipseToRelative(absoluteFace.faceEllipse, fullWidth, fullHeight, maxX, maxY);
        // A null nose or head ellipse stays null in the relative Face.
        noseEllipse = convertEllipseToRelative(absoluteFace.noseEllipse, fullWidth, fullHeight, maxX, maxY);
        headEllipse = convertEllipseToRelative(absoluteFace.headEllipse, fullWidth, fullHeight, maxX, maxY);
    }

    /**
     * Converts the given {@link Ellipse} to a relative {@link Ellipse} describing the same area
     * on an image of size {@code fullWidth} x {@code fullHeight}.
     *
     * @param originalEllipse {@link Ellipse} describing an absolute ellipse in the image. Can be {@code null}.
     * @param fullWidth full width of the image on which the ellipse was located.
     * @param fullHeight full height of the image on which the ellipse was located.
     * @param maxX Precalculated value for {@code fullWidth - 1}.
     * @param maxY Precalculated value for {@code fullHeight - 1}.
     * @return relative {@link Ellipse} describing the same area in the image, or {@code null} if {@code originalEllipse} is {@code null}.
     */
    private Ellipse convertEllipseToRelative(Ellipse originalEllipse, float fullWidth, float fullHeight, float maxX, float maxY) {
        if (originalEllipse == null) {
            return null;
        }

        final float absCenterX = originalEllipse.centerX;
        final float absCenterY = originalEllipse.centerY;
        final float absRadiusX = originalEllipse.a;
        final float absRadiusY = originalEllipse.b;

        // This uses the same rule as the bounding box: centers are divided by the last pixel index
        // and radii by the full size. zRotation is carried over unchanged.
        final float relCenterX = absCenterX / maxX;
        final float relCenterY = absCenterY / maxY;
        final float relRadiusX = absRadiusX / fullWidth;
        final float relRadiusY = absRadiusY / fullHeight;

        return new Ellipse(relCenterX, relCenterY, relRadiusX, relRadiusY, originalEllipse.zRotation);
    }
}
