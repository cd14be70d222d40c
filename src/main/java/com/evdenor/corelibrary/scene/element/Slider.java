/*
 * Draggable slider made of a track node and a thumb node, laid out in pixels against one screen
 * edge. setViewTransform turns the track's pixel rectangle into the world bounds minX..maxY
 * through the Unprojector. Those bounds then drive thumb placement, touch hit tests and the
 * mapping between a world position and a value in 0..1. A touch session runs beginDrag, then
 * continueDrag for each move, then endDrag; value changes made by touch pass through updateValue,
 * which reports them to the DragListener. The shared screenPosition and worldPosition arrays are
 * scratch buffers that every unprojection overwrites.
 */
package com.evdenor.corelibrary.scene.element;

import android.view.MotionEvent;

import com.evdenor.corelibrary.common.DragListener;
import com.evdenor.corelibrary.scene.ProjectionSettings;
import com.evdenor.corelibrary.scene.TransformableNode;
import com.evdenor.corelibrary.scene.element.gl.Unprojector;
import com.evdenor.corelibrary.scene.mesh.GradientGridMesh;
import com.evdenor.corelibrary.scene.render.SizedRenderable;
import com.evdenor.corelibrary.utils.FloatMath;

/**
 * UI element, which represents a slider.
 */
public class Slider extends RotatingLayoutScene<GradientGridMesh, SizedRenderable> implements Placeable
{
    // Pixel position of the track along the screen edge it is attached to.
    private int fixedX;
    private int fixedY;

    // Pixel distance of the track from the right and bottom screen edges.
    private int marginX;
    private int marginY;

    // Screen edge of the track: 1 - top, 2 - left, 3 - right, 4 - bottom. With 2 and 3 the thumb moves along the
    // Y axis, otherwise along the X axis.
    private int orientation;

    // Controls of the slider: track and the thumb.
    private TransformableNode<GradientGridMesh, SizedRenderable> trackTransform;
    private TransformableNode<GradientGridMesh, SizedRenderable> thumbTransform;

    /**
     * Converts screen pixels to world coordinates; until it is set with a projection, the bounds
     * stay zero and beginDrag refuses touches.
     */
    private Unprojector viewTransform;

    // Positions of elements in world space.
    private float minX;
    private float maxX;
    private float minY;
    private float maxY;

    // Whether the slider is interactive or not.
    private boolean enabled;

    // Interaction data. Drag state: 0 - inactive, 1 - dragging the thumb.
    private DragListener listener;
    private int dragState;
    /**
     * Normalized 0..1 thumb position along the track: 0 sits at minX, or at minY for orientations
     * 2 and 3.
     */
    private float value;
    /**
     * World distance along the slide axis between the touch and the thumb centre at drag start; it
     * is subtracted from every later touch, so the thumb keeps its grip point instead of jumping
     * under the finger.
     */
    private float dragOffset;

    protected Slider()
    {
        super(0);
    }

    public void setViewTransform(Unprojector viewTransform)
    {
        // A null transform is ignored and the previous one stays; a missing projection keeps the
        // new transform but leaves the bounds and nodes untouched.
        if (viewTransform == null)
            return;
        this.viewTransform = viewTransform;

        ProjectionSettings projectionSettings = this.viewTransform.getProjection();
        if (projectionSettings == null)
            return;

        // Compute top-left point of the slider track.
        computeThumbPixel(projectionSettings, screenPosition);
        // The top-left pixel gives minX and maxY because screen Y grows downward while world Y
        // grows upward; both values are copied out before the next unproject overwrites
        // worldPosition.
        this.viewTransform.unproject(screenPosition[0], screenPosition[1], 0.1f, worldPosition);
        minX = worldPosition[0];
        maxY = worldPosition[1];

        // Compute bottom-right point of the slider track.
        computeTrackPixel(projectionSettings, screenPosition);
        this.viewTransform.unproject(screenPosition[0], screenPosition[1], 0.1f, worldPosition);
        maxX = worldPosition[0];
        minY = worldPosition[1];

        // Place the track.
        trackTransform.setPosition((minX + maxX) / 2.0f, (minY + maxY) / 2.0f, -1.0f);
        trackTransform.setScale(maxX - minX, maxY - minY, 1.0f);

        // Rotate the track.
        if (orientation == 2 || orientation == 3)
            trackTransform.setFinalRotation(0.0f, 0.0f, 90.0f);
        else
            trackTransform.setFinalRotation(0.0f, 0.0f, 0.0f);

        // The thumb is rescaled, rotated and placed again, because its world size and the bounds
        // it sits in depend on the projection just read.
        updateThumb();
    }

