package com.evdenor.corelibrary.imaging;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.evdenor.corelibrary.utils.Preconditions;

/**
 * Single thumbnail result.
 */
public class ThumbnailResult {

    /**
     * Generated or cached thumbnail.
     */
    @NonNull
    public final Bitmap thumbImage;

    /**
     * True if thumbnail was served from cache, False otherwise.
     */
    public final boolean fromCache;

    /**
     * Constructs a thumbnail result.
     *
     * @param thumbImage Generated or cached thumbnail. Cannot be null.
     * @param fromCache  True if thumbnail was served from cache, False otherwise.
     */
    public ThumbnailResult(@NonNull Bitmap thumbImage, boolean fromCache) {
        // thumbImage is validated before either field is set. Both fields are final, so a result
        // never changes after construction.
        Preconditions.checkNotNull(thumbImage, "thumbImage");
        this.thumbImage = thumbImage;
        this.fromCache = fromCache;
    }
}
