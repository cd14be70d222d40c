package com.evdenor.corelibrary.scene;

/**
 * Static methods for view scale calculations.
 */
public class ViewScale {

    /**
     * Computes scale, which keeps the entire width of the view visible.
     *
     * @param viewWidth  Width of the view.
     * @param viewHeight Height of the view.
     * @param scale      Current scale.
     * @return Scale which keeps the entire width of the view visible.
     */
    public static float computeWidthFitScale(float viewWidth, float viewHeight, float[] scale) {
        // H is the view aspect ratio and r the scale aspect ratio, with the sign of the scale
        // ignored. For example, an 800 by 400 view with scale {1, 1} gives H 2 and r 1, so the
        // result is 2 / 800 = 0.0025.
        float H = viewWidth / viewHeight;
        float r = Math.abs(scale[0] / scale[1]);
        if (H > r) {
            return 2f * Math.abs(scale[0]) / viewWidth;
        } else {
            return 2f * Math.abs(scale[1]) / viewHeight;
        }
    }

    /**
     * Computes scale, which keeps the entire height of the view visible.
     *
     * @param viewWidth  Width of the view.
     * @param viewHeight Height of the view.
     * @param scale      Current scale.
     * @return Scale which keeps the entire height of the view visible.
     */
    public static float computeHeightFitScale(float viewWidth, float viewHeight, float[] scale) {
        float H = viewWidth / viewHeight;
        float r = Math.abs(scale[0] / scale[1]);
        // This is the mirror of computeWidthFitScale. With the same 800 by 400 view and scale {1,
        // 1}, it returns 2 / 400 = 0.005.
        if (H < r) {
            return 2f * Math.abs(scale[0]) / viewWidth;
        } else {
            return 2f * Math.abs(scale[1]) / viewHeight;
        }
    }
}
