/*
 * Provides an off-screen render target: a color texture attached to a frame buffer, with an
 * optional 16-bit depth render buffer. The constructor only records the requested size and sizes
 * the storage; no GL object exists until createFramebuffer builds the texture and then the frame
 * buffer that attaches it. setTextureSize changes the used area and rebuilds everything only when
 * the storage is too small, while getRight and getBottom report how much of the storage that area
 * covers. bind samples the texture, bindFramebuffer and unbindFramebuffer redirect drawing, and
 * release deletes all three objects.
 */
package com.evdenor.corelibrary.scene.render;

import android.opengl.GLES20;

import com.evdenor.corelibrary.device.DeviceInfo;

import java.util.Locale;

/**
 * Texture that can be rendered to.
 */
public class FrameBufferTexture extends TextureBase implements FrameBufferSource {

    private final DeviceInfo deviceInfo;
    /**
     * Only stored and reported by getTextureUnit; bind does not select this unit.
     */
    private final int textureUnit;
    private final boolean premultiplied;
    private final boolean hasDepth;
    /**
     * 0 means the object does not exist; release resets the ids to 0 after deleting.
     */
    private int textureId = 0, framebufferId = 0, renderbufferId = 0;
    /**
     * The used area last requested; the texture coordinates are derived from it.
     */
    private int width, height;
    /**
     * Allocated storage size; only setTextureSize changes it, and only when a request exceeds it.
     */
    private int textureWidth, textureHeight;

    public FrameBufferTexture(int textureUnit, int minFilter, int magFilter, int maxWidth, int maxHeight, boolean premultiplied, boolean hasDepth, DeviceInfo deviceInfoProvider) {
        super(minFilter, magFilter, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);

        if (maxWidth <= 0) {
            throw new IllegalArgumentException("maxWidth cannot be lower or equal zero.");
        }
        if (maxHeight <= 0) {
            throw new IllegalArgumentException("maxHeight cannot be lower or equal zero.");
        }
        if (deviceInfoProvider == null) {
            throw new IllegalArgumentException("deviceInfoProvider cannot be null.");
        }

        width = maxWidth;
        height = maxHeight;
        deviceInfo = deviceInfoProvider;
        this.textureUnit = textureUnit;
        this.premultiplied = premultiplied;
        this.hasDepth = hasDepth;

        // Rejected at construction, before any GL object is created.
        if (usesMipmaps()) {
            throw new IllegalStateException("mipmaps not supported for frame buffer texture");
        }

        textureWidth = nextPowerOfTwo(width);
        textureHeight = nextPowerOfTwo(height);
    }

    /**
     * Releases the frame buffer, render buffer and texture.
     */
    @Override
    public void release() {
        // One scratch array serves all three deletions, and each id is reset to 0, so a second
        // release does nothing.
        int[] intBuffer = new int[]{0};
        if (framebufferId != 0) {
            intBuffer[0] = framebufferId;
            GLES20.glDeleteFramebuffers(1, intBuffer, 0);
            framebufferId = 0;
        }
        if (renderbufferId != 0) {
            intBuffer[0] = renderbufferId;
            GLES20.glDeleteRenderbuffers(1, intBuffer, 0);
            renderbufferId = 0;
        }
        if (textureId > 0) {
            intBuffer[0] = textureId;
            GLES20.glDeleteTextures(1, intBuffer, 0);
            textureId = 0;
        }
    }

    /**
     * Creates the texture.
     */
    private void createTexture() {
        int[] intBuffer = new int[1];
        GLES20.glGenTextures(1, intBuffer, 0);
        textureId = intBuffer[0];

        if (textureId == 0) throw new RuntimeException("Unable to generate OpenGL texture.");

        // The storage size, not the used area, must fit within the device's maximum texture size.
        int maxTextureSize = deviceInfo.getMaxTextureSize();
        if (textureWidth > maxTextureSize || textureHeight > maxTextureSize)
            throw new RuntimeException(String.format(Locale.US, "Unable to create texture - texture size %d x %d is not supported.", textureWidth, textureHeight));

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        applyFilter();
        applyWrap();

        // Allocates RGBA storage with undefined contents; rendering into the frame buffer fills
        // it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, textureWidth, textureHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

        // Unbind texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Creates the frame buffer and, if depth is used, a depth render buffer.
     */
    private void createFramebufferObjects() {
        int[] intBuffer = new int[1];
        GLES20.glGenFramebuffers(1, intBuffer, 0);
        framebufferId = intBuffer[0];

        if (framebufferId == 0) throw new RuntimeException("Unable to generate frame buffer object.");

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);

        if (hasDepth) {
            GLES20.glGenRenderbuffers(1, intBuffer, 0);
            renderbufferId = intBuffer[0];

            if (renderbufferId == 0) throw new RuntimeException("Unable to generate render buffer object.");

            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbufferId);
            // The depth buffer matches the texture's storage size, as every attachment of a
            // complete frame buffer must in OpenGL ES 2.0.
            GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, textureWidth, textureHeight);
        }
        // Attaches level 0 of the texture made in createTexture, so createTexture must run before
        // this method.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);

        if (hasDepth) {
            GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, renderbufferId);
        }

        int framebufferStatus = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        // Any status other than complete throws, with the numeric status in the message.
        if (framebufferStatus != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException("Failed to set up frame buffer with status " + String.valueOf(framebufferStatus) + ".");
        }

        // Both bindings are reset so that later drawing goes to the default frame buffer.
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void setTextureSize(int width, int height) {
        if (width <= 0) throw new IllegalArgumentException("width has to be > 0.");
        if (height <= 0) throw new IllegalArgumentException("height has to be > 0.");

        // Stored even when no reallocation happens, so getRight and getBottom follow the new size.
        this.width = width;
        this.height = height;

        // Only growth reallocates: with 512 by 512 storage, setTextureSize(300, 200) keeps it and
        // getRight becomes 300/512, about 0.586, while setTextureSize(600, 200) rebuilds
        // everything at a larger size.
        if (width > textureWidth || height > textureHeight) {
            // Requires allocation of a larger frame buffer.

            release();
            textureWidth = nextPowerOfTwo(width);
            textureHeight = nextPowerOfTwo(height);
            // Recreates the GL objects at once, even if createFramebuffer was never called before.
            createFramebuffer();
        }
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public float getLeft() {
        return 0;
    }

    @Override
    public float getRight() {
        return ((float) width / textureWidth);
    }

    @Override
    public float getTop() {
        return 0;
    }

    @Override
    public float getBottom() {
        // Unlike BitmapTexture, the used area starts at coordinate 0 on both axes, so getTop is 0
        // and getBottom is height / textureHeight.
        return ((float) height / textureHeight);
    }

    @Override
    public void prepare() {
        // Intentionally left blank; the frame buffer objects are created by createFramebuffer.
    }

    @Override
    public void bind() {
        // Before createFramebuffer, textureId is 0, so this binds texture name 0.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
    }

    @Override
    public void bindFramebuffer() {
        // Sends drawing into the texture; before createFramebuffer the id is 0, which is the
        // default frame buffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
    }

    @Override
    public void unbindFramebuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public void createFramebuffer() {
        createTexture();
        createFramebufferObjects();
    }

    @Override
    public int getTextureUnit() {
        return textureUnit;
    }

    @Override
    public boolean isPremultiplied() {
        return premultiplied;
    }
}
