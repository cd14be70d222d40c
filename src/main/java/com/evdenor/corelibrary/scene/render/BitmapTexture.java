/*
 * Turns one Android bitmap into an OpenGL ES 2.0 texture whose storage can be larger than the
 * image. setBitmap accepts the image once and fixes the storage size. prepare, or the first bind,
 * then runs uploadTexture, which allocates that storage and copies the image into its bottom rows.
 * The four edge getters give the texture coordinates that frame the image inside the storage, and
 * release deletes the GL texture so the next bind uploads again.
 */
package com.evdenor.corelibrary.scene.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Texture backed by a bitmap image.
 */
public class BitmapTexture extends TextureBase implements Texture {

    /**
     * Decides whether uploadTexture fills the padding with shifted copies; the storage size in
     * setBitmap follows usesMipmaps instead.
     */
    private final boolean generateMipmaps;
    private Bitmap bitmap;
    /**
     * 0 means no GL texture exists; bind uploads when it sees 0, and release resets it to 0.
     */
    private int textureId = 0;
    /**
     * Size of the allocated storage; it stays 0 until setBitmap, and until then getRight returns 1
     * and getTop 0.
     */
    private int textureWidth, textureHeight;

    public BitmapTexture(int minFilter, int magFilter) {
        this(minFilter, magFilter, false);
    }

    public BitmapTexture(int minFilter, int magFilter, boolean generateMipmaps) {
        super(minFilter, magFilter, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);
        this.generateMipmaps = generateMipmaps;
    }

    /**
     * Creates the OpenGL texture and uploads the bitmap into it.
     */
    private void uploadTexture() {
        int[] intBuffer = new int[1];
        GLES20.glGenTextures(1, intBuffer, 0);

        textureId = intBuffer[0];

        if (textureId == 0)
            throw new RuntimeException("Unable to generate OpenGL texture.");
        if (bitmap.isRecycled())
            throw new RuntimeException("Unable to create texture based on recycled bitmap.");

        int internalFormat = GLUtils.getInternalFormat(bitmap);
        int type = GLUtils.getType(bitmap);

        // The texture is bound first because glTexImage2D and texSubImage2D below write to
        // whatever texture is bound to GL_TEXTURE_2D.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        applyUnpackAlignment(bitmap);
        applyFilter();
        applyWrap();

        // Passing null allocates storage of the full texture size with undefined contents;
        // texSubImage2D copies the image in afterwards.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, internalFormat, textureWidth, textureHeight, 0, internalFormat, type, null);

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        if (generateMipmaps) {
            // Fill the padding beside the image with shifted copies; the image itself is drawn over them below.
            if (textureWidth != bitmapWidth) {
                // With textureWidth 128 and bitmapWidth 100, the copy starts at x 16, so after the
                // main upload columns 100 to 115 repeat the image's last 16 columns.
                GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, Math.min(16, textureWidth - bitmapWidth), textureHeight - bitmapHeight, bitmap, internalFormat, type);
            }
            if (textureHeight != bitmapHeight) {
                // With textureHeight 128 and bitmapHeight 100, the copy starts at row 12, so rows
                // 12 to 27 hold the image's first 16 rows just before the main upload at row 28.
                GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, textureHeight - bitmapHeight - Math.min(16, textureHeight - bitmapHeight), bitmap, internalFormat, type);
            }
        }
        // The image sits at x 0 and fills the last bitmapHeight rows, which getTop relies on.
        GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, textureHeight - bitmapHeight, bitmap, internalFormat, type);

        generateMipmapIfNeeded();

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    public int getWidth() {
        if (bitmap == null) {
            return 0;
        } else if (bitmap.isRecycled()) {
            throw new RuntimeException("Unable to retrieve texture width - recycled bitmap.");
        }
        return bitmap.getWidth();
    }

    /**
     * Sets the picture to the source.
     *
     * @param bitmap New picture.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null) throw new IllegalArgumentException("image cannot be null.");
        if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0)
            throw new IllegalArgumentException("image dimensions not valid.");
        // The bitmap can be set only once, so the storage size computed below never changes for
        // this instance.
        if (this.bitmap != null) throw new IllegalStateException("Image cannot be set if more than once.");

        this.bitmap = bitmap;

        if (this.usesMipmaps()) {
            // With mipmaps the storage is a square sized from both dimensions; otherwise
            // nextPowerOfTwo sizes each side on its own.
            textureWidth = maxPowerOfTwo(this.bitmap.getWidth(), this.bitmap.getHeight());
            textureHeight = textureWidth;
        } else {
            textureWidth = nextPowerOfTwo(this.bitmap.getWidth());
            textureHeight = nextPowerOfTwo(this.bitmap.getHeight());
        }
    }

    @Override
    public int getHeight() {
        if (bitmap == null) {
            return 0;
        } else if (bitmap.isRecycled()) {
            throw new RuntimeException("Unable to retrieve texture height - recycled bitmap.");
        }
        return bitmap.getHeight();
    }

    @Override
    public float getLeft() {
        return 0;
    }

    @Override
    public float getRight() {
        // Fraction of the storage width the image covers: a 100-pixel image in 128-wide storage
        // gives 0.78125.
        return textureWidth > 0 ? ((float) getWidth() / textureWidth) : 1;
    }

    @Override
    public float getTop() {
        // The image fills the last rows, so its top edge is 1 minus the covered fraction: 60 rows
        // in 64 give 0.0625.
        return textureHeight > 0 ? (1.0f - ((float) getHeight() / textureHeight)) : 0;
    }

    @Override
    public float getBottom() {
        return 1;
    }

    @Override
    public void prepare() {
        if (bitmap != null) {
            // Does nothing until setBitmap has been called.
            uploadTexture();
        }
    }

    @Override
    public void bind() {
        if (bitmap == null) {
            throw new IllegalStateException("To bind the texture, image has to be available.");
        }
        // Uploads lazily, so a texture that was released or never prepared is rebuilt from the
        // kept bitmap on its first bind.
        if (textureId == 0) {
            uploadTexture();
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
    }

    @Override
    public void release() {
        // Deletes the OpenGL texture; the next bind uploads the bitmap again.
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
    }
}
