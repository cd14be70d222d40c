package com.evdenor.corelibrary.scene.element;

import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.scene.ProjectionSettings;
import com.evdenor.corelibrary.scene.TransformableNode;
import com.evdenor.corelibrary.scene.element.gl.Unprojector;
import com.evdenor.corelibrary.scene.mesh.VertexSource;
import com.evdenor.corelibrary.scene.render.Renderable;
import com.evdenor.corelibrary.utils.FloatMath;

import java.util.Locale;

/**
 * Base for an element that is laid out at a specified screen location and can animate its rotation towards a target rotation.
 */
public abstract class RotatingLayoutScene <TGeometry extends VertexSource, TGraphics extends Renderable<TGeometry>>
        extends TransformableNode<TGeometry, TGraphics> implements Sized {

    /**
     * ID that identifies the layout.
     */
    protected final int layoutId;

    /**
     * Indicates whether the model is currently rotating to the target rotation.
     */
    private boolean rotating = false;

    /**
     * Target rotation that the model should be rotated to.
     */
    private float[] targetRotation = new float[3];

    /**
     * Rotation speed in degrees per second for each of the axis.
     */
    protected float[] rotationSpeed = new float[] {250.0f, 250.0f, 250.0f};

    /**
     * Indicates whether the model should be scaled.
     */
    protected boolean scales = true;

    /**
     * Indicates whether the model should be translated.
     */
    protected boolean translates = true;

    /**
     * Indicates whether the model should be rotated.
     */
    protected boolean rotates = true;

    /**
     * World position of the layout's screen position.
     */
    protected final float[] worldPosition = new float[4];

    /**
     * Screen position of the layout.
     */
    protected final int[] screenPosition = new int[2];

    /**
     * World position of the screen point that lies half the layout size before the layout's screen position,
     * used to calculate the world size of the layout.
     */
    protected final float[] anchorWorldPosition = new float[4];

    /**
     * Screen width and height of the layout.
     */
    private final int[] screenSize = new int[2];

    /**
     * The depth along the Z axis at which the layout position is unprojected and the model will be rendered at this depth.
     */
    private float depth = 0.001f;

    /**
     * Constructs a new instance of the {@link RotatingLayoutScene} class.
     * @param layoutId represents the ID that identifies the layout.
     */
    public RotatingLayoutScene(int layoutId) {
        super();
        this.layoutId = layoutId;
    }

    /**
     * Computes the layout centre in reference screen pixels into screenPosition[0] and [1].
     * layoutWidth and layoutHeight must already be the final size from calculateScreenSize,
     * because the edge-aligned cases offset by half of it.
     */
    private static void calculatePosition(
            int[] screenPosition,
            int layoutWidth,
            int layoutHeight,
            float horizontalMargin,
            float verticalMargin,
            int horizontalPosition,
            int verticalPosition,
            ProjectionSettings viewProjectionParameters) {
        if (screenPosition == null) {
            throw new IllegalArgumentException("screenPosition cannot be null.");
        }
        if (screenPosition.length < 2) {
            throw new IllegalArgumentException("screenPosition length cannot be lower than 2.");
        }
        if (viewProjectionParameters == null) {
            throw new IllegalArgumentException("viewProjectionParameters cannot be null.");
        }
        switch (horizontalPosition) {
            // Aligned to the edge at 0: the centre sits half the width inside the margin, e.g.
            // margin 16 and width 200 give 116.
            case 1: screenPosition[0] = Math.round(horizontalMargin) + layoutWidth / 2; break;
            case 2: screenPosition[0] = Math.round(horizontalMargin) + viewProjectionParameters.referenceWidth / 2; break;
            // Aligned to the edge at referenceWidth; the extra 1 puts the edge on the last pixel
            // index, e.g. width 1080, margin 16 and layout width 200 give 1080 - 16 - 100 - 1 =
            // 963.
            case 3: screenPosition[0] = viewProjectionParameters.referenceWidth - Math.round(horizontalMargin) - layoutWidth / 2 - 1; break;
            // Here the margin is a fraction of the reference width, e.g. 0.25 with width 1080
            // gives 270.
            case 4: screenPosition[0] = Math.round(horizontalMargin * viewProjectionParameters.referenceWidth); break;
            case 5:
            case 6:
                // Stretched layouts are always centred; their margin only shrinks their size.
                screenPosition[0] = viewProjectionParameters.referenceWidth / 2; break;
            default: throw new IllegalArgumentException("horizontalPosition identifier is not valid.");
        }

        switch (verticalPosition) {
            // Same rules as the horizontal cases: 7 and 9 align to the edges at 0 and
            // referenceHeight, 8 is offset from the centre, 10 is fractional, 11 and 12 are
            // centred.
            case 7: screenPosition[1] = Math.round(verticalMargin) + layoutHeight / 2; break;
            case 8: screenPosition[1] = Math.round(verticalMargin) + viewProjectionParameters.referenceHeight / 2; break;
            case 9: screenPosition[1] = viewProjectionParameters.referenceHeight - Math.round(verticalMargin) - layoutHeight / 2 - 1; break;
            case 10: screenPosition[1] = Math.round(verticalMargin * viewProjectionParameters.referenceHeight); break;
            case 11:
            case 12:
                screenPosition[1] = viewProjectionParameters.referenceHeight / 2; break;
            default: throw new IllegalArgumentException("verticalPosition identifier is not valid.");
        }
    }

    /**
     * Writes the layout's on-screen width and height into output. They differ from getWidth and
     * getHeight when the layout is turned by 90 or 270 degrees or stretched.
     */
    private void calculateScreenSize(
            int orientation,
            int horizontalPosition, int verticalPosition,
            float horizontalMargin, float verticalMargin,
            ProjectionSettings viewProjectionParameters,
            int[] output) {
        int layoutWidth, layoutHeight;
        // At 90 or 270 degrees the model's width spans the screen vertically.
        if (orientation == 90 || orientation == 270) {
            /* Width and height is swapped. */
            layoutWidth = getHeight();
            layoutHeight = getWidth();
        }
        else {
            layoutWidth = getWidth();
            layoutHeight = getHeight();
        }
        // Position 5 keeps the aspect ratio unless both axes stretch, 6 never does; e.g. a 200x100
        // layout with width 1080 and margin 40 becomes 1000x500 for 5 and 1000x100 for 6.
        if (horizontalPosition == 5 || horizontalPosition == 6) {
            /* Stretch the layout to the screen width without the margins. */
            int finalWidth = viewProjectionParameters.referenceWidth - 2 * Math.round(horizontalMargin);
            // Margins wider than the screen give an empty layout rather than a negative size.
            if (finalWidth < 0) {
                finalWidth = 0;
            }
            if (verticalPosition == 11 || verticalPosition == 12) {
                /* Stretch the layout to the screen height without the margins as well. */
                layoutHeight = viewProjectionParameters.referenceHeight - 2 * Math.round(verticalMargin);
                if (layoutHeight < 0) {
                    layoutHeight = 0;
                }
            }
            else if (horizontalPosition == 5 && layoutWidth > 0){
                /* Keep the aspect ratio of the layout. */
                layoutHeight = Math.round((float)(layoutHeight) / (float)(layoutWidth) * (float)(finalWidth));
            }
            // Assigned last because the aspect-ratio step above still needs the original width.
            layoutWidth = finalWidth;
        }
        else if (verticalPosition == 11 || verticalPosition == 12) {
            /* Stretch the layout to the screen height without the margins. */
            int finalHeight = viewProjectionParameters.referenceHeight - 2 * Math.round(verticalMargin);
            if (finalHeight < 0) {
                finalHeight = 0;
            }
            if (verticalPosition == 11 && layoutHeight > 0){
                /* Keep the aspect ratio of the layout. */
                layoutWidth = Math.round((float)(layoutWidth) / (float)(layoutHeight) * (float)(finalHeight));
            }
            // Assigned after the aspect-ratio step, which still reads the original height.
            layoutHeight = finalHeight;
        }
        output[0] = layoutWidth;
        output[1] = layoutHeight;
    }

    /**
     * Updates the rotation for a single axis.
     * @param axisId identifier of the axis to update.
     * @param timeElapsed time elapsed since the last update in milliseconds.
     * @return whether the rotation of the specified axis is completed.
     */
    private boolean stepRotation(int axisId, long timeElapsed) {
        // Moves one axis the shorter way round towards its target and snaps to the target once the
        // remaining angle fits within this frame's step, so it never overshoots.
        float degreesPerSecond = rotationSpeed[axisId];
        // E.g. 250 degrees per second over 16 ms gives a step of 4 degrees.
        float step = degreesPerSecond * (timeElapsed / 1000.0f);
        float currentRotation = FloatMath.normalizeAngle(rotation[axisId]);
        float targetRotation = FloatMath.normalizeAngle(this.targetRotation[axisId]);
        float angleClockwise =  FloatMath.normalizeAngle(targetRotation - currentRotation);
        // The two directions always add up to a full turn; at exactly 180 degrees the else branch
        // turns in the negative direction.
        float angleCounterClockwise = 360.0f - angleClockwise;
        if (angleClockwise < angleCounterClockwise) {
            // Zero elapsed time still completes an axis that is already on target, because the
            // remaining angle 0 is not greater than the step 0.
            if (angleClockwise <= step) {
                rotation[axisId] = targetRotation;
                return true;
            }
            else {
                // The stored value may leave the normalized range; the next call normalizes it
                // again.
                rotation[axisId] = currentRotation + step;
                return false;
            }
        }
        else {
            if (angleCounterClockwise <= step) {
                rotation[axisId] = targetRotation;
                return true;
            }
            else {
                rotation[axisId] = currentRotation - step;
                return false;
            }
        }
    }

    /**
     * Computes the screen size and position that would be generated for a specific layout and if the layout is applied using
     * the {@link #applyLayout(LayoutDescriptor, Unprojector, int, boolean, DeviceInfo)} method.
     * Makes it possible to calculate a change in screen width and height without applying the actual layout.
     * @param layoutDescriptor describes the layout of the model.
     * @param uiGraphics {@link Unprojector} that provides the view projection parameters.
     * @param orientation orientation of the device in degrees (0, 90, 180 or 270).
     * @param deviceInfoProvider determines the density of the screen.
     * @param expectedScreenPosition the expected X and Y position of the layout.
     * @param expectedScreenDimension the expected width and height of the layout.
     */
    public void computeExpectedLayout(LayoutDescriptor layoutDescriptor, Unprojector uiGraphics,
                                      int orientation, DeviceInfo deviceInfoProvider,
                                      int[] expectedScreenPosition, int[] expectedScreenDimension) {
        // Runs the same size and position steps as applyLayout but writes only into the given
        // arrays, leaving the scene's transform and rotation unchanged. Size is computed before
        // position because edge-aligned positions depend on half the final size.
        if (layoutDescriptor == null) {
            throw new IllegalArgumentException("layoutDescriptor cannot be null.");
        }
        if (uiGraphics == null) {
            throw new IllegalArgumentException("uiGraphics cannot be null.");
        }
        if (orientation != 0 && orientation != 90 &&
                orientation != 180 && orientation != 270) {
            throw new IllegalArgumentException(String.format(Locale.US, "orientation value '%d' is not valid.", orientation));
        }
        if (deviceInfoProvider == null) {
            throw new IllegalArgumentException("deviceInfoProvider cannot be null.");
        }
        if (expectedScreenDimension == null) {
            throw new IllegalArgumentException("expectedScreenDimension cannot be null.");
        }
        if (expectedScreenDimension.length < 2) {
            throw new IllegalArgumentException("expectedScreenDimension length cannot be lower than 2.");
        }
        if (expectedScreenPosition == null) {
            throw new IllegalArgumentException("expectedScreenPosition cannot be null.");
        }
        if (expectedScreenPosition.length < 2) {
            throw new IllegalArgumentException("expectedScreenPosition length cannot be lower than 2.");
        }
        ProjectionSettings viewProjectionParameters = uiGraphics.getProjection();
        if (viewProjectionParameters == null) {
            throw new IllegalStateException("viewProjectionParameters are not available.");
        }
        // The descriptor's width and height are margins, not sizes; density scaling turns them
        // into pixels.
        float horizontalMargin = layoutDescriptor.width;
        float verticalMargin = layoutDescriptor.height;
        if (layoutDescriptor.scaleWidth) {
            horizontalMargin = horizontalMargin * deviceInfoProvider.getDensity();
        }
        if (layoutDescriptor.scaleHeight) {
            verticalMargin = verticalMargin * deviceInfoProvider.getDensity();
        }

        /* Calculate the final screen size. */
        calculateScreenSize(
                orientation,
                layoutDescriptor.horizontalPosition, layoutDescriptor.verticalPosition,
                horizontalMargin, verticalMargin,
                viewProjectionParameters, expectedScreenDimension);

        /* Calculates the expected screen position. */
        calculatePosition(expectedScreenPosition, expectedScreenDimension[0], expectedScreenDimension[1], horizontalMargin, verticalMargin,
                layoutDescriptor.horizontalPosition, layoutDescriptor.verticalPosition, viewProjectionParameters);
    }

    /**
     * Applies the provided layout for the instance.
     * @param layoutDescriptor defines the layout position and margin.
     * @param uiGraphics {@link Unprojector} used for unprojecting the layout position to 3D space along with its dimensions.
     * @param orientation of the device in degrees (0, 90, 180 or 270).
     * @param immediate indicates whether the rotation shall be set immediately instead of being animated.
     * @param deviceInfoProvider used for scaling the layout based on the screen density.
     */
    public void applyLayout(LayoutDescriptor layoutDescriptor, Unprojector uiGraphics,
                            int orientation, boolean immediate,
                            DeviceInfo deviceInfoProvider) {
        // Applies, in order, the final size, the centre, the world position, the rotation and the
        // scale. setDepth must be called before this, because depth is read here for both
        // unprojections.
        if (layoutDescriptor == null) {
            throw new IllegalArgumentException("layoutDescriptor cannot be null.");
        }
        if (uiGraphics == null) {
            throw new IllegalArgumentException("uiGraphics cannot be null.");
        }
        if (orientation != 0 && orientation != 90 && orientation != 180 && orientation != 270) {
            throw new IllegalArgumentException(String.format(Locale.US, "orientation value '%d' is not valid.", orientation));
        }
        if (deviceInfoProvider == null) {
            throw new IllegalArgumentException("deviceInfoProvider cannot be null.");
        }
        ProjectionSettings viewProjectionParameters = uiGraphics.getProjection();
        if (viewProjectionParameters == null) {
            throw new IllegalStateException("viewProjectionParameters are not available.");
        }
        float horizontalMargin = layoutDescriptor.width;
        float verticalMargin = layoutDescriptor.height;
        if (layoutDescriptor.scaleWidth) {
            horizontalMargin = horizontalMargin * deviceInfoProvider.getDensity();
        }
        if (layoutDescriptor.scaleHeight) {
            verticalMargin = verticalMargin * deviceInfoProvider.getDensity();
        }
        // At these orientations the model's local X axis runs along the screen's vertical axis, so
        // the scale below swaps the two world sizes.
        boolean scaleXWith90DegReflection = orientation == 90 || orientation == 270;

        /* Calculate the final screen size. */
        calculateScreenSize(
                orientation,
                layoutDescriptor.horizontalPosition, layoutDescriptor.verticalPosition,
                horizontalMargin, verticalMargin,
                viewProjectionParameters, screenSize);

        /* Prepare the model transform. */
        calculatePosition(screenPosition, screenSize[0], screenSize[1], horizontalMargin, verticalMargin,
                layoutDescriptor.horizontalPosition, layoutDescriptor.verticalPosition, viewProjectionParameters);
        // Unprojects the centre and the corner half a layout away at the same depth; e.g. a
        // 200x100 layout centred at (540, 960) uses the corner (440, 910).
        uiGraphics.unproject(screenPosition[0], screenPosition[1], depth, worldPosition);
        uiGraphics.unproject(screenPosition[0] - screenSize[0] / 2, screenPosition[1] - screenSize[1] / 2, depth, anchorWorldPosition);
        // Doubling the centre-to-corner distance gives the full world width and height the model
        // is scaled to.
        float horizontalDelta = Math.abs(worldPosition[0] - anchorWorldPosition[0]) * 2;
        float verticalDelta = Math.abs(worldPosition[1] - anchorWorldPosition[1]) * 2;
        if (translates) {
            setPosition(worldPosition[0], worldPosition[1], worldPosition[2]);
        }
        if (rotates) {
            if (immediate) {
                // Stops any running animation first, so a later update cannot move the rotation
                // away from the value set here.
                stopRotation();
                setRotation(0.0f, 0.0f, orientation);
            }
            else {
                // Only Z follows the orientation; the X and Y targets return to 0.
                setTargetRotation(0.0f, 0.0f, orientation);
            }
        }
        if (scales) {
            if (scaleXWith90DegReflection) {
                setScale(verticalDelta, horizontalDelta, 1.0f);
            } else {
                setScale(horizontalDelta, verticalDelta, 1.0f);
            }
        }
    }

    /**
     * Updates the model rotation.
     * @param timeElapsed time elapsed since the last update in milliseconds.
     * @return whether the rotation update has been completed.
     */
    public boolean updateRotation(long timeElapsed) {
        // Axes are stepped in order X, Y, Z and the && stops at the first unfinished one, so Y and
        // Z only move once X has reached its target. Returns true only on the update that
        // completes all three.
        if (rotating) {
            if (stepRotation(0, timeElapsed) && stepRotation(1, timeElapsed) && stepRotation(2, timeElapsed)) {
                rotating = false;
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the depth along the Z axis at which the layout position is unprojected and the model will be rendered at this depth.
     * NOTE: This value shall be changed BEFORE calling the {@link #applyLayout(LayoutDescriptor, Unprojector, int, boolean, DeviceInfo)} method.
     * @param depth the depth (the translation along the Z axis) at which the model lies.
     */
    public void setDepth(float depth) {
        this.depth = depth;
    }

    public boolean update(long timeElapsed) {
        if (timeElapsed < 0) {
            throw new IllegalArgumentException("timeElapsed cannot be lower than zero");
        }
        boolean isUpdated = false;
        // Reports an update whenever a rotation was running at the start of the call, including
        // the call that finishes it.
        if (rotating) {
            updateRotation(timeElapsed);
            isUpdated = true;
        }
        return isUpdated;
    }

    /**
     * Sets a target rotation that the model should be rotated to and starts the rotation process.
     * The rotation progresses with each update.
     * Each of the components is a rotation angle around the corresponding axis.
     * @param xRotation rotation around the X axis.
     * @param yRotation rotation around the Y axis.
     * @param zRotation rotation around the Z axis.
     */
    public void setTargetRotation(float xRotation, float yRotation, float zRotation) {
        // Any angle is accepted; stepRotation normalizes it.
        targetRotation[0] = xRotation;
        targetRotation[1] = yRotation;
        targetRotation[2] = zRotation;
        rotating = true;
    }

    /**
     * Sets the speed for rotating the model.
     * The speed is in degrees per second for each of the axis. Must be greater than zero.
     * By default the model is rotated by 250 degrees per second around each of the axis.
     * @param xSpeed rotation speed around the X axis in degrees per second.
     * @param ySpeed rotation speed around the Y axis in degrees per second.
     * @param zSpeed rotation speed around the Z axis in degrees per second.
     */
    public void setRotationSpeed(float xSpeed, float ySpeed, float zSpeed) {
        // A zero speed gives a zero step, so an axis off target would never reach it and the
        // rotation would never finish.
        if (xSpeed <= 0.0f || ySpeed <= 0.0f || zSpeed <= 0.0f) {
            throw new IllegalArgumentException("Rotation speed around any axis cannot be negative or zero.");
        }
        rotationSpeed[0] = xSpeed;
        rotationSpeed[1] = ySpeed;
        rotationSpeed[2] = zSpeed;
    }

    /**
     * Stops any rotation in progress.
     */
    public void stopRotation() {
        // Leaves the current rotation where it is; the target is kept but no longer approached.
        rotating = false;
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

}
