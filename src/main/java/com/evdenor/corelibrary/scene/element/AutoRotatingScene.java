package com.evdenor.corelibrary.scene.element;

import com.evdenor.corelibrary.scene.mesh.GradientGridMesh;
import com.evdenor.corelibrary.scene.render.SizedRenderable;
import com.evdenor.corelibrary.utils.FloatMath;

/**
 * Layout scene that can rotate around the Z axis in fixed steps over time.
 */
public class AutoRotatingScene extends RotatingLayoutScene<GradientGridMesh, SizedRenderable> {

    /**
     * Indicates whether the layout should be auto-rotated over time.
     */
    protected boolean autoRotating = false;

    /**
     * Angle in degrees by which the layout is auto-rotated in each step.
     */
    protected float stepAngle = 30.0f;

    /**
     * Accumulated time since the last rotation step in milliseconds.
     */
    private long accumulatedTime = 0;

    /**
     * Indicates whether the auto-rotation is enabled.
     */
    private final boolean autoRotateEnabled;

    /**
     * Creates a rotating scene for a specific layout identifier. The layout must be applied using the
     * {@link RotatingLayoutScene#applyLayout} method.
     * @param layoutId identifier that identifies the layout.
     * @param autoRotateEnabled whether to enable auto-rotation.
     */
    public AutoRotatingScene(int layoutId, boolean autoRotateEnabled) {
        // The zero scale set below stays until applyLayout sets a scale, which happens only when
        // scales is true.
        super(layoutId);
        this.autoRotateEnabled = autoRotateEnabled;
        /* Hide the model initially. */
        setScale(0.0f, 0.0f, 0.0f);
    }

    @Override
    public boolean update(long timeElapsed) {
        // With auto-rotation enabled, the inherited target-rotation animation is not stepped here;
        // only the fixed steps below change the Z rotation.
        if (autoRotateEnabled) {
            if (timeElapsed < 0) {
                throw new IllegalArgumentException("timeElapsed cannot be lower than zero");
            }
            if (isGeometryVisible() && autoRotating) {
                // Time only accumulates while the geometry is visible and after enableAutoRotation
                // has been called.
                accumulatedTime += timeElapsed;
                float traveledAngle = accumulatedTime / 1000.0f * rotationSpeed[2];
                // E.g. at the default 250 degrees per second, a 30 degree step needs 120 ms of
                // accumulated time.
                if (traveledAngle >= stepAngle) {
                    // Each step turns in the negative direction.
                    rotation[2] = FloatMath.normalizeAngle(rotation[2] - stepAngle);
                    // Time beyond the step is discarded rather than carried into the next step.
                    accumulatedTime = 0;
                    return true;
                }
            }
            return false;
        }
        else {
            return super.update(timeElapsed);
        }
    }

    @Override
    public int getWidth() {
        return graphics.getWidth();
    }

    @Override
    public int getHeight() {
        return graphics.getHeight();
    }

    /**
     * Enables auto-rotation of the layout scene.
     */
    public void enableAutoRotation() {
        this.autoRotating = true;
    }

}
