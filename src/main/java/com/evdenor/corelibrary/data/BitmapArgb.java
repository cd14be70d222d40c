package com.evdenor.corelibrary.data;

import android.graphics.Bitmap;

/**
 * Immutable copy of a bitmap's pixels as ARGB colours, row by row. The source bitmap may be
 * recycled once this copy is made.
 */
public class BitmapArgb {
    public final int width;
    public final int height;
    public final int[] pixels;

    public BitmapArgb(Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap cannot be null.");
        }
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    }
}
