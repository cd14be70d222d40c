package com.evdenor.corelibrary.imaging;

import android.graphics.BitmapFactory;

/**
 * Samples given image to fit in bounds defined by max width and height.
 * Expects positive dimensions input.
 */
public class BoundedSampler extends BaseSampleSizeCalculator {

    /**
     * Maximum bounding width.
     */
    private final int maxWidth;

    /**
     * Maximum bounding height.
     */
    private final int maxHeight;

    /**
     * Constructs a sampler.
     *
     * @param maxWidth  Maximum bounding width. Cannot be lower than 4.
     * @param maxHeight Maximum bounding height. Cannot be lower than 4.
     */
    public BoundedSampler(int maxWidth, int maxHeight) {
        // Bounds below 4 are rejected. Any positive bound also lets the search loop end, because
        // doubling eventually brings each side down to 1.
        if (maxHeight < 4) {
            throw new IllegalArgumentException("maxHeight cannot be < 4.");
        }
        if (maxWidth < 4) {
            throw new IllegalArgumentException("maxWidth cannot be < 4.");
        }
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /**
     * @param bitmapWidth  Width of the bitmap to be sampled.
     * @param bitmapHeight Height of the bitmap to be sampled.
     * @return Options including sample size.
     */
    @Override
    public BitmapFactory.Options calculate(int bitmapWidth, int bitmapHeight) {
        if (bitmapHeight <= 0) {
            throw new IllegalArgumentException("bitmapHeight cannot be <= 0.");
        }
        if (bitmapWidth <= 0) {
            throw new IllegalArgumentException("bitmapWidth cannot be <= 0.");
        }

        // Start from inSampleSize = 1.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only powers of two are tried: 1, 2, 4 and so on. Example: 1000x600 into 256x256 fails at
        // 1 and 2, and 4 gives 250x150.
        options.inSampleSize = 1;

        // Find sample size
        while (true) {

            // Calculate dimensions of the bitmap after sub-sampling.
            int scaledWidth = divideRoundUp(bitmapWidth, options.inSampleSize);
            int scaledHeight = divideRoundUp(bitmapHeight, options.inSampleSize);

            // Break when scaled dimensions fit the bounds.
            if (scaledWidth <= maxWidth && scaledHeight <= maxHeight) {
                break;
            }

            // Increase sample size if dimensions are too high.
            options.inSampleSize *= 2;
        }

        return options;
    }

}
