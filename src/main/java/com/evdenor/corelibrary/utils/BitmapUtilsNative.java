package com.evdenor.corelibrary.utils;

import com.evdenor.corelibrary.data.BitmapArgb;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Turns a rendered RGBA frame (a ByteBuffer of tight rows, 4 bytes a pixel) into the encoders'
 * input: the frame is turned by its EXIF orientation, centre-cropped to the destination's aspect
 * ratio, scaled to the destination size and the watermark, if any, is blended into its bottom-right
 * corner.
 */
public class BitmapUtilsNative {

    /**
     * Kept for the callers' static blocks; the methods here are plain Java and need no library.
     */
    public static void loadNativeLibrary() {
    }

    /**
     * Writes the frame into a tight I420 buffer: Y rows, then U rows, then V rows, with the row
     * strides in strides[1], strides[3] and strides[5], starting at (dstX, dstY).
     */
    public static boolean resizeYUV420Planar(Buffer srcRgba, int srcWidth, int srcHeight, int orientation, Buffer yuvPlanes, int[] strides, int dstX, int dstY, int dstWidth, int dstHeight, BitmapArgb watermark) {
        final ByteBuffer planes = (ByteBuffer) yuvPlanes;
        final ByteBuffer uPlane = offset(planes, strides[1] * (dstY + dstHeight));
        final ByteBuffer vPlane = offset(uPlane, strides[3] * ((dstY + dstHeight + 1) / 2));
        return resizeYUV420Flexible(srcRgba, srcWidth, srcHeight, orientation, planes, uPlane, vPlane, strides, dstX, dstY, dstWidth, dstHeight, watermark);
    }

    /**
     * Writes the frame into the Y, U and V planes of a YUV_420_888 image, starting at (dstX, dstY).
     * strides holds the pixel and row stride of Y, U and V, in that order.
     */
    public static boolean resizeYUV420Flexible(Buffer srcRgba, int srcWidth, int srcHeight, int orientation, Buffer yPlane, Buffer uPlane, Buffer vPlane, int[] strides, int dstX, int dstY, int dstWidth, int dstHeight, BitmapArgb watermark) {
        if (yPlane == null || uPlane == null || vPlane == null || strides == null || strides.length < 6) {
            return false;
        }
        final int[] argb = new int[dstWidth * dstHeight];
        if (!resize(srcRgba, srcWidth, srcHeight, orientation, argb, dstWidth, dstHeight, watermark, true)) {
            return false;
        }
        final ByteBuffer y = (ByteBuffer) yPlane;
        final ByteBuffer u = (ByteBuffer) uPlane;
        final ByteBuffer v = (ByteBuffer) vPlane;
        for (int row = 0; row < dstHeight; row++) {
            for (int column = 0; column < dstWidth; column++) {
                final int color = argb[row * dstWidth + column];
                final int r = (color >> 16) & 0xff;
                final int g = (color >> 8) & 0xff;
                final int b = color & 0xff;
                // BT.601 limited range; chroma is taken from the top-left pixel of each 2x2 block.
                y.put((dstY + row) * strides[1] + (dstX + column) * strides[0], (byte) ((66 * r + 129 * g + 25 * b + 128 >> 8) + 16));
                if ((row & 1) == 0 && (column & 1) == 0) {
                    final int chromaRow = (dstY + row) / 2;
                    final int chromaColumn = (dstX + column) / 2;
                    u.put(chromaRow * strides[3] + chromaColumn * strides[2], (byte) ((-38 * r - 74 * g + 112 * b + 128 >> 8) + 128));
                    v.put(chromaRow * strides[5] + chromaColumn * strides[4], (byte) ((112 * r - 94 * g - 18 * b + 128 >> 8) + 128));
                }
            }
        }
        return true;
    }

