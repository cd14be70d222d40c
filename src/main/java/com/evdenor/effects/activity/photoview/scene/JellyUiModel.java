package com.evdenor.effects.activity.photoview.scene;

import android.util.SparseArray;

import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.scene.ProjectionSettings;
import com.evdenor.corelibrary.scene.element.AutoRotatingScene;
import com.evdenor.corelibrary.scene.element.Button2;
import com.evdenor.corelibrary.scene.element.ElementScene;
import com.evdenor.corelibrary.scene.element.LayoutDescriptor;
import com.evdenor.corelibrary.scene.element.gl.Unprojector;
import com.evdenor.corelibrary.scene.mesh.VertexSource;
import com.evdenor.corelibrary.scene.render.Renderable;
import com.evdenor.corelibrary.utils.Preconditions;

/**
 * Elements are identified by getLayoutId(): 3 touch radius, 4 touch flex, 12 scale button, 13 scale
 * fill image and 14 promo button. The layout table keys and the getButton2 and getImage lookups
 * use the same values.
 */
class JellyUiModel extends ElementScene<Unprojector> implements JellyUi {

    private final SparseArray<LayoutDescriptor> layouts =
            new SparseArray<LayoutDescriptor>() {{
                put(3, new LayoutDescriptor(1, 9, 0.0f, maxScale, true, true));
                put(4, new LayoutDescriptor(3, 9, 0.0f, maxScale, true, true));
                put(12, new LayoutDescriptor(3, 7, 0.0f, maxScale, true, true));
                put(13, new LayoutDescriptor(3, 7, 0.0f, maxScale, true, true));
                put(14, new LayoutDescriptor(1, 7, 0.0f, maxScale, true, true));
            }};

    /**
     * Levels accepted by setTouchRadius and setTouchFlex.
     */
    private final TouchRules touchRules = new TouchRules();

    /**
     * Jelly state that is set so it can be set when enabled.
     */
    private int jellyState;

    /**
     * Constructs the given scene with the given arguments.
     *
     * @param deviceInfoProvider Provider of device dependant information.
     * @param vertexSource Source of vertex information.
     * @param touchRadiusSwitch Button switching between different types of touch radii.
     * @param touchFlexSwitch Button switching between different types of touch flex.
     * @param jellyScaleButton Button scaling up the jelly effect.
     * @param promoButton Promotion button.
     * @param jellyScaleFillImage Image changing its scale based on jelly scale.
     */
    public JellyUiModel(
            DeviceInfo deviceInfoProvider,
            Renderable<VertexSource> vertexSource,
            Button2 touchRadiusSwitch,
            Button2 touchFlexSwitch,
            Button2 jellyScaleButton,
            Button2 promoButton,
            AutoRotatingScene jellyScaleFillImage) {
        super(deviceInfoProvider, vertexSource, false);

        Preconditions.checkNotNull(touchRadiusSwitch, "touchRadiusSwitch");
        // Each argument must carry the layout id it is later looked up by. Any other value throws
        // rather than leaving a lookup empty.
        if (touchRadiusSwitch.getLayoutId() != 3) {
            throw new IllegalArgumentException("touchRadiusSwitch has invalid identifier.");
        }

        Preconditions.checkNotNull(touchFlexSwitch, "touchFlexSwitch");
        if (touchFlexSwitch.getLayoutId() != 4) {
            throw new IllegalArgumentException("touchFlexSwitch has invalid identifier.");
        }

        Preconditions.checkNotNull(jellyScaleButton, "jellyScaleButton");
        if (jellyScaleButton.getLayoutId() != 12) {
            throw new IllegalArgumentException("jellyScaleButton has invalid identifier.");
        }

        Preconditions.checkNotNull(jellyScaleFillImage, "jellyScaleFill");
        if (jellyScaleFillImage.getLayoutId() != 13) {
            throw new IllegalArgumentException("jellyScaleFillImage has invalid identifier.");
        }

        Preconditions.checkNotNull(promoButton, "promoButton");
        if (promoButton.getLayoutId() != 14) {
            throw new IllegalArgumentException("promoButton has invalid identifier.");
        }

        addButton(touchRadiusSwitch);
        addButton(touchFlexSwitch);
        addButton(jellyScaleButton);
        addButton(promoButton);
        // The fill image is registered as a renderable, not a button, and is fetched later with
        // getImage(13).
        addImage(jellyScaleFillImage);
    }

