/*
 * Checks GifHelpers.analyzePixels, which builds a palette of RGB triples and an index per pixel
 * from ARGB bytes, given the palette size as its last argument. One test has fewer colours than
 * palette slots and expects exact colours. The other has 256 greys for 16 slots and expects each
 * pixel to map to a nearby entry.
 */
package com.evdenor.corelibrary.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GifHelpersTest {

    /**
     * Packs each 0xRRGGBB colour into 4 bytes in A, R, G, B order with alpha 0xff, the layout
     * analyzePixels reads.
     */
    private static byte[] argbBytes(final int[] colors) {
        final byte[] bytes = new byte[colors.length * 4];
        for (int i = 0; i < colors.length; i++) {
            bytes[4 * i] = (byte) 0xff;
            bytes[4 * i + 1] = (byte) (colors[i] >> 16);
            bytes[4 * i + 2] = (byte) (colors[i] >> 8);
            bytes[4 * i + 3] = (byte) colors[i];
        }
        return bytes;
    }

    /**
     * Reads palette entry index as three bytes, masking each one so that bytes above 127 don't
     * sign-extend.
     */
    private static int paletteColor(final byte[] palette, final int index) {
        return (palette[3 * index] & 0xff) << 16 | (palette[3 * index + 1] & 0xff) << 8 | (palette[3 * index + 2] & 0xff);
    }

    @Test
    public void paletteKeepsTheFrameColours() {
        // Six pixels but only four distinct colours, so a 4-entry palette can hold every colour
        // exactly, duplicates included.
        final int[] colors = {0xff0000, 0x00ff00, 0x0000ff, 0xff0000, 0x123456, 0x0000ff};
        final byte[] palette = new byte[3 * 4];
        final byte[] indices = new byte[colors.length];
        GifHelpers.analyzePixels(argbBytes(colors), palette, indices, 4);
        for (int i = 0; i < colors.length; i++) {
            // Indices are signed bytes, hence the mask; every pixel must look up its own original
            // colour.
            assertEquals(colors[i], paletteColor(palette, indices[i] & 0xff));
        }
    }

    @Test
    public void moreColoursThanThePaletteMapToNearOnes() {
        // 256 shades of grey into 16 entries: each pixel's entry stays within one box of 16 shades.
        final int[] colors = new int[256];
        for (int i = 0; i < colors.length; i++) {
            // i * 0x010101 puts i in all three channels, for example 0x7f7f7f for i = 127.
            colors[i] = i * 0x010101;
        }
        final byte[] palette = new byte[3 * 16];
        final byte[] indices = new byte[colors.length];
        GifHelpers.analyzePixels(argbBytes(colors), palette, indices, 16);
        for (int i = 0; i < colors.length; i++) {
            final int index = indices[i] & 0xff;
            assertTrue(index < 16);
            // Since the palette entry is grey too, the blue byte alone gives its shade, and it
            // must lie within 8 of the pixel's shade.
            assertTrue(Math.abs((paletteColor(palette, index) & 0xff) - i) <= 8);
        }
    }
}
