package com.evdenor.corelibrary.utils;

import java.nio.Buffer;

/**
 * Contains methods that help with Buffer classes
 */
public class BufferHelpers {

    static {
        // Runs once when the class is initialized, before either native method can be called.
        System.loadLibrary("BufferHelpers");
    }

    static public native void copyFloatsNative(float buffer[], Buffer destination, int floatsCount);

    static public native void copyShortsNative(short buffer[], Buffer destination, int shortsCount);

}