    public void setValue(float value)
    {
        // Clamping turns e.g. 1.4 into 1.0; the thumb moves at once, but unlike updateValue no
        // listener is notified.
        this.value = FloatMath.clampFloat(value, 0.0f, 1.0f);
        positionThumb();
    }

    public boolean beginDrag(MotionEvent motionEvent)
    {
        ProjectionSettings settings = (viewTransform != null) ? viewTransform.getProjection() : null;
        // Touches are refused while disabled, while a drag is already active, or before a view
        // transform with a projection exists.
        if (enabled == false || dragState != 0 || viewTransform == null || settings == null)
            return false;

        boolean handled = false;
        mapTouch(motionEvent.getX(), motionEvent.getY());
        // A press anywhere inside the inclusive track bounds jumps the value to the touch point
        // with zero offset.
        if (isInsideTrack(worldPosition[0], worldPosition[1]) == true)
        {
            dragOffset = 0.0f;
            updateValue(toNormalized(worldPosition[0], worldPosition[1]));
            handled = true;
        }

        // Runs after the jump, so it tests the thumb at its new position; a hit that lies outside
        // the track, where the widened thumb box overhangs it, starts a drag without moving the
        // value.
        if (hitsThumb(worldPosition[0], worldPosition[1], settings) == true)
        {
            if (orientation == 2 || orientation == 3)
                dragOffset = worldPosition[1] - thumbTransform.getPosition()[1];
            else
                dragOffset = worldPosition[0] - thumbTransform.getPosition()[0];
            setDragState(1);
            return true;
        }

        // True here means the track tap was consumed but no drag began.
        return handled;
    }

    public boolean continueDrag(MotionEvent motionEvent)
    {
        if (dragState == 1)
        {
            mapTouch(motionEvent.getX(), motionEvent.getY());
            // True only when the clamped value actually changed, so moves past either end return
            // false.
            return updateValue(toNormalized(worldPosition[0], worldPosition[1]));
        }
        return false;
    }

    public boolean endDrag()
    {
        // True only if a drag was active.
        return setDragState(0);
    }

    @Override
    public int getWidth()
    {
        return 0;
    }

    @Override
    public int getHeight()
    {
        return 0;
    }

    public int getTrackWidth()
    {
        // Track thickness is the track graphic's height in pixels for every orientation; the
        // pixel-rectangle methods add it across the attached edge.
        return trackTransform.getGraphics().getHeight();
    }

    public int getThumbWidth()
    {
        return thumbTransform.getGraphics().getWidth();
    }

    public int getThumbHeight()
    {
        return thumbTransform.getGraphics().getHeight();
    }

    private float toNormalized(float worldX, float worldY)
    {
        if (orientation == 2 || orientation == 3)
        {
            // Example: minY -1, maxY 1, dragOffset 0.1 and touch Y 0.5 give (0.5 - 0.1 + 1) / 2 =
            // 0.7; results outside 0..1 are clamped later by updateValue.
            return (worldY - dragOffset - minY) / (maxY - minY);
        }
        else
        {
            return (worldX - dragOffset - minX) / (maxX - minX);
        }

    }

    private void positionThumb()
    {
        if (orientation == 2 || orientation == 3)
        {
            // Vertical tracks put value 0 at the bottom; e.g. value 0.25 with minY -1 and maxY 1
            // places the thumb at Y -0.5, centred across the track in X.
            thumbTransform.setPosition((minX + maxX) / 2.0f, minY + value * (maxY - minY), -1.0f);
        }
        else
        {
            thumbTransform.setPosition(minX + value * (maxX - minX), (minY + maxY) / 2.0f, -1.0f);
        }
    }

    private void updateThumbScale(ProjectionSettings projectionSettings)
    {
        int width = getThumbWidth();
        int height = getThumbHeight();

        // Unproject top-left point.
        screenPosition[0] = 0;
        screenPosition[1] = 0;
        // Unprojecting pixels (0,0) and (width,height) and taking their difference turns the
        // thumb's pixel size into world size; Y is top minus bottom because world Y runs upward.
        this.viewTransform.unproject(screenPosition[0], screenPosition[1], 0.1f, worldPosition);
        float topLeftX = worldPosition[0];
        float topLeftY = worldPosition[1];

        // Unproject bottom-right point.
        screenPosition[0] = width;
        screenPosition[1] = height;
        this.viewTransform.unproject(screenPosition[0], screenPosition[1], 0.1f, worldPosition);
        float bottomRightX = worldPosition[0];
        float bottomRightY = worldPosition[1];

        // Scale the thumb based on its pixel size.
        thumbTransform.setScale(bottomRightX - topLeftX, topLeftY - bottomRightY, 1.0f);
    }

