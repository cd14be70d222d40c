/*
 * Button2 built from the same up and down geometry maps, with the same validation, that then sets
 * the inherited rotates flag to false.
 */
package com.evdenor.corelibrary.scene.element;

import android.util.SparseArray;

import com.evdenor.corelibrary.scene.mesh.GradientGridMesh;

/**
 * Button with rotation disabled.
 */
public class ToggleButton extends Button2
{
    public ToggleButton(int layoutId, SparseArray<GradientGridMesh> upGeometries,
                        SparseArray<GradientGridMesh> downGeometries)
    {
        super(layoutId, upGeometries, downGeometries);
        rotates = false;
    }
}
