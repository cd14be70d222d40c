package com.evdenor.corelibrary.imaging;

import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import com.evdenor.corelibrary.device.DeviceInfo;

/**
 * Samples given image in order to cover given amount of pixels. Considers available memory.
 */
public class MemoryAwareSampler extends TextureSampler {

    /**
     * Maximum pixels for high memory devices.
     */
    private final int memHighMaxPixels;

    /**
     * Maximum pixels for low memory devices.
     */
    private final int memLowMaxPixels;

    /**
     * Constructs a sampler.
     *
     * @param deviceInfoProvider Provider for device info. Cannot be null.
     * @param maxPixelCountHigh  Maximum pixels for high memory devices.
     * @param maxPixelCountLow   Maximum pixels for low memory devices.
     */
    public MemoryAwareSampler(@NonNull DeviceInfo deviceInfoProvider, int maxPixelCountHigh,
                              int maxPixelCountLow) {

        super(deviceInfoProvider);

        // Both limits must be positive so calculate() ends. At worst the sampled image shrinks to
        // a single tile, which fits any limit of 1 or more.
        if (maxPixelCountHigh <= 0) {
            throw new IllegalArgumentException("maxPixelCountMemHigh cannot be <= 0");
        }
        if (maxPixelCountLow <= 0) {
            throw new IllegalArgumentException("maxPixelCountMemLow cannot be <= 0");
        }

        this.memLowMaxPixels = maxPixelCountLow;
        this.memHighMaxPixels = maxPixelCountHigh;
    }

    /**
     * @return Maximum pixels currently applied based on memory class.
     */
    private int currentMaxPixels() {
        // The limit is chosen on every call, so it follows whatever isLargeMemoryClass() reports
        // at that moment.
        return deviceInfoProvider.isLargeMemoryClass() ? memHighMaxPixels : memLowMaxPixels;
    }

    @Override
    public BitmapFactory.Options calculate(int bitmapWidth, int bitmapHeight) {

        // Calculate maximum texture dimensions.
        BitmapFactory.Options options = super.calculate(bitmapWidth, bitmapHeight);

        // Calculate memory pixel count limit.
        final int maxPixels = currentMaxPixels();

        // Increase sample size if number of sampled tiles is too high.
        while (countSampledTiles(bitmapWidth, bitmapHeight, options.inSampleSize) > maxPixels) {
            // This starts from the texture-fitting size and only grows it. Example: 4000x3000 with
            // texture size 2048 starts at 2 (2000 x 1500 = 3,000,000). With a limit of 1,000,000
            // it doubles to 4 (1000 x 750 = 750,000).
            options.inSampleSize *= 2;
        }

        return options;
    }

}
