package com.evdenor.corelibrary.scene.element;

import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.scene.ProjectionSettings;
import com.evdenor.corelibrary.scene.TransformableNode;
import com.evdenor.corelibrary.scene.element.gl.Unprojector;
import com.evdenor.corelibrary.scene.mesh.VertexSource;
import com.evdenor.corelibrary.scene.render.Renderable;

/**
 * View element scene implementation.
 */
public abstract class ElementScene<TGraphics extends Unprojector> extends TransformableNode<VertexSource, TGraphics> implements GestureHandler {

    /**
     * Maximum scale multiplier.
     */
    public static float maxScale = 2;

    /**
     * Gets layout descriptor for the specified identifier.
     *
     * @param identifier Identifier.
     * @param projectionSettings Projection settings.
     * @return Descriptor or null, if not available.
     */
    public abstract LayoutDescriptor loadTexture(int identifier, ProjectionSettings projectionSettings);

    /**
     * List of buttons.
     */
    protected final SparseArray<Button2> buttons = new SparseArray<>();

    /**
     * List of sliders.
     */
    protected final SparseArray<Slider> sliders = new SparseArray<>();

    /**
     * List of images.
     */
    protected final SparseArray<AutoRotatingScene> images = new SparseArray<>();

    /**
     * List of elements.
     */
    protected final SparseArray<RotatingLayoutScene<? extends VertexSource, ? extends Renderable<? extends VertexSource>>> elements = new SparseArray<>();

    /**
     * Device information provider.
     */
    protected final DeviceInfo deviceInfo;

    /**
     * Rotation passed to element layouts.
     */
    protected int layoutRotation = 0;

    /**
     * Other elements parent.
     */
    protected final TransformableNode<VertexSource, Renderable<VertexSource>> otherElementsParent;

    /**
     * Buttons parent.
     */
    protected final TransformableNode<VertexSource, Renderable<VertexSource>> buttonsParent;

    /**
     * Sliders parent.
     */
    protected final TransformableNode<VertexSource, Renderable<VertexSource>> slidersParent;

    /**
     * Images parent.
     */
    protected final TransformableNode<VertexSource, Renderable<VertexSource>> imagesParent;

    /**
     * Unprojection temp array.
     */
    private float[] unprojected = new float[4];

    /**
     * Button listener.
     */
    private ButtonListener listener;

    /**
     * Creates an instance of the element scene.
     *
     * @param           deviceInfo              Device information source. Cannot be null.
     * @param           lineImages              Graphics for the images, sliders and buttons parents. Can be null.
     * @param arrows            True, if images should be drawn above the other elements or false otherwise.
     */
    public ElementScene(DeviceInfo deviceInfo, Renderable<VertexSource> lineImages, boolean arrows) {
        // Chains to the full constructor with four new, empty parent nodes, so the parents exist
        // and are in place before any graphics are assigned.
        this(
            deviceInfo,
            new TransformableNode<>(),
            new TransformableNode<>(),
            new TransformableNode<>(),
            new TransformableNode<>(),
            arrows);
        // With null graphics the parents stay without graphics. The other elements parent never
        // receives these graphics on this path.
        if (lineImages != null) {
            imagesParent.setGraphics(lineImages);
            slidersParent.setGraphics(lineImages);
            buttonsParent.setGraphics(lineImages);
        }
    }

    /**
     * Creates an instance of the element scene.
     *
     * @param           deviceInfo              Device information source. Cannot be null.
     * @param           imagesParent            Images parent element. Cannot be null.
     * @param           buttonsParent           Buttons parent element. Cannot be null.
     * @param           slidersParent           Selector bars parent element. Cannot be null.
     * @param           otherElementsParent     Other elements parent element. Cannot be null.
     * @param           arrows                  True, if images should be drawn above the other elements or false otherwise.
     */
    public ElementScene(DeviceInfo deviceInfo,
                        TransformableNode<VertexSource, Renderable<VertexSource>> imagesParent,
                        TransformableNode<VertexSource, Renderable<VertexSource>> buttonsParent,
                        TransformableNode<VertexSource, Renderable<VertexSource>> slidersParent,
                        TransformableNode<VertexSource, Renderable<VertexSource>> otherElementsParent,
                        boolean arrows) {
        super();

        // These checks run after the superclass constructor, because Java requires the super call
        // to come first.
        if (deviceInfo == null) {
            throw new IllegalArgumentException("deviceInfoProvider cannot be null.");
        }
        if (imagesParent == null) {
            throw new IllegalArgumentException("imagesParent cannot be null.");
        }
        if (buttonsParent == null) {
            throw new IllegalArgumentException("buttonsParent cannot be null.");
        }
        if (slidersParent == null) {
            throw new IllegalArgumentException("slidersParent cannot be null.");
        }
        if (otherElementsParent == null) {
            throw new IllegalArgumentException("otherElementsParent cannot be null.");
        }

        this.deviceInfo = deviceInfo;
        this.otherElementsParent = otherElementsParent;
        this.buttonsParent = buttonsParent;
        this.slidersParent = slidersParent;
        this.imagesParent = imagesParent;

        // Must come after the fields are assigned, because it adds these fields to the child list.
        // Calling it earlier would add nulls.
        initParents(arrows);
    }

