package com.evdenor.corelibrary.gallery;

/**
 * Interface for classes representing items loadable into this gallery.
 */
public interface GalleryItem {

    /**
     * Recycles item to free up heap memory.
     */
    void recycle();
}
