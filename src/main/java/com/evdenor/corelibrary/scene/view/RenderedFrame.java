package com.evdenor.corelibrary.scene.view;

import java.nio.Buffer;

/**
 * Pixels of one rendered frame: RGBA bytes, rows from the bottom up as OpenGL reads them.
 */
public class RenderedFrame {

    private final Buffer buffer;
    private final int width;
    private final int height;

    /**
     * EXIF orientation of the pixels, set by the receiver of the frame; 0 until then.
     */
    private int rotation;

    /**
     * @param buffer Pixel data, width * height * 4 bytes.
     * @param width  Frame width in pixels.
     * @param height Frame height in pixels.
     */
    public RenderedFrame(Buffer buffer, int width, int height) {
        this.buffer = buffer;
        this.width = width;
        this.height = height;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
