package com.evdenor.corelibrary.gif;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an animated GIF89a, frame by frame, to a stream. The first frame sets the image size and
 * carries the global colour table; later frames carry their own.
 */
class GifFrameEncoder {

    private OutputStream outputStream;
    private boolean firstFrame = true;
    /**
     * Frame delay in hundredths of a second.
     */
    private int delay;
    /**
     * Loop count of the NETSCAPE2.0 extension; 0 loops forever, -1 writes no extension.
     */
    private int repeat = -1;
    private int quality = 10;

    /**
     * @param ms Delay between frames in milliseconds; GIF keeps hundredths of a second.
     */
    void setDelay(final int ms) {
        delay = Math.round(ms / 10.0f);
    }

    void setRepeat(final int repeat) {
        this.repeat = repeat;
    }

    /**
     * @param quality 1 to 20, lower is better: 1 to 7 keep 256 colours a frame, 8 to 14 keep 128,
     *                15 to 20 keep 64.
     */
    void setQuality(final int quality) {
        this.quality = Math.max(1, Math.min(20, quality));
    }

    /**
     * Writes the GIF header.
     */
    boolean start(final OutputStream outputStream) {
        this.outputStream = outputStream;
        firstFrame = true;
        try {
            writeString("GIF89a");
        } catch (final IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Adds one frame of ARGB colours, row by row.
     */
    boolean addFrame(final int[] argb, final int width, final int height) {
        if (outputStream == null || argb == null || argb.length < width * height) {
            return false;
        }
        final int depth = 8 - (quality - 1) / 7;
        final byte[] pixels = new byte[width * height * 4];
        for (int i = 0; i < width * height; i++) {
            pixels[4 * i] = (byte) (argb[i] >>> 24);
            pixels[4 * i + 1] = (byte) (argb[i] >> 16);
            pixels[4 * i + 2] = (byte) (argb[i] >> 8);
            pixels[4 * i + 3] = (byte) argb[i];
        }
        final byte[] palette = new byte[3 << depth];
        final byte[] indices = new byte[width * height];
        GifHelpers.analyzePixels(pixels, palette, indices, 1 << depth);
        try {
            if (firstFrame) {
                // Logical screen descriptor: global colour table of 2^depth entries, 8-bit colour
                // resolution, background 0, no aspect ratio.
                writeShort(width);
                writeShort(height);
                outputStream.write(0x80 | 0x70 | (depth - 1));
                outputStream.write(0);
                outputStream.write(0);
                outputStream.write(palette);
                if (repeat >= 0) {
                    outputStream.write(new byte[]{0x21, (byte) 0xff, 0x0b});
                    writeString("NETSCAPE2.0");
                    outputStream.write(3);
                    outputStream.write(1);
                    writeShort(repeat);
                    outputStream.write(0);
                }
            }
            // Graphic control extension: no disposal, no transparency, the frame delay.
            outputStream.write(new byte[]{0x21, (byte) 0xf9, 4, 0});
            writeShort(delay);
            outputStream.write(0);
            outputStream.write(0);
            // Image descriptor covering the whole image; later frames bring a local colour table.
            outputStream.write(0x2c);
            writeShort(0);
            writeShort(0);
            writeShort(width);
            writeShort(height);
            if (firstFrame) {
                outputStream.write(0);
            } else {
                outputStream.write(0x80 | (depth - 1));
                outputStream.write(palette);
            }
            new LzwEncoder(width, height, indices, depth).writeHeader(outputStream);
        } catch (final IOException e) {
            return false;
        }
        firstFrame = false;
        return true;
    }

    /**
     * Writes the GIF trailer. The stream stays open; its owner closes it.
     */
    boolean finish() {
        if (outputStream == null) {
            return false;
        }
        try {
            outputStream.write(0x3b);
            outputStream.flush();
        } catch (final IOException e) {
            return false;
        } finally {
            outputStream = null;
        }
        return true;
    }

    private void writeShort(final int value) throws IOException {
        outputStream.write(value & 0xff);
        outputStream.write((value >> 8) & 0xff);
    }

    private void writeString(final String value) throws IOException {
        for (int i = 0; i < value.length(); i++) {
            outputStream.write((byte) value.charAt(i));
        }
    }
}
