package com.evdenor.corelibrary.scene;

/**
 * Projection settings.
 */
public class ProjectionSettings {

    /**
     * Reference width in pixels.
     */
    public int referenceWidth = 480;

    /**
     * Reference height in pixels.
     */
    public int referenceHeight = 640;

    /**
     * Left edge of the near clipping plane.
     */
    public float left = -1f;

    /**
     * Right edge of the near clipping plane.
     */
    public float right = 1f;

    /**
     * Bottom edge of the near clipping plane.
     */
    public float bottom = -1f;

    /**
     * Top edge of the near clipping plane.
     */
    public float top = 1f;

    /**
     * Position of the near clipping plane.
     */
    public float nearPlane = 0.1f;

    /**
     * Position of the far clipping plane.
     */
    public float farPlane = 5000f;

    /**
     * Constructs the projection settings.
     */
    public ProjectionSettings() {}

    /**
     * Constructs the projection settings.
     *
     * @param nearPlane Position of the near clipping plane.
     * @param farPlane  Position of the far clipping plane.
     */
    public ProjectionSettings(float nearPlane, float farPlane) {
        // Only the clipping planes change here. The reference size and the left, right, bottom and
        // top edges keep their defaults: a 480 by 640 reference and edges at -1 and 1.
        this.nearPlane = nearPlane;
        this.farPlane = farPlane;
    }
}
