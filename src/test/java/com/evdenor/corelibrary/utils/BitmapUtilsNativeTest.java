/*
 * Checks BitmapUtilsNative's frame conversions under Robolectric on small synthetic RGBA frames.
 * resize is checked for cropping, scaling, EXIF orientation, watermark blending and a size the
 * buffer can't hold. resizeYUV420Planar is checked for the plane layout and the values it gives
 * for an all-white frame.
 */
package com.evdenor.corelibrary.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;

import com.evdenor.corelibrary.data.BitmapArgb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BitmapUtilsNativeTest {

    /** An RGBA frame whose pixel (x, y) has red x * 10 and green y * 10. */
    private static ByteBuffer frame(final int width, final int height) {
        final ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                buffer.put((byte) (x * 10)).put((byte) (y * 10)).put((byte) 7).put((byte) 255);
            }
        }
        return buffer;
    }

    /**
     * Expected ARGB output for source pixel (x, y): red x * 10, green y * 10, blue 7, opaque.
     */
    private static int argb(final int x, final int y) {
        return 0xff000000 | x * 10 << 16 | y * 10 << 8 | 7;
    }

    @Test
    public void resizeCropsScalesFlipsAndBlendsTheWatermark() {
        final Bitmap mark = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        mark.setPixel(0, 0, 0x80ffffff);
        final int[] out = new int[4];
        // 8x4 is cropped to its centre 4x4, scaled to 2x2 and flipped upside down (EXIF 4).
        BitmapUtilsNative.resize(frame(8, 4), 8, 4, 4, out, 2, 2, null, true);
        // The expected values show samples from columns 3 and 5 of the crop, with source row 2
        // placed above row 0 because of the flip.
        assertArrayEquals(new int[]{argb(3, 2), argb(5, 2), argb(3, 0), argb(5, 0)}, out);

        // The 1 x 1 mark is white at alpha 0x80, and of the four pixels it changes only the last
        // one.
        BitmapUtilsNative.resize(frame(8, 4), 8, 4, 4, out, 2, 2, new BitmapArgb(mark), true);
        assertEquals(argb(3, 0), out[2]);
        // Blending is c + (255 - c) * 128 / 255, truncated: red 50 becomes 152 (0x98), green 0
        // becomes 128 and blue 7 becomes 131 (0x83).
        assertEquals(0xff988083, out[3]);

        // A quarter turn (EXIF 6) stands a 2x1 frame up as a column, its left pixel on top.
        BitmapUtilsNative.resize(frame(2, 1), 2, 1, 6, out, 1, 2, null, false);
        // With the last argument false, red and blue swap places: source pixel (1, 0), with red 10
        // and blue 7, reads 0xff07000a.
        assertArrayEquals(new int[]{0xff070000, 0xff07000a}, new int[]{out[0], out[1]});
        // The call gives a height of 2 for a buffer that holds only one row, and resize returns
        // false.
        assertFalse(BitmapUtilsNative.resize(frame(2, 1), 2, 2, 1, out, 1, 2, null, true));
    }

    @Test
    public void planarYuvHasLumaThenBothChromaPlanes() {
        final ByteBuffer white = ByteBuffer.allocateDirect(4 * 4 * 4);
        while (white.hasRemaining()) {
            white.put((byte) 255);
        }
        // A 4 x 4 planar YUV 4:2:0 image takes 16 luma bytes plus two 2 x 2 chroma planes, 24
        // bytes in total.
        final ByteBuffer yuv = ByteBuffer.allocateDirect(4 * 4 * 3 / 2);
        BitmapUtilsNative.resizeYUV420Planar(white, 4, 4, 1, yuv, new int[]{1, 4, 1, 2, 1, 2}, 0, 0, 4, 4, null);
        for (int i = 0; i < 16; i++) {
            // White becomes luma 235, the top of the limited range, and the chroma planes below
            // take the neutral value 128.
            assertEquals(235, yuv.get(i) & 0xff);
        }
        for (int i = 16; i < 24; i++) {
            assertEquals(128, yuv.get(i) & 0xff);
        }
    }
}
