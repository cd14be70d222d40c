package com.evdenor.corelibrary.scene.render;

/**
 * Interface for a texture.
 */
public interface Texture {

    int getWidth();
    int getHeight();
    /**
     * Coordinates and offsets locate the image inside a texture that can be larger than it.
     */
    float getU();
    float getV();
    float getUOffset();
    float getVOffset();

    void prepare();
    void bind();
}
