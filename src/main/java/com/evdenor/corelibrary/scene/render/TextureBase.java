package com.evdenor.corelibrary.scene.render;

import android.graphics.Bitmap;

import static android.opengl.GLES20.*;

/**
 * Common code for OpenGL texture implementations.
 */
public abstract class TextureBase
{
    private final int minFilter;
    private final int magFilter;
    private final int wrapS;
    private final int wrapT;

    /**
     * @param minFilter         Minification filter to be applied to the texture. See glTexParameteri for references.
     * @param magFilter         Magnification filter to be applied to the texture. See glTexParameteri for references.
     * @param wrapS             Wrap parameter for texture coordinate s. See glTexParameteri for more information.
     * @param wrapT             Wrap parameter for texture coordinate t. See glTexParameteri for more information.
     */
    public TextureBase(int minFilter, int magFilter, int wrapS, int wrapT)
    {
        this.minFilter = minFilter;
        this.magFilter = magFilter;
        this.wrapS = wrapS;
        this.wrapT = wrapT;
    }

    /**
     * @param value Integer value.
     * @return Lowest power of two, not smaller than 4, that is higher or equal to the provided value.
     */
    protected int nextPowerOfTwo(int value)
    {
        int powerOfTwo = 4;
        while (value > powerOfTwo)
            powerOfTwo *= 2;
        return powerOfTwo;
    }

    /**
     * @param firstValue First integer value.
     * @param secondValue Second integer value.
     * @return Max of the two closest power of two values, that are higher or equal to specified values respectively.
     */
    protected int maxPowerOfTwo(int firstValue, int secondValue)
    {
        return Math.max(nextPowerOfTwo(firstValue), nextPowerOfTwo(secondValue));
    }

    /**
     * Sets the unpack alignment parameter matching the config of provided bitmap.
     */
    protected void applyUnpackAlignment(Bitmap bitmap)
    {
        if (bitmap == null)
            throw new IllegalArgumentException("bitmap cannot be null.");

        // Determine the value of unpack alignment parameter.
        int unpackAlignment = 4;
        switch (bitmap.getConfig())
        {
            case ARGB_8888:
            {
                unpackAlignment = 4;
                break;
            }

            case RGB_565:
            {
                unpackAlignment = 2;
                break;
            }

            case ALPHA_8:
            {
                unpackAlignment = 1;
                break;
            }

            default:
            {
                throw new RuntimeException("Unable to generate OpenGL texture.");
            }
        }

        // Set the unpack alignment value.
        glPixelStorei(GL_UNPACK_ALIGNMENT, unpackAlignment);
    }

    /**
     * Apply filter parameters to the currently bound texture.
     */
    protected void applyFilter()
    {
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, minFilter);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, magFilter);
    }

    /**
     * Generates a mipmap for currently bound texture.
     */
    protected void generateMipmapIfNeeded()
    {
        if (usesMipmaps())
            glGenerateMipmap(GL_TEXTURE_2D);
    }

    /**
     * @return True, if specified min/mag filters require mipmap generation.
     */
    protected boolean usesMipmaps()
    {
        boolean usesMin = (minFilter == GL_NEAREST_MIPMAP_NEAREST ||
                minFilter == GL_NEAREST_MIPMAP_LINEAR ||
                minFilter == GL_LINEAR_MIPMAP_NEAREST ||
                minFilter == GL_LINEAR_MIPMAP_LINEAR);

        boolean usesMag = (magFilter == GL_NEAREST_MIPMAP_NEAREST ||
                magFilter == GL_NEAREST_MIPMAP_LINEAR ||
                magFilter == GL_LINEAR_MIPMAP_NEAREST ||
                magFilter == GL_LINEAR_MIPMAP_LINEAR);

        return (usesMin || usesMag);
    }

    /**
     * Apply wrap parameters to currently bound texture.
     */
    protected void applyWrap()
    {
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, wrapS);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, wrapT);
    }
}
