package com.evdenor.corelibrary.scene.element;

import android.util.SparseArray;

import com.evdenor.corelibrary.scene.mesh.GradientGridMesh;
import com.evdenor.corelibrary.scene.mesh.VertexSource;
import com.evdenor.corelibrary.scene.render.SizedRenderable;

/**
 * Represents a button with geometries for active and inactive state, together with touch hitbox for registering
 * touches.
 */
public class Button2 extends RotatingLayoutScene implements ButtonState
{
    // Button geometries with specified index.
    private final SparseArray<GradientGridMesh> upGeometries;
    private final SparseArray<GradientGridMesh> downGeometries;

    // Currently displayed state (0 - released, 1 - pressed), enabled flag and geometry index of the button.
    private int state;
    private boolean enabled;
    private int index;

    /**
     * @param layoutId Id of the layout settings, applied on the object.
     * @param upGeometryMap Map with geometry for inactive state. Must not be empty.
     * @param downGeometryMap Map with geometry for active state. Must not be empty.
     */
    public Button2(int layoutId, SparseArray<GradientGridMesh> upGeometryMap,
                   SparseArray<GradientGridMesh> downGeometryMap)
    {
        super(layoutId);
        state = 0;
        enabled = true;
        index = 0;

        // Validation of supplied parameters.
        if (upGeometryMap == null)
            throw new IllegalArgumentException("geometryUp cannot be null.");
        if (upGeometryMap.size() == 0)
            throw new IllegalArgumentException("geometryUp cannot be empty.");
        if (downGeometryMap == null)
            throw new IllegalArgumentException("geometryDown cannot be null.");
        if (downGeometryMap.size() == 0)
            throw new IllegalArgumentException("geometryDown cannot be empty.");

        // Initialize containers for geometry.
        upGeometries = new SparseArray<GradientGridMesh>();
        downGeometries = new SparseArray<GradientGridMesh>();

        // Initialize up geometries container.
        for (int i = 0; i < upGeometryMap.size(); ++i)
        {
            GradientGridMesh current = upGeometryMap.valueAt(i);
            if (current == null)
                throw new IllegalArgumentException("geometryUp map cannot contain null values.");
            upGeometries.put(upGeometryMap.keyAt(i), current);
        }

        // Initialize down geometries container.
        for (int i = 0; i < downGeometryMap.size(); ++i)
        {
            GradientGridMesh current = downGeometryMap.valueAt(i);
            if (current == null)
                throw new IllegalArgumentException("geometryDown map cannot contain null values.");
            downGeometries.put(downGeometryMap.keyAt(i), current);
        }

        // Hide the button initially.
        setScale(0.0f, 0.0f, 0.0f);
    }

    /**
     * Specifies index of the geometry to be used to represent the button.
     * @param index Id of the geometry in geometry maps to be used.
     */
    public void setIndex(int index)
    {
        this.index = index;
    }

    @Override
    public void setGeometry(VertexSource vertexSource)
    {
        rejectGeometryChange((GradientGridMesh)vertexSource);
    }

    /**
     * Rejects the change of button's geometry.
     * @param geometry Geometry to replace current geometry with.
     */
    public void rejectGeometryChange(GradientGridMesh geometry)
    {
        throw new IllegalStateException("Button geometry cannot be changed, after it was constructed.");
    }

    /**
     * @return True, if specified point (x,y) hits the button's geometry hitbox.
     */
    public boolean containsPoint(float x, float y)
    {
        float minX;
        float maxX;
        float minY;
        float maxY;

        int quartersOfRotation = Math.round(rotation[2] / 90.0f);
        quartersOfRotation *= 90;
        quartersOfRotation %= 360;
        quartersOfRotation %= 180;
        if (quartersOfRotation == 0)
        {
            minX = position[0] - (scale[0] / 2.0f);
            maxX = position[0] + (scale[0] / 2.0f);
            minY = position[1] - (scale[1] / 2.0f);
            maxY = position[1] + (scale[1] / 2.0f);
        }
        else
        {
            minX = position[0] - (scale[1] / 2.0f);
            maxX = position[0] + (scale[1] / 2.0f);
            minY = position[1] - (scale[0] / 2.0f);
            maxY = position[1] + (scale[0] / 2.0f);
        }

        return (x > minX && x < maxX && y > minY && y < maxY);
    }

    /**
     * @return Currently displayed geometry of the button itself.
     */
    @Override
    public VertexSource getGeometry()
    {
        return currentGeometry();
    }

    /**
     * @return Width of the button.
     */
    @Override
    public int getWidth()
    {
        return ((SizedRenderable)graphics).getWidth();
    }

    /**
     * @return Height of the button.
     */
    @Override
    public int getHeight()
    {
        return ((SizedRenderable)graphics).getHeight();
    }

    /**
     * @return State of the button.
     */
    @Override
    public int getState()
    {
        return state;
    }

    /**
     * @return True, when the button is enabled.
     */
    @Override
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * @return Button geometry associated with currently set index.
     */
    public GradientGridMesh currentGeometry()
    {
        return ((state == 1) ? downGeometries.get(index) : upGeometries.get(index));
    }

    /**
     * Switches the button to the active state.
     */
    public void press()
    {
        state = 1;
    }

    /**
     * Switches the button to the inactive state.
     */
    public void release2()
    {
        state = 0;
    }

    @Override
    public int getIndex()
    {
        return index;
    }
}
