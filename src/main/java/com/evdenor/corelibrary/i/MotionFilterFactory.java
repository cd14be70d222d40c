package com.evdenor.corelibrary.i;

/**
 * Interface representing the motion filter factory.
 */
public interface MotionFilterFactory {
    /**
     * Creates new instance of the motion filter.
     *
     * @param smoothing Sets the smoothing factor. Has to be from interval <0, 1>. The higher the
     *                  value, the lower the sensitivity to the sudden changes of the motion that
     *                  are unrelated to device orientation (for example, shaking, jumping while
     *                  device is in hand).
     * @param scale The scale of the filter.
     * @param maxLength Maximum length of the output vector length. Longer vectors will be shortened.
     * @param frequency Number of update cycles per second. Has to be from interval <1, 500>.
     * @param scaleDecay Scale decrease coeficient. If the filter cannot output fitting values (the
     *                   vector length exceeds the {@code maxLength}), its scale has to be decreased.
     *                   This parameter is used in the process of scale decrease, if {@code 1} is
     *                   used, the scale values do not change (for example when the filter is really
     *                   unstable), when {@code 0} is used, the scale drops immediately, making the
     *                   filter responsive to the undesired movements.<br><br>
     *                   Has to be from interval {@code <0, 1>}.
     * @return New instance of the motion filter. Never null.
     */
    MotionFilter createFilter(float smoothing, float scale, float maxLength, float frequency,
                              float scaleDecay);
}
