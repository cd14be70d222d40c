package com.evdenor.effects.wheel;

import com.evdenor.corelibrary.scene.element.AutoRotatingScene;
import com.evdenor.corelibrary.ui.SpinnerAnimations;

/**
 * Scene used to display the color wheel.
 */
public class ColorWheelScene extends AutoRotatingScene {

    /**
     * Creates a new {@code ColorWheelScene} with the given number of segments.
     *
     * @param segmentCount Number of segments to display.
     */
    public ColorWheelScene(int segmentCount) {
        // stepAngle is one full turn split evenly over SpinnerAnimations.steps; for example, 12
        // steps give 30 degrees per step.
        super(segmentCount, true);
        stepAngle = 360.0f / SpinnerAnimations.steps;
        setRotationSpeed(240.0f, 240.0f, 240.0f);
        enableAutoRotation();
        rotates = false;
    }

    /**
     * Turns the stepwise auto-rotation on or off.
     *
     * @param rotating True to rotate the wheel.
     */
    public void setRotating(boolean rotating) {
        autoRotating = rotating;
    }
}
