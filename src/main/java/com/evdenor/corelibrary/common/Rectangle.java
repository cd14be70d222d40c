package com.evdenor.corelibrary.common;

/**
 * Mutable rectangle class.
 */
public class Rectangle {
    /**
     * Uses y-up coordinates: height is top - bottom and width is right - left, so a non-empty
     * rectangle has top > bottom and right > left. The constructor takes (left, top, right,
     * bottom), while fill takes (left, right, top, bottom).
     */
    public float left;
    public float right;
    public float top;
    public float bottom;

    /**
     * All edges stay 0, which gives an empty rectangle at the origin.
     */
    public Rectangle() {

    }

    /**
     * Initializes rectangle with given coordinates.
     * @param left X coordinate for rectangle left edge.
     * @param top Y coordinate for rectangle top edge.
     * @param right X coordinate for rectangle right edge.
     * @param bottom Y coordinate for rectangle bottom edge.
     */
    public Rectangle(float left,
                     float top,
                     float right,
                     float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Calculates scaling needed for given point to be contained in rectangle. The result
     * is never less than 1.0.
     */
    private float getScalingToContainPoint(float x, float y) {
        // Each axis factor is the distance from the center to the point divided by that axis's
        // half-extent. Example: left 0, right 10 and x = 15 give (15 - 5) / 5 = 2. A point inside
        // on an axis keeps factor 1.
        float xScalingOffset = 1.0f;
        float yScalingOffset = 1.0f;
        float centerX = centerX();
        float centerY = centerY();

        if (x < left) {
            xScalingOffset = (centerX - x) / (width()/2.0f);
        } else if (x > right) {
            xScalingOffset = (x - centerX) / (width()/2.0f);
        }

        if (y < bottom) {
            yScalingOffset = (centerY - y) / (height()/2.0f);
        } else if (y > top) {
            yScalingOffset = (y - centerY) / (height()/2.0f);
        }

        float multiplier = Math.max(xScalingOffset, yScalingOffset);

        return Math.max(multiplier, 1.0f);
    }

    /** @return X coordinate of rectangle center. */
    public float centerX() {
        return (right + left)/2.0f;
    }

    /** @return Y coordinate of rectangle center. */
    public float centerY() {
        return (top + bottom)/2.0f;
    }

    /** Fills the contents with source rectangle. */
    public void fill(Rectangle source) {
        if (source == null) {
            throw new IllegalArgumentException("source cannot be null.");
        }

        this.left = source.left;
        this.right = source.right;
        this.top = source.top;
        this.bottom = source.bottom;
    }

    /**
     * Fills the contents with given points.
     * @param left X coordinate for left edge.
     * @param right X coordinate for right edge.
     * @param top Y coordinate for top edge.
     * @param bottom Y coordinate for bottom edge.
     * @return True if any of passed coordinates was different from existing coordinate,
     * false otherwise.
     */
    public boolean fill(final float left,
                        final float right,
                        final float top,
                        final float bottom) {
        boolean rectangleChanged = false;

        // Edges are compared with exact float equality, and the result lets callers skip work when
        // nothing changed.
        if (this.left != left) {
            this.left = left;
            rectangleChanged = true;
        }

        if (this.right != right) {
            this.right = right;
            rectangleChanged = true;
        }

        if (this.top != top) {
            this.top = top;
            rectangleChanged = true;
        }

        if (this.bottom != bottom) {
            this.bottom = bottom;
            rectangleChanged = true;
        }

        return rectangleChanged;
    }

    /**
     * Calculates scaling that would be needed for the current rectangle to contain top-left, top-right,
     * bottom-left and bottom-right corners of given rectangle.
     * @param other Rectangle to check. Cannot be null.
     * @return Scaling value needed to contain specified corners. Never less than 1.0.
     */
    public float getScalingToContainRectangle(Rectangle other) {
        if (other == null) {
            throw new IllegalArgumentException("rectangle cannot be null.");
        }

        // Guards the divisions by half-width and half-height in getScalingToContainPoint. A
        // flipped rectangle with negative width or height is rejected too.
        if (width() <= 0.000001f || height() <= 0.000001f) {
            throw new IllegalStateException("rectangle width or height cannto be close to zero.");
        }

        // For axis-aligned rectangles the four corners are the extreme points, so the largest
        // corner factor covers the whole rectangle.
        float scalingTopLeft = getScalingToContainPoint(other.left, other.top);
        float scalingTopRight = getScalingToContainPoint(other.right, other.top);
        float scalingBottomRight = getScalingToContainPoint(other.right, other.bottom);
        float scalingBottomLeft = getScalingToContainPoint(other.left, other.bottom);

        return Math.max(Math.max(scalingTopLeft, scalingTopRight), Math.max(scalingBottomRight, scalingBottomLeft));
    }

    /** @return Height of rectangle (vertical). */
    public float height() {
        return top - bottom;
    }

    /**
     * Resizes the rectangle by given multiplier around its center.
     * Rectangle aspect ratio is left unchanged.
     * @param multiplier Float multiplier for dimensions of rectangle.
     */
    public void resize(float multiplier) {
        // Example: width 10 and multiplier 2 give an offset of (10 - 20) / 2 = -5, so each side
        // moves out by 5 and the width becomes 20. A negative multiplier swaps the edges.
        final float width = width();
        final float height = height();
        final float xCutOffset = (width - width*multiplier)/2.0f;
        final float yCutOffset = (height - height*multiplier)/2.0f;
        left += xCutOffset;
        right -= xCutOffset;
        bottom += yCutOffset;
        top -= yCutOffset;
    }

    /**
     * Resizes the rectangle by specified factor (width and height are scaled). Rectangle center is unchanged.
     * @param factor Scaling factor to use. If set to 1.0, no scaling occurs. Values below 1.0
     * reduce rectangle, while values above 1.0 enlarge it.
     */
    public void scale(float factor) {
        // Produces the same result as resize(factor), recomputed from the center.
        final float newWidth = width()*factor;
        final float newHeight = height()*factor;
        final float centerX = centerX();
        final float centerY = centerY();
        left = centerX - newWidth/2.0f;
        right = centerX + newWidth/2.0f;
        top = centerY + newHeight/2.0f;
        bottom = centerY - newHeight/2.0f;
    }

    /**
     * Sets rectangle center to given coordinates, retaining width and height.
     * @param x X coordinate.
     * @param y Y coordinate.
     */
    public void setCenter(float x, float y) {
        float xOffset = x - centerX();
        float yOffset = y - centerY();
        left += xOffset;
        right += xOffset;
        top += yOffset;
        bottom += yOffset;
    }

    /**
     * Resizes rectangle in one dimension by given multiplier around its center.
     * @param horizontally True if rectangle should be updated in horizontal dimension, false if it should be
     *                     updated in vertical dimension.
     * @param multiplier Multiplication value (eg., 2.0 for double-sized, or 0.5 for half-sized dimension).
     */
    public void update(boolean horizontally, float multiplier) {
        // Same arithmetic as resize, applied to one axis only. Example: width 10 and multiplier
        // 0.5 move each side in by 2.5.
        if (horizontally) {
            float width = width();
            left += (width - width*multiplier)/2.0f;
            right -= (width - width*multiplier)/2.0f;
        } else {
            float height = height();
            bottom += (height - height*multiplier)/2.0f;
            top -= (height - height*multiplier)/2.0f;
        }
    }

    /** @return Width of rectangle (horizontal). */
    public float width() {
        return right - left;
    }
}
