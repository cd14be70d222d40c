/*
 * Pairs a loaded RotatedBitmap with its PhotoDescription, both required to be non-null, and owns
 * the bitmap. release recycles it, after which getImageData still returns the same, now recycled,
 * object.
 */
package com.evdenor.jellify.photo;

import com.evdenor.corelibrary.data.RotatedBitmap;

/**
 * Repräsentiert ein in den Speicher geladenes Bild mit seiner Beschreibung.
 *
 */
public class LoadedPhoto {
    private final RotatedBitmap imageData;
    private final PhotoDescription photoDescription;

    public LoadedPhoto(RotatedBitmap imageData, PhotoDescription photoDescription) {
        if (imageData == null) {
            throw new IllegalArgumentException("imageData cannot be null.");
        }
        if (photoDescription == null) {
            throw new IllegalArgumentException("photoDescription cannot be null.");
        }

        this.imageData = imageData;
        this.photoDescription = photoDescription;
    }

    public RotatedBitmap getImageData() {
        return imageData;
    }

    public PhotoDescription getPhotoDescription() {
        return photoDescription;
    }

    /**
     * Only the bitmap is released; the description holds no resources and stays usable.
     */
    public void release() {
        imageData.recycle();
    }
}
