package com.evdenor.corelibrary.imaging;

import android.graphics.BitmapFactory;

/**
 * Defines interface for classes providing sample size.
 */
public interface SampleSizeCalculator {

    /**
     * Provides options populated with calculated sample size to use for bitmap factory.
     *
     * @param bitmapWidth  Width of the bitmap to be sampled.
     * @param bitmapHeight Height of the bitmap to be sampled.
     * @return Options instance initialized with calculated sample size.
     */
    BitmapFactory.Options calculate(int bitmapWidth, int bitmapHeight);

}
