package com.evdenor.corelibrary.data;

/**
 * Returns null rather than an oversized bitmap, so callers must handle the no-match case.
 */
public interface BitmapSelector {

    /**
     * Picks a bitmap that is small enough relative to given target size.
     *
     * @param targetWidth Target width.
     * @param targetHeight Target height.
     * @param highQuality Whether to pick a high quality bitmap.
     * @return Selected bitmap or null, if none fits.
     */
    BitmapArgb pickBitmap(int targetWidth, int targetHeight, boolean highQuality);

}
