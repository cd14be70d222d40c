/*
 * Loads one bitmap from a ResourceProvider into an OpenGL 2D texture and reports its pixel size
 * with full 0..1 texture coordinates. The constructor only stores the resource id and providers;
 * prepare must run with a current GL context before bind, and width and height stay zero until it
 * does. prepare generates a texture name, checks the bitmap against the device's maximum texture
 * size, uploads it with the filter and wrap settings from TextureBase, then recycles the bitmap.
 * release deletes the texture and resets the id, so a second call does nothing.
 */
package com.evdenor.corelibrary.scene.render;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.device.DeviceInfo;

import java.util.Locale;

import static android.opengl.GLES20.*;

/**
 * Texture, that is loaded from a bitmap supplied by the data provider.
 */
public class BitmapTexture2 extends TextureBase implements Texture
{
    private final int resourceId;
    private final ResourceProvider dataProvider;
    private final DeviceInfo deviceInfoProvider;
    private int textureId;
    private int width;
    private int height;

    public BitmapTexture2(int resourceId, ResourceProvider dataProvider, DeviceInfo deviceInfoProvider)
    {
        // Linear filtering for both min and mag means usesMipmaps is false, so
        // generateMipmapIfNeeded never builds mipmaps for this texture.
        super(GL_LINEAR, GL_LINEAR, GL_CLAMP_TO_EDGE, GL_CLAMP_TO_EDGE);
        if (dataProvider == null)
            throw new IllegalArgumentException("dataProvider cannot be null.");
        if (deviceInfoProvider == null)
            throw new IllegalArgumentException("deviceInfoProvider cannot be null.");

        this.resourceId = resourceId;
        this.dataProvider = dataProvider;
        this.deviceInfoProvider = deviceInfoProvider;
    }

    @Override
    public int getWidth()
    {
        return width;
    }

    @Override
    public int getHeight()
    {
        return height;
    }

    @Override
    public float getLeft()
    {
        return 0.0f;
    }

    @Override
    public float getRight()
    {
        return 1.0f;
    }

    @Override
    public float getTop()
    {
        return 0.0f;
    }

    @Override
    public float getBottom()
    {
        return 1.0f;
    }

    /**
     * Loads a texture from provided bitmap.
     */
    @Override
    public void prepare()
    {
        // Generate the texture.
        int[] textureObject = new int[1];
        glGenTextures(1, textureObject, 0);
        textureId = textureObject[0];
        // Zero is not a usable texture name, so it signals that generation failed.
        if (textureId == 0)
            throw new RuntimeException("Unable to generate OpenGL texture.");

        Bitmap bitmap = dataProvider.getBitmap(resourceId);
        if (bitmap == null)
            throw new RuntimeException("Unable to retrieve bitmap '" + resourceId + "'.");

        // The size is stored before the limit check, so width and height hold the rejected size
        // even when prepare throws.
        width = bitmap.getWidth();
        height = bitmap.getHeight();

        // Either dimension over the limit rejects the bitmap; e.g. with a limit of 4096 a 5000 x
        // 100 bitmap throws.
        int maxTexSize = deviceInfoProvider.getMaxTextureSize();
        if (width > maxTexSize || height > maxTexSize)
        {
            throw new RuntimeException(String.format(Locale.US, "Unable to load bitmap into texture - " +
                "bitmap size %d x %d is not supported.", width, height));
        }

        // Must come before the upload so the row alignment matches the bitmap config; unsupported
        // configs throw here.
        applyUnpackAlignment(bitmap);

        // Bind the texture.
        glBindTexture(GL_TEXTURE_2D, textureId);

        // Apply texture parameters.
        applyFilter();
        applyWrap();

        // Uploads mip level 0 from the bitmap into the texture bound just above.
        GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
        generateMipmapIfNeeded();

        // Unbind the texture.
        glBindTexture(GL_TEXTURE_2D, 0);

        // After the upload the pixels live in GL memory; once recycled, the Bitmap object can no
        // longer be read or drawn.
        bitmap.recycle();
    }

    /**
     * Binds the texture.
     */
    @Override
    public void bind()
    {
        glBindTexture(GL_TEXTURE_2D, textureId);
    }

    /**
     * Deletes the texture.
     */
    @Override
    public void release()
    {
        // The guard makes repeated release calls harmless; afterwards bind passes 0, which unbinds
        // the 2D target.
        if (textureId != 0)
        {
            glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
    }
}
