package com.evdenor.corelibrary.scene.render;

/**
 * Represents a rectangular region of a bitmap texture.
 */
public class TextureRegion implements Texture
{
    private final Texture texture;
    private final int width;
    private final int height;
    private final float minU;
    private final float maxU;
    private final float maxV;
    private final float minV;

    /**
     * @param texture Parent texture, that the region references.
     * @param width Width of the texture region.
     * @param height Height of the texture region.
     * @param minU Lowest U coordinate of the region on the texture.
     * @param maxU Biggest U coordinate of the region on the texture.
     * @param maxV Biggest V coordinate of the region on the texture.
     * @param minV Lowest V coordinate of the region on the texture.
     */
    public TextureRegion(Texture texture, int width, int height, float minU, float maxU, float maxV,
                         float minV)
    {
        if (texture == null)
            throw new IllegalArgumentException("texture cannot be null");
        if (width <= 0)
            throw new IllegalArgumentException("width cannot be lower or equal to zero");
        if (height <= 0)
            throw new IllegalArgumentException("height cannot be lower or equal to zero");

        this.texture = texture;
        this.width = width;
        this.height = height;
        this.minU = minU;
        this.maxU = maxU;
        this.maxV = maxV;
        this.minV = minV;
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
        return minU;
    }

    @Override
    public float getRight()
    {
        return maxU;
    }

    @Override
    public float getTop()
    {
        return maxV;
    }

    @Override
    public float getBottom()
    {
        return minV;
    }

    /**
     * Texture regions have nothing to load themselves.
     */
    @Override
    public void prepare()
    {

    }

    /**
     * Binds the texture.
     */
    @Override
    public void bind()
    {
        texture.bind();
    }

    /**
     * The parent texture is shared by all regions and released by its owner.
     */
    @Override
    public void release()
    {

    }
}
