package com.evdenor.corelibrary.scene.render;

/**
 * Interface for a texture.
 */
public interface Texture {

    int getWidth();
    int getHeight();
    /**
     * Edges locate the image inside a texture that can be larger than it.
     */
    float getLeft();
    float getRight();
    float getTop();
    float getBottom();

    void prepare();
    void bind();
    void release();
}
