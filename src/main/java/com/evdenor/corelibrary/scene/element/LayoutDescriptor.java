package com.evdenor.corelibrary.scene.element;

/**
 * Describes where a model layout should be positioned on the screen.
 * Defines the horizontal and vertical position along with the margins.
 */
public class LayoutDescriptor {

    /**
     * horizontalPosition is 1 to 6 and verticalPosition 7 to 12; width and height are margins, not
     * layout sizes.
     */
    public final int horizontalPosition;
    public final int verticalPosition;
    public final float width;
    public final float height;
    public final boolean scaleWidth;
    public final boolean scaleHeight;

    /**
     * Creates a new {@link LayoutDescriptor} instance that has the specified positions and margin sizes.
     * NOTE: Density scaling is never applied for the horizontal position 4 and the vertical position 10,
     * which use the margin as a fraction of the screen size.
     * @param horizontalPosition horizontal position identifier, from 1 to 6.
     * @param verticalPosition vertical position identifier, from 7 to 12.
     * @param width horizontal margin of the layout.
     * @param height vertical margin of the layout.
     * @param scaleWidth indicates whether the horizontal margin should be scaled based the screen density.
     * @param scaleHeight indicates whether the vertical margin should be scaled based the screen density.
     */
    public LayoutDescriptor(
            int horizontalPosition, int verticalPosition, float width, float height,
            boolean scaleWidth, boolean scaleHeight) {
        if (horizontalPosition < 1 || horizontalPosition > 6) {
            throw new IllegalArgumentException("horizontalPosition is not valid.");
        }
        if (verticalPosition < 7 || verticalPosition > 12) {
            throw new IllegalArgumentException("verticalPosition is not valid.");
        }
        this.horizontalPosition = horizontalPosition;
        this.verticalPosition = verticalPosition;
        this.width = width;
        this.height = height;
        // Positions 4 and 10 treat the margin as a fraction of the screen, so multiplying it by
        // the density would shift the layout; the flag is forced off whatever the caller passed.
        this.scaleWidth = horizontalPosition != 4 ? scaleWidth : false;
        this.scaleHeight = verticalPosition != 10 ? scaleHeight : false;
    }

}