    /**
     * Writes the frame into destination as dstWidth x dstHeight colours, row by row. With toArgb the
     * colours are ARGB ints (0xAARRGGBB); without it the RGBA bytes are kept in their order, read as
     * little-endian ints (0xAABBGGRR).
     */
    public static boolean resize(Buffer srcRgba, int srcWidth, int srcHeight, int orientation, int[] destination, int dstWidth, int dstHeight, BitmapArgb watermark, boolean toArgb) {
        if (srcRgba == null || destination == null || srcWidth <= 0 || srcHeight <= 0 || dstWidth <= 0 || dstHeight <= 0
                || destination.length < dstWidth * dstHeight || srcRgba.capacity() < srcWidth * srcHeight * 4) {
            return false;
        }
        final ByteBuffer source = (ByteBuffer) srcRgba;
        // EXIF orientations 5 to 8 turn the frame a quarter, so its width and height change places.
        final boolean quarterTurn = orientation >= 5 && orientation <= 8;
        final int width = quarterTurn ? srcHeight : srcWidth;
        final int height = quarterTurn ? srcWidth : srcHeight;
        // The largest centred region of the turned frame with the destination's aspect ratio.
        int cropWidth = width;
        int cropHeight = (int) ((long) width * dstHeight / dstWidth);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * dstWidth / dstHeight);
        }
        final int left = (width - cropWidth) / 2;
        final int top = (height - cropHeight) / 2;
        final int watermarkLeft = watermark == null ? dstWidth : dstWidth - watermark.width;
        final int watermarkTop = watermark == null ? dstHeight : dstHeight - watermark.height;
        for (int row = 0; row < dstHeight; row++) {
            final int y = top + (int) ((row + 0.5f) * cropHeight / dstHeight);
            for (int column = 0; column < dstWidth; column++) {
                final int x = left + (int) ((column + 0.5f) * cropWidth / dstWidth);
                final int sx;
                final int sy;
                switch (orientation) {
                    case 2: sx = srcWidth - 1 - x; sy = y; break;
                    case 3: sx = srcWidth - 1 - x; sy = srcHeight - 1 - y; break;
                    case 4: sx = x; sy = srcHeight - 1 - y; break;
                    case 5: sx = y; sy = x; break;
                    case 6: sx = y; sy = srcHeight - 1 - x; break;
                    case 7: sx = srcWidth - 1 - y; sy = srcHeight - 1 - x; break;
                    case 8: sx = srcWidth - 1 - y; sy = x; break;
                    default: sx = x; sy = y;
                }
                final int offset = (sy * srcWidth + sx) * 4;
                int color = (source.get(offset + 3) & 0xff) << 24 | (source.get(offset) & 0xff) << 16
                        | (source.get(offset + 1) & 0xff) << 8 | (source.get(offset + 2) & 0xff);
                if (column >= watermarkLeft && row >= watermarkTop && column - watermarkLeft < watermark.width) {
                    color = blend(watermark.pixels[(row - watermarkTop) * watermark.width + column - watermarkLeft], color);
                }
                destination[row * dstWidth + column] = toArgb ? color
                        : (color & 0xff00ff00) | (color >> 16 & 0xff) | (color & 0xff) << 16;
            }
        }
        return true;
    }

    /**
     * Puts an ARGB colour over another by its alpha.
     */
    private static int blend(final int over, final int under) {
        final int alpha = over >>> 24;
        int result = Math.min(255, alpha + (under >>> 24) * (255 - alpha) / 255) << 24;
        for (int shift = 0; shift < 24; shift += 8) {
            final int channel = ((over >> shift & 0xff) * alpha + (under >> shift & 0xff) * (255 - alpha)) / 255;
            result |= channel << shift;
        }
        return result;
    }

    /**
     * A view of buffer that starts at the given index.
     */
    private static ByteBuffer offset(final ByteBuffer buffer, final int index) {
        final ByteBuffer view = buffer.duplicate();
        view.clear();
        view.position(index);
        return view.slice();
    }
}
