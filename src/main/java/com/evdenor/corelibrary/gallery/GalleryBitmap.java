package com.evdenor.corelibrary.gallery;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

/**
 * Wraps the bitmap for use in gallery.
 */
public class GalleryBitmap implements GalleryItem {

    /**
     * Wrapped bitmap.
     */
    @NonNull
    private final Bitmap bitmap;

    /**
     * True if bitmap is a thumbnail, False otherwise.
     */
    private final boolean thumbnail;

    /**
     * Wraps the bitmap for use in gallery.
     *
     * @param bitmap    Bitmap that does not exceed GPU texture dimensions.
     * @param thumbnail True if bitmap is a thumbnail, False otherwise.
     */
    public GalleryBitmap(@NonNull Bitmap bitmap, boolean thumbnail) {

        // Checked despite @NonNull, because the annotation is not enforced at runtime.
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap cannot be null.");
        }

        this.bitmap = bitmap;
        this.thumbnail = thumbnail;
    }

    /**
     * @return Wrapped bitmap which doesn't exceed GPU texture dimensions.
     */
    @NonNull
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * @return True if bitmap is a thumbnail, False otherwise.
     */
    public boolean isThumbnail() {
        return thumbnail;
    }

    /**
     * Android throws when a recycled bitmap is drawn. Any view showing this bitmap must be cleared
     * or rebound before it draws again.
     */
    @Override
    public void recycle() {

        // Recycle wrapped bitmap.
        bitmap.recycle();
    }
}
