package com.evdenor.corelibrary.scene.render;

import android.graphics.Bitmap;

/**
 * Interface for renderers that support a bitmap-based texture.
 */
public interface BitmapTextureSource extends SizedRenderable {

    /**
     * With a BitmapTexture, only one bitmap can ever be set.
     */
    void setBitmap(Bitmap bitmap);
    Texture getTexture();
}
