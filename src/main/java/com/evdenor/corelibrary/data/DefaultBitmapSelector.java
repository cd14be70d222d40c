/*
 * Loads two fixed bitmaps once at construction, converting each platform Bitmap into a BitmapArgb
 * and recycling the source. It then answers size queries by comparing each stored bitmap's
 * dimensions with a target size. The thumbnail is tried only for low-quality requests, the preview
 * is the fallback, and null means neither fits.
 */
package com.evdenor.corelibrary.data;

import android.graphics.Bitmap;

public class DefaultBitmapSelector implements BitmapSelector {
    private final ResourceProvider dataProvider;
    private final BitmapArgb thumbnail;
    private final BitmapArgb preview;

    public DefaultBitmapSelector(ResourceProvider dataProvider, int thumbnailResourceId,
                                 int previewResourceId) {
        if (dataProvider == null) {
            throw new IllegalArgumentException("dataProvider cannot be null.");
        }
        this.dataProvider = dataProvider;

        final Bitmap thumbnailBitmap = this.dataProvider.getBitmap(thumbnailResourceId);
        this.thumbnail = new BitmapArgb(thumbnailBitmap);
        // The platform bitmap is recycled right after conversion, so only the BitmapArgb is kept
        // by this object.
        thumbnailBitmap.recycle();

        final Bitmap previewBitmap = this.dataProvider.getBitmap(previewResourceId);
        this.preview = new BitmapArgb(previewBitmap);
        previewBitmap.recycle();
    }

    @Override
    public BitmapArgb pickBitmap(int targetWidth, int targetHeight, boolean highQuality) {
        // Non-positive targets return null early, which also keeps the divisions below from
        // dividing by zero.
        if (targetWidth <= 0 || targetHeight <= 0) {
            return null;
        }
        if (!highQuality) {
            // Try thumbnail first.
            final float xRatio = (float) thumbnail.width / (float) targetWidth;
            final float yRatio = (float) thumbnail.height / (float) targetHeight;
            // Example: a 100x50 thumbnail against a 300x300 target gives ratios 0.33 and 0.17, so
            // it is returned; against 200x200 the x ratio is 0.5 and the preview is tried instead.
            if (xRatio <= 0.4f && yRatio <= 0.2f) {
                return thumbnail;
            }
        }
        // Try preview second.
        final float yRatio = (float) preview.height / (float) targetHeight;
        final float xRatio = (float) preview.width / (float) targetWidth;
        if (xRatio <= 0.8f && yRatio <= 0.2f) {
            return preview;
        }
        // Ok, just return null.
        return null;
    }
}
