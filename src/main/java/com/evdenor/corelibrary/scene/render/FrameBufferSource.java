package com.evdenor.corelibrary.scene.render;

/**
 * Interface for textures backed by a frame buffer that can be rendered to.
 */
public interface FrameBufferSource extends Texture {

    /**
     * FrameBufferTexture reallocates its buffers only when the new size exceeds the allocated
     * texture.
     */
    void setTextureSize(int width, int height);
    void bindFramebuffer();
    void unbindFramebuffer();
    void createFramebuffer();
    int getTextureUnit();
    boolean isPremultiplied();
}
