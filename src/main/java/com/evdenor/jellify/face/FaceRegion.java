package com.evdenor.jellify.face;

import android.graphics.PointF;

import com.evdenor.corelibrary.utils.Preconditions;

/**
 * Holds information about a detected face region.
 */
class FaceRegion {

    /**
     * Top-left coordinate of the bounding box of the face region.
     */
    public final PointF topLeft;

    /**
     * Width of the face region bounding box.
     */
    public final float width;

    /**
     * Height of the face region bounding box.
     */
    public final float height;

    /**
     * Yaw of the face in degrees.
     */
    public final float yaw;

    /**
     * Roll of the face in degrees.
     */
    public final float roll;

    /**
     * Coordinates of the nose point. May be {@code null}.
     */
    public final PointF nosePoint;

    /**
     * Creates a new {@code FaceRegion} instance.
     *
     * @param topLeft non-null top-left coordinate of the bounding box of the face region.
     * @param width width of the face region bounding box.
     * @param height height of the face region bounding box.
     * @param yaw yaw of the face in degrees.
     * @param roll roll of the face in degrees.
     * @param nosePoint coordinates of the nose point. May be {@code null}.
     */
    FaceRegion(PointF topLeft, float width, float height, float yaw, float roll, PointF nosePoint) {
        // Only topLeft is checked here. Sizes and angles are stored unchecked; isValidCandidate
        // later rejects NaN, infinite, or over-65-degree yaw.
        Preconditions.checkNotNull(topLeft, "topLeft");

        this.topLeft = topLeft;
        this.width = width;
        this.height = height;
        this.yaw = yaw;
        this.roll = roll;
        this.nosePoint = nosePoint;
    }
}
