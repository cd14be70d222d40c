package com.evdenor.corelibrary.utils;

import com.evdenor.corelibrary.data.BitmapArgb;

import java.nio.Buffer;

/**
 * Wrapper around native library methods. The library is loaded by {@link #loadNativeLibrary()}.
 */
public class BitmapUtilsNative {

    /**
     * Must run before any native method here is called, otherwise those calls throw
     * UnsatisfiedLinkError.
     */
    public static void loadNativeLibrary() {
        System.loadLibrary("BitmapUtils");
    }

    /**
     * All three methods write into destinationRgbaBitmap and return a boolean result from native
     * code.
     */
    public static native boolean resizeYUV420Planar(Buffer yPlane, int width, int height, int yRowStride, Buffer uvPlane, int[] srcRegion, int dstWidth, int dstHeight, int uvPixelStride, int uvRowStride, BitmapArgb destinationRgbaBitmap);

    public static native boolean resizeYUV420Flexible(Buffer yPlane, int width, int height, int yRowStride, Buffer uPlane, Buffer vPlane, Buffer uvPlane, int[] srcRegion, int dstWidth, int dstHeight, int uvPixelStride, int uvRowStride, BitmapArgb destinationRgbaBitmap);

    public static native boolean resize(Buffer srcRgbaUnflippedBitmap, int width, int height, int rowStrideWords, int[] srcRegion, int dstWidth, int dstHeight, BitmapArgb destinationRgbaBitmap, boolean flip);
}
