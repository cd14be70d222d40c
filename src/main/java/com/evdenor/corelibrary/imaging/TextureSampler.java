package com.evdenor.corelibrary.imaging;

import android.graphics.BitmapFactory;

import com.evdenor.corelibrary.device.DeviceInfo;

/**
 * Samples given image to fit OpenGL texture size. Returns Options that include inSampleSize.
 */
class TextureSampler extends BaseSampleSizeCalculator implements SampleSizeCalculator {

    /**
     * Provider of the device information.
     */
    protected final DeviceInfo deviceInfoProvider;

    /**
     * Constructs a sampler.
     *
     * @param deviceInfoProvider Provider of the device information. Cannot be null.
     */
    public TextureSampler(DeviceInfo deviceInfoProvider) {
        // Checked here because calculate() dereferences deviceInfoProvider on every call, and
        // MemoryAwareSampler does so too.
        if (deviceInfoProvider == null) {
            throw new IllegalArgumentException("deviceInfoProvider cannot be null.");
        }
        this.deviceInfoProvider = deviceInfoProvider;
    }

    /**
     * Finds sample size for max bounding width and height.
     *
     * @param bitmapWidth     Width of bitmap to be sampled.
     * @param bitmapHeight    Height of bitmap to be sampled.
     * @param maxBoundsWidth  Maximum width bound for sampled bitmap.
     * @param maxBoundsHeight Maximum height bound for sampled bitmap.
     * @return Options populated with sample size.
     */
    protected BitmapFactory.Options findSampleOptions(int bitmapWidth, int bitmapHeight, int maxBoundsWidth, int maxBoundsHeight) {

        // Start from inSampleSize = 1.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Doubles from 1 until both rounded-up sides fit. Example: 5000x3000 in 2048x2048: 1 gives
        // 5000, 2 gives 2500, and 4 gives 1250x750, so the result is 4. Both bounds must be at
        // least 1 or the loop never ends.
        options.inSampleSize = 1;

        // Find sample size
        while (true) {

            // Calculate dimensions of the bitmap after sub-sampling.
            int scaledWidth = divideRoundUp(bitmapWidth, options.inSampleSize);
            int scaledHeight = divideRoundUp(bitmapHeight, options.inSampleSize);

            // Break when scaled dimensions fit the bounds.
            if (scaledWidth <= maxBoundsWidth && scaledHeight <= maxBoundsHeight) {
                break;
            }

            // Increase sample size if dimensions are too high.
            options.inSampleSize *= 2;
        }

        return options;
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

        // Get maximum texture size allowed by the device.
        final int maxTextureSize = deviceInfoProvider.waitForMaxTextureSize(5000);
        // A non-positive size would make findSampleOptions loop forever, so it is treated as an
        // error instead.
        if (maxTextureSize <= 0) {
            throw new RuntimeException("Maximum texture size cannot be <= 0.");
        }

        // Calculate sample size for given bitmap size to fit inside maximum texture bounds.
        return findSampleOptions(bitmapWidth, bitmapHeight, maxTextureSize, maxTextureSize);
    }
}