    private void updateThumbRotation(ProjectionSettings projectionSettings)
    {
        if (orientation == 2 || orientation == 3)
        {
            // Vertical orientations turn the thumb 90 degrees, which is why hitsThumb swaps the
            // scale axes for them.
            thumbTransform.setRotation(0.0f, 0.0f, 90.0f);
        }
        else
        {
            thumbTransform.setRotation(0.0f, 0.0f, 0.0f);
        }
    }

    // Updates the thumb element of the slider based on current projection parameters and orientation.
    private void updateThumb()
    {
        ProjectionSettings projectionSettings = this.viewTransform.getProjection();
        if (viewTransform == null || projectionSettings == null)
            return;

        updateThumbScale(projectionSettings);
        updateThumbRotation(projectionSettings);
        positionThumb();
    }

    private void computeThumbPixel(ProjectionSettings projectionSettings, int result[])
    {
        // Compute top-left track point.
        if (orientation == 1 || orientation == 2)
        {
            // Orientations 1 and 2 start at the fixed pixel; 4 pins the top edge one track width
            // above the bottom margin, and 3 pins the left edge one track width left of the right
            // margin.
            result[0] = fixedX;
            result[1] = fixedY;
        }
        else if (orientation == 4)
        {
            result[0] = fixedX;
            result[1] = projectionSettings.referenceHeight - marginY - getTrackWidth();
        }
        else
        {
            result[0] = projectionSettings.referenceWidth - marginX - getTrackWidth();
            result[1] = fixedY;
        }
    }

    private void computeTrackPixel(ProjectionSettings projectionSettings, int result[])
    {
        // Compute bottom-right track point.
        if (orientation == 2)
        {
            result[0] = getTrackWidth() + fixedX;
            result[1] = projectionSettings.referenceHeight - marginY;
        }
        else if (orientation == 1)
        {
            // Example for orientation 1 with fixedX 20, fixedY 10, marginX 20, reference width 800
            // and track width 16: top-left (20, 10), bottom-right (780, 26).
            result[0] = projectionSettings.referenceWidth - marginX;
            result[1] = getTrackWidth() + fixedY;
        }
        else
        {
            result[0] = projectionSettings.referenceWidth - marginX;
            result[1] = projectionSettings.referenceHeight - marginY;
        }
    }

    private void mapTouch(float screenX, float screenY)
    {
        // Touches use depth 0.5 and overwrite worldPosition, which callers read right after this
        // returns.
        viewTransform.unproject(screenX, screenY, 0.5f, worldPosition);
    }

    private boolean setDragState(int newState)
    {
        if (dragState != newState)
        {
            dragState = newState;
            return true;
        }
        else
        {
            return false;
        }
    }

    private boolean isInsideTrack(float worldX, float worldY)
    {
        // Bounds are inclusive here while hitsThumb compares strictly, so a touch exactly on a box
        // edge counts for the track but not for the thumb.
        return (worldX >= minX && worldX <= maxX && worldY >= minY && worldY <= maxY);
    }

    private boolean hitsThumb(float worldX, float worldY, ProjectionSettings settings)
    {
        // Determine thumb bounds.
        float thumbWidth;
        float thumbHeight;
        if (orientation == 2 || orientation == 3)
        {
            // Vertical thumbs swap scale axes because of their rotation, and the extent along the
            // slide axis is widened by 1.5; e.g. a horizontal thumb scaled 0.2 x 0.3 at the origin
            // is hit for X and Y within ±0.15.
            thumbWidth = thumbTransform.getScale()[1];
            thumbHeight = thumbTransform.getScale()[0] * 1.5f;
        }
        else
        {
            thumbWidth = thumbTransform.getScale()[0] * 1.5f;
            thumbHeight = thumbTransform.getScale()[1];
        }

        float thumbX = thumbTransform.getPosition()[0];
        float thumbY = thumbTransform.getPosition()[1];

        // Hit-test the thumb.
        return (worldX > thumbX - (thumbWidth / 2) &&
            worldX < thumbX + (thumbWidth / 2) &&
            worldY > thumbY - (thumbHeight / 2) &&
            worldY < thumbY + (thumbHeight / 2));
    }

    private boolean updateValue(float newValue)
    {
        newValue = FloatMath.clampFloat(newValue, 0.0f, 1.0f);
        float oldValue = value;
        // Exact comparison after clamping, so repeated drags beyond an end send no further
        // notifications.
        if (oldValue != newValue)
        {
            // Update the state.
            setValue(newValue);

            // Notify the listener.
            if (listener != null)
            {
                // The listener receives the clamped old and new values after the thumb has already
                // moved.
                listener.onDrag(this, oldValue, newValue);
            }

            return true;
        }
        else
        {
            return false;
        }
    }

}
