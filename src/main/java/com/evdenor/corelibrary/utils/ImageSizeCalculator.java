package com.evdenor.corelibrary.utils;

import com.evdenor.corelibrary.common.Size;

/**
 * Utility class for calculating good image sizes based on arbitrary limits.
 */
public class ImageSizeCalculator {

    /**
     * Rounds value to the nearest multiple. Value is rounded down only if the rounded down value is at least 100
     * and closer to the original value than the rounded up value, otherwise it is rounded up.
     * @param value Value to be rounded.
     * @param multiple Cannot be less than 1.
     */
    public static int roundUpToMultiple(final int value, final int multiple) {
        // A multiple of 0 would throw ArithmeticException here; calculateScaledSize rejects it
        // first.
        if (value % multiple != 0) {
            int roundDownValue = (value / multiple) * multiple;
            int roundUpValue = multiple * (1 + (value / multiple));
            // Ties round up, and a round-down result below 100 is never used. Value 130 with
            // multiple 16 gives 128; value 90 gives 96, because 80 is below 100.
            if (roundDownValue < 100 || Math.abs(value - roundDownValue) >= Math.abs(value - roundUpValue))
                return roundUpValue;
            else
                return roundDownValue;
        } else
            return value;
    }

    /**
     * Calculates image size with the aspect ratio of the original size, reduced in steps of 10 pixels until it
     * fits into the given area, as long as the smaller side stays at least 100 pixels.<br/>
     * Width and height are then rounded to multiples of roundToMultiple, height being at least 100 before rounding.
     * @param maxArea Maximum number of pixels.
     * @param originalWidth Cannot be less than 1.
     * @param originalHeight Cannot be less than 1.
     * @param roundToMultiple Width and height will be rounded to multiples of this value. Cannot be less than 1.
     * @return null if parameters are incorrect, or new size that satisfies constraints.
     */
    public static Size calculateScaledSize(int maxArea, int originalWidth, int originalHeight, int roundToMultiple) {
        if (originalWidth <= 0)
            return null;
        if (originalHeight <= 0)
            return null;
        if (roundToMultiple < 1)
            return null;

        int newWidth = originalWidth;
        int newHeight = originalHeight;
        final float ratio= (float)originalWidth / (float)originalHeight;

        if (newWidth * newHeight > maxArea) {
            if (newWidth > newHeight) {
                // Shrinks the shorter side in steps of 10 and rederives the longer side from the
                // ratio. The loop stops once the size fits, or when the shorter side would drop
                // below 100, so the result can still exceed maxArea.
                while (newWidth * newHeight > maxArea && newHeight - 10 >= 100) {
                    newHeight-=10;
                    newWidth = Math.round((float)newHeight * ratio);
                }
            } else {
                while (newHeight * newWidth > maxArea && newWidth - 10 >= 100) {
                    newWidth -= 10;
                    newHeight = Math.round((float)newWidth / ratio);
                }
            }
        }

        // Height is rederived from the rounded width, not taken from the loop, so it follows the
        // aspect ratio.
        newWidth = roundUpToMultiple(newWidth, roundToMultiple);
        newHeight = Math.round((float)newWidth / ratio);
        // Applies even when the original height was below 100, so small images grow in height but
        // not in width.
        if (newHeight < 100)
            newHeight = 100;

        newHeight = roundUpToMultiple(newHeight, roundToMultiple);

        return new Size(newWidth, newHeight);
    }
}
