/*
 * Scene element whose width and height are plain values set through setWidth and setHeight and
 * reported as is by the getters; it starts at zero scale, so it stays hidden until something
 * rescales it.
 */
package com.evdenor.corelibrary.scene.element;

import com.evdenor.corelibrary.scene.mesh.GradientGridMesh;
import com.evdenor.corelibrary.scene.render.Renderable;

/**
 * Scene element with graphics and explicitly set dimensions.
 */
public class Panel extends RotatingLayoutScene<GradientGridMesh, Renderable<GradientGridMesh>>
{
    private int width;
    private int height;

    public Panel(int layoutId)
    {
        super(layoutId);

        // Hide the panel until needed.
        setScale(0.0f, 0.0f, 0.0f);
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public void setHeight(int height)
    {
        this.height = height;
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
}
