package com.evdenor.jellify.jelly;

/**
 * Callback used to consume float arrays.
 */
public interface FloatArrayCallback {

    /**
     * Consumes the provided array.
     * @param array Array of floats.
     */
    void accept(float[] array);
}
