package com.evdenor.corelibrary.imaging;

/**
 * A base class for sample size calculator.
 */
public abstract class BaseSampleSizeCalculator implements SampleSizeCalculator {

    /**
     * Divides numerator by denominator rounding result upwards.
     *
     * @param n Numerator.
     * @param d Denominator.
     * @return Result rounded upwards.
     */
    protected int divideRoundUp(int n, int d) {
        // Float division, then ceiling: for example 5 / 2 = 2.5 rounds up to 3. Callers pass a
        // sample size of at least 1.
        float division = ((float) n) / ((float) d);
        return (int) Math.ceil(division);
    }

    /**
     * @param bitmapWidth  Width of the sampled image.
     * @param bitmapHeight Height of the sampled image.
     * @param sampleSize   Sample size.
     * @return Number of sampled tiles the sampled image consists of.
     */
    protected int countSampledTiles(int bitmapWidth, int bitmapHeight, int sampleSize) {
        int sampledWidth = divideRoundUp(bitmapWidth, sampleSize);
        int sampledHeight = divideRoundUp(bitmapHeight, sampleSize);
        // Example: 5x3 with sample size 2 gives 3 x 2 = 6 tiles. Partial edge tiles count as whole
        // tiles.
        return sampledWidth * sampledHeight;
    }
}
