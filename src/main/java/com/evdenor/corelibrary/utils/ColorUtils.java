package com.evdenor.corelibrary.utils;

import android.graphics.Color;

/**
 * Colour conversions.
 */
public class ColorUtils {

    /**
     * @param argb Android colour.
     * @return The colour as {red, green, blue, alpha}, each from 0 to 1.
     */
    public static float[] toRgba(int argb) {
        return new float[]{Color.red(argb) / 255f, Color.green(argb) / 255f, Color.blue(argb) / 255f, Color.alpha(argb) / 255f};
    }
}