    /**
     * Gets button for the specified identifier.
     *
     * @param identifier Identifier.
     * @return Button. Null if not found.
     */
    @Override
    public ButtonState getButton(int identifier) {
        return getButton2(identifier);
    }

    /**
     * Adds a button.
     *
     * @param button Button. Cannot be null.
     */
    public void addButton(Button2 button) {
        if (button == null) {
            throw new IllegalArgumentException("button cannot be null.");
        }

        // The layout id is the element identifier. Buttons, images and other elements share the
        // one key space in elements, so an identifier is checked against every kind, not just
        // buttons.
        int identifier = button.getLayoutId();
        if (elements.get(identifier) != null) {
            throw new IllegalArgumentException("Unable to add a button - element with id '"+ identifier +"' already exists.");
        }

        // The button goes into both arrays. Being in elements means it takes part in the layout
        // pass and the update pass, and it blocks reuse of its identifier.
        buttons.put(identifier, button);
        elements.put(identifier, button);
        buttonsParent.getChildren().add(button);
    }

    /**
     * Sets button listener.
     *
     * @param listener Button listener.
     */
    @Override
    public void setButtonListener(ButtonListener listener) {
        this.listener = listener;
    }

    /**
     * Adds an element.
     *
     * @param element Element. Cannot be null.
     */
    public void addElement(RotatingLayoutScene<? extends VertexSource, ? extends Renderable<? extends VertexSource>> element) {
        if (element == null) {
            throw new IllegalArgumentException("element cannot be null.");
        }

        int identifier = element.getLayoutId();
        if (elements.get(identifier) != null) {
            throw new IllegalArgumentException("Unable to add an element - element with id '"+ identifier +"' already exists.");
        }

        // Stored only in elements. It gets layout and updates but no touch handling, which covers
        // only buttons and sliders.
        elements.put(identifier, element);
        otherElementsParent.getChildren().add(element);
    }

    /**
     * Validates element.
     *
     * @param gestureSource Element.
     * @param name Element type name for exception.
     * @param identifier Identifier.
     */
    protected void validateElement(RotatingLayoutScene gestureSource, String name, int identifier) {
        if (gestureSource == null) {
            throw new IllegalArgumentException(name +" cannot be null.");
        }

        // Rejects an element whose layout id differs from the identifier it is registered under, since
        // lookups by identifier would otherwise miss it.
        if (gestureSource.getLayoutId() != identifier) {
            throw new IllegalArgumentException(name +" lineImage has invalid identifier.");
        }
    }

    /**
     * Adds an image.
     *
     * @param image Image. Cannot be null.
     */
    public void addImage(AutoRotatingScene image) {
        if (image == null) {
            throw new IllegalArgumentException("image cannot be null.");
        }

        int identifier = image.getLayoutId();
        if (elements.get(identifier) != null) {
            throw new IllegalArgumentException("Unable to add an image - element with id '"+ identifier +"' already exists.");
        }

        // Same pattern as addButton: kept in images and elements, and drawn under the images
        // parent.
        images.put(identifier, image);
        elements.put(identifier, image);
        imagesParent.getChildren().add(image);
    }

