// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdSize): the SDK is not served here
// (see AdRequest). A banner size in dp; the smart banner spans the screen width.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    private static final int FULL_WIDTH = -1;

    /** A banner as wide as the screen, 50 dp high. */
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, 50);
    /** The medium rectangle, 300 x 250 dp. */
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidthInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (width == FULL_WIDTH) {
            return metrics.widthPixels;
        }
        return Math.round(width * metrics.density);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
