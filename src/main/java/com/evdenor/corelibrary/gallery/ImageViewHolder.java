package com.evdenor.corelibrary.gallery;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * View holder for items containing simple ImageView.
 */
public abstract class ImageViewHolder extends GalleryViewHolder {

    /**
     * Gets ID of image view in layout.
     *
     * @return ID of image view in layout.
     */
    protected abstract int getThumbViewId();

    /**
     * Constructs a view holder.
     *
     * @param view            Item view.
     * @param clickController Controller handling click events.
     */
    public ImageViewHolder(View view, ClickController clickController) {
        super(view, clickController);

        // getThumbViewId() is called from the constructor, before subclass fields are initialised.
        // Overrides must not read instance state.
        imageView = (ImageView) view.findViewById(getThumbViewId());
    }

    /**
     * View with the photo.
     */
    private final ImageView imageView;

    /**
     * Resets view holder to it's initial state.
     */
    @Override
    public void reset() {
        super.reset();
        // Clears the thumbnail as well as the status image, so a rebound holder never shows the
        // previous bitmap, which may already be recycled.
        imageView.setImageBitmap(null);
    }

    /**
     * Shows placeholder and clears it's state.
     */
    @Override
    public void showPlaceholder() {
        super.showPlaceholder();
        imageView.setImageBitmap(null);
    }

    /**
     * Sets image from supplied gallery image.
     *
     * @param image Image which has to be set as content.
     */
    @Override
    public void setImage(GalleryItem image) {

        if (image == null) {
            throw new IllegalArgumentException("galleryImage cannot be null.");
        }

        // Only GalleryBitmap is accepted, because its bitmap is what the thumbnail view displays.
        if (!(image instanceof GalleryBitmap)) {
            throw new IllegalArgumentException("galleryImage has to be bitmap.");
        }

        super.setImage(image);

        Bitmap bitmap = ((GalleryBitmap) image).getBitmap();
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Sets loading view and saves the task loading the photo.
     *
     * @param loadTask Background loading task.
     */
    @Override
    public void setLoading(Cancellable loadTask) {
        super.setLoading(loadTask);
        imageView.setImageBitmap(null);
    }
}