    /**
     * Updates the visible elements.
     *
     * @param elapsedMillis Elapsed milliseconds.
     * @return True, if at least one visible element with visible geometry reported an update or false otherwise.
     */
    @Override
    public boolean onLongPress(long elapsedMillis) {
        boolean result = false;

        // SparseArray iterates in ascending key order. The loop never stops early, so every
        // visible element is updated even after result is already true.
        for (int i = 0; i < elements.size(); i++) {
            boolean scrolling = false;

            RotatingLayoutScene element = elements.valueAt(i);
            if (element.isVisible()) {
                scrolling = element.update(elapsedMillis);
            }

            // An element that is not visible is never updated. An update counts only when the
            // element's geometry is visible too.
            scrolling = scrolling && element.isGeometryVisible();
            if (scrolling) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Called on touch event.
     *
     * @param motionEvent Motion event.
     * @return True, if event had been processed or false otherwise.
     */
    @Override
    public boolean onTouch(MotionEvent motionEvent) {
        if (motionEvent == null) {
            throw new IllegalArgumentException("motionEvent cannot be null.");
        }

        boolean result = false;
        // Touches are ignored and false is returned until projection settings exist, since
        // unprojection needs them. Actions other than down, move and up also return false.
        if (graphics.getProjection() != null) {
            int action = motionEvent.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                result = onTouchDown(motionEvent);
            } else if (action == MotionEvent.ACTION_MOVE) {
                result = onTouchMove(motionEvent);
            } else if (action == MotionEvent.ACTION_UP) {
                result = onTouchUp(motionEvent);
            }
        }

        return result;
    }

    /**
     * Gets image for the specified identifier.
     *
     * @param identifier Image identifier.
     * @return Image for the specified identifier or null, if image wasn't found.
     */
    public AutoRotatingScene getImage(int identifier) {
        return images.get(identifier);
    }

    /**
     * Applies layouts to all elements for the current projection settings.
     *
     * @param immediate Flag passed to the element layouts.
     */
    @Override
    public void applyLayouts(boolean immediate) {
        ProjectionSettings projectionSettings = graphics.getProjection();
        // With no projection settings the layout pass is skipped entirely.
        if (projectionSettings == null) {
            return;
        }

        for (int i = 0; i < elements.size(); i++) {
            // The descriptor is looked up by each element's key. A null descriptor leaves that
            // element's current layout untouched.
            LayoutDescriptor descriptor = loadTexture(elements.keyAt(i), projectionSettings);
            if (descriptor != null) {
                RotatingLayoutScene lineImage = elements.valueAt(i);
                lineImage.applyLayout(descriptor, graphics, layoutRotation, immediate, deviceInfo);
            }
        }

        // Slider view transforms are refreshed after all layouts have been applied.
        for (int i = 0; i < sliders.size(); i++) {
            sliders.valueAt(i).setViewTransform(graphics);
        }
    }

    /**
     * Called on touch-down event.
     *
     * @param motionEvent Motion event. Required.
     * @return True, if event had been processed or false otherwise.
     */
    protected boolean onTouchDown(MotionEvent motionEvent) {
        // releaseTouches() releases any buttons still pressed and ends slider drags left from an
        // earlier gesture. If it releases anything, the result starts as true, which also prevents
        // a slider drag from starting on this touch-down.
        boolean result = releaseTouches();
        // Element 0 and element 1 of the result are used as scene x and y. The unprojection depth
        // is fixed at 0.1.
        graphics.unproject(motionEvent.getX(), motionEvent.getY(), 0.1f, unprojected);
        for (int i = 0; i < buttons.size(); i++) {
            Button2 button = buttons.valueAt(i);
            // The first hit button in key order is pressed. The break ensures at most one button
            // is pressed per touch-down.
            if (button.isGeometryVisible() && button.isVisible() && button.isEnabled() && button.containsPoint(unprojected[0], unprojected[1])) {
                result = true;
                button.press();
                break;
            }
        }

        if (!result) {
            for (int i = 0; i < sliders.size(); i++) {
                Slider slider = sliders.valueAt(i);
                if (slider.beginDrag(motionEvent)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Gets button for the specified identifier.
     *
     * @param identifier Identifier.
     * @return Button. Null if not found.
     */
    public Button2 getButton2(int identifier) {
        return buttons.get(identifier);
    }

    /**
     * Adds the parent elements in drawing order.
     *
     * @param imagesAboveButtons True, if images should be added after sliders and buttons or false otherwise.
     */
    protected void initParents(boolean imagesAboveButtons) {
        // The other elements parent is added first, so it is always drawn beneath the buttons,
        // sliders and images.
        children.add(otherElementsParent);

        // True gives the order others, sliders, buttons, images. False gives others, images,
        // sliders, buttons.
        if (imagesAboveButtons) {
            children.add(slidersParent);
            children.add(buttonsParent);
            children.add(imagesParent);
        } else {
            children.add(imagesParent);
            children.add(slidersParent);
            children.add(buttonsParent);
        }
    }

    /**
     * Called on touch-move event.
     *
     * @param motionEvent Motion event. Required.
     * @return True, if event had been processed or false otherwise.
     */
    protected boolean onTouchMove(MotionEvent motionEvent) {
        graphics.unproject(motionEvent.getX(), motionEvent.getY(), 0.1f, unprojected);

        boolean result = false;
        for (int i = 0; i < buttons.size(); i++) {
            Button2 item = buttons.valueAt(i);
            // State 1 is treated as pressed. Every pressed button the finger has left is released,
            // with no break, so several can be released in one move.
            if (item.getState() == 1 && !item.containsPoint(unprojected[0], unprojected[1])) {
                item.release2();
                result = true;
            }
        }

        for (int i = 0; i < sliders.size(); i++) {
            Slider slider = sliders.valueAt(i);
            // Only the first slider that accepts the move receives it.
            if (slider.continueDrag(motionEvent)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Gets element for the specified identifier.
     *
     * @param identifier Element identifier.
     * @return Element for the specified identifier or null, if element wasn't found.
     */
    public RotatingLayoutScene<? extends VertexSource, ? extends Renderable<? extends VertexSource>> getElement(int identifier) {
        return elements.get(identifier);
    }

    /**
     * Called on touch-up event.
     *
     * @param motionEvent Motion event. Required.
     * @return True, if event had been processed or false otherwise.
     */
    protected boolean onTouchUp(MotionEvent motionEvent) {
        graphics.unproject(motionEvent.getX(), motionEvent.getY(), 0.1f, unprojected);
        boolean result = false;
        for (int i = 0; i < buttons.size(); i++) {
            Button2 button = buttons.valueAt(i);

            // The listener fires only for a button that is still pressed, visible, enabled and
            // under the finger. It runs before the release below, so the button still reports
            // state 1 inside the callback.
            if (button.getState() == 1 && button.isGeometryVisible() && button.isVisible() && button.isEnabled() && button.containsPoint(unprojected[0], unprojected[1])) {
                result = true;
                if (listener != null) {
                    listener.onButtonChanged(button);
                }
                break;
            }
        }

        // Always runs, releasing every pressed button and ending every drag, whether or not a
        // button fired.
        if (releaseTouches()) {
            result = true;
        }

        return result;
    }

    /**
     * Releases all pressed buttons and ends slider drags.
     *
     * @return True, if any button or slider had been released or false otherwise.
     */
    @Override
    public boolean releaseTouches() {
        boolean result = false;
        for (int i = 0; i < buttons.size(); i++) {
            Button2 button = buttons.valueAt(i);
            if (button.getState() == 1) {
                result = true;
                button.release2();
            }
        }

        for (int i = 0; i < sliders.size(); i++) {
            Slider slider = sliders.valueAt(i);
            if (slider.endDrag()) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Called when double tap event occurs on the view.
     *
     * @param motionEvent The motion event that occurred.
     * @return True, if event had been processed or false otherwise.
     */
    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        return false;
    }

    /**
     * Called when double tap re-event occurs on the view.
     *
     * @param motionEvent The motion event that occurred.
     * @return True, if event had been processed or false otherwise.
     */
    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

    /**
     * Called when single tap event is confirmed on the view.
     *
     * @param motionEvent The motion event that occurred.
     * @return True, if event had been processed or false otherwise.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        return false;
    }

    /**
     * Called when scaling gesture is started.
     *
     * @param scaleGestureDetector Scale gesture detector.
     * @return Always false.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        // Returning false tells ScaleGestureDetector not to continue the scale gesture, so onScale
        // and onScaleEnd receive nothing from it.
        return false;
    }

    /**
     * Called when zooming gesture is detected.
     *
     * @param scaleGestureDetector Scale gesture detector.
     * @return Always true.
     */
    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        return true;
    }

    /**
     * Called when scaling gesture finished.
     *
     * @param scaleGestureDetector Scale gesture detector.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {

    }
}