    @Override
    public void toggleTouchRadius() {
        Button2 touchRadiusSwitch = getButton2(3);
        int currentRadiusIndex = touchRadiusSwitch.getIndex();
        // Cycles 1 to 2 to 3 and back to 1. Any other index is treated as invalid and throws.
        if (currentRadiusIndex == 1) {
            touchRadiusSwitch.setIndex(2);
        } else if (currentRadiusIndex == 2) {
            touchRadiusSwitch.setIndex(3);
        } else if (currentRadiusIndex == 3) {
            touchRadiusSwitch.setIndex(1);
        } else {
            throw new RuntimeException("Touch radius state '" + currentRadiusIndex + "' is invalid.");
        }
    }

    @Override
    public void toggleTouchFlex() {
        Button2 touchFlexSwitch = getButton2(4);
        int currentTouchFlexIndex = touchFlexSwitch.getIndex();
        // Same 1 to 2 to 3 cycle as the touch radius.
        if (currentTouchFlexIndex == 1) {
            touchFlexSwitch.setIndex(2);
        } else if (currentTouchFlexIndex == 2) {
            touchFlexSwitch.setIndex(3);
        } else if (currentTouchFlexIndex == 3) {
            touchFlexSwitch.setIndex(1);
        } else {
            throw new RuntimeException("Touch flex state '" + currentTouchFlexIndex + "' is invalid.");
        }
    }

    @Override
    public void cycleJellyState() {
        // Wraps from 3 back to 0. applyLayouts(true) then applies the fill scale for the new state.
        jellyState = jellyState == 3 ? 0 : jellyState + 1;
        applyLayouts(true);
    }

    @Override
    public LayoutDescriptor loadTexture(int elementId, ProjectionSettings projectionSettings) {
        return layouts.get(elementId);
    }

    @Override
    public void setTouchRadius(int configRadius, int deviceRadius) {
        Button2 touchRadiusSwitch = getButton2(3);
        int requestedIndex = configRadius;
        // configRadius is used only when touchRules allows it. deviceRadius is applied without
        // that check.
        if (touchRules.isRadiusAllowed(requestedIndex)) {
            touchRadiusSwitch.setIndex(requestedIndex);
        } else {
            touchRadiusSwitch.setIndex(deviceRadius);
        }
    }

    @Override
    public void setJellyState(int requestedState, boolean isEnabled) {
        // Out-of-range states become 0, for example 5 or -1. The state is stored even when
        // disabled and takes effect on the next applyLayouts(true).
        jellyState = requestedState < 0 || requestedState > 3 ? 0 : requestedState;
        if (isEnabled) {
            applyLayouts(true);
        }
    }

    @Override
    public void setTouchFlex(int configFlex, int deviceFlex) {
        Button2 touchFlexSwitch = getButton2(4);
        int requestedIndex = configFlex;
        // configFlex is used only when touchRules allows it. deviceFlex is applied without that
        // check.
        if (touchRules.isFlexAllowed(requestedIndex)) {
            touchFlexSwitch.setIndex(requestedIndex);
        } else {
            touchFlexSwitch.setIndex(deviceFlex);
        }
    }

    @Override
    public void applyLayouts(boolean immediate) {
        super.applyLayouts(immediate);
        AutoRotatingScene jellyScaleFillImage = getImage(13);
        float[] jellyScaleFillScale = jellyScaleFillImage.getScale();
        float[] jellyScaleFillPosition = jellyScaleFillImage.getPosition();
        // Keeps the bottom edge fixed while the height scales. For example, with y 0, height 1 and
        // state 1, the bottom is -0.2216, the height becomes 0.3333 and y becomes -0.1478.
        float jellyScaleFillBottom = jellyScaleFillPosition[1] - (jellyScaleFillScale[1] * 0.44329897f) / 2.0f;
        jellyScaleFillScale[1] = jellyScaleFillScale[1] * getJellyScale();
        jellyScaleFillPosition[1] = jellyScaleFillBottom + (jellyScaleFillScale[1] * 0.44329897f) / 2.0f;
    }

    @Override
    public int getJellyState() {
        return jellyState;
    }

    @Override
    public float getJellyScale() {
        // For example, state 0 gives 0.0, state 1 gives 0.333 and state 3 gives 1.0.
        return (float) jellyState / 3.0f;
    }
}
