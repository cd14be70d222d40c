/*
 * Draws through TexturedDrawable with a BitmapTexture and passes each new bitmap straight to that
 * texture.
 */
package com.evdenor.corelibrary.scene.render;

import android.graphics.Bitmap;

/**
 * Renderer that uses a bitmap texture.
 */
public class BitmapTextureRenderer extends TexturedDrawable implements BitmapTextureSource {

    public BitmapTextureRenderer(BitmapTexture texture, SceneShaderProgram shaderProgram) {
        super(texture, shaderProgram);
    }

    /**
     * The cast depends on the texture given to the constructor being a BitmapTexture.
     */
    @Override
    public void setBitmap(Bitmap bitmap) {
        ((BitmapTexture) texture).setBitmap(bitmap);
    }

    @Override
    public Texture getTexture() {
        return this.texture;
    }
}
