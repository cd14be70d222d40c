package com.evdenor.corelibrary.utils;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Contains methods that help with Buffer classes
 */
public class BufferHelpers {

    /**
     * Copies the first floatsCount values to the start of destination (a FloatBuffer), whatever its
     * position and limit; both are left as they were.
     */
    static public void copyFloatsNative(float buffer[], Buffer destination, int floatsCount) {
        final FloatBuffer target = ((FloatBuffer) destination).duplicate();
        target.clear();
        target.put(buffer, 0, floatsCount);
    }

    /**
     * Copies the first shortsCount values to the start of destination (a ShortBuffer), whatever its
     * position and limit; both are left as they were.
     */
    static public void copyShortsNative(short buffer[], Buffer destination, int shortsCount) {
        final ShortBuffer target = ((ShortBuffer) destination).duplicate();
        target.clear();
        target.put(buffer, 0, shortsCount);
    }

}
