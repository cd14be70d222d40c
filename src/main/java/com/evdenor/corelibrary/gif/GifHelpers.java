package com.evdenor.corelibrary.gif;

/**
 * Native helpers for GIF creation.
 */
public class GifHelpers {

    static {
        // Loaded when the class initializes; analyzePixels cannot run without this library.
        System.loadLibrary("GifHelpers");
    }

    /**
     * Analyzes the supplied pixels.
     */
    public static native void analyzePixels(
            final byte[] inputArgbPixels,
            final byte[] outputRgbPixels,
            final byte[] outputIndexedPalette,
            final int numberOfColors);
}
