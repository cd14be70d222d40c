package com.evdenor.effects.activity.photoview.scene;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.scene.ProjectionSettings;
import com.evdenor.corelibrary.scene.element.AutoRotatingScene;
import com.evdenor.corelibrary.scene.element.Button2;
import com.evdenor.corelibrary.scene.element.ElementScene;
import com.evdenor.corelibrary.scene.element.LayoutDescriptor;
import com.evdenor.corelibrary.scene.element.Panel;
import com.evdenor.corelibrary.scene.element.gl.Unprojector;
import com.evdenor.corelibrary.scene.mesh.VertexSource;
import com.evdenor.corelibrary.scene.render.Renderable;

/**
 * A scene which shows pattern buttons.
 */
class PatternButtonScene extends ElementScene<Unprojector> implements ShareUi {

    /** Temporary array for layout output. */
    private final int[] offsetOut = new int[2], sizeOut = new int[2];

    /** Mapping from button identifiers to button positions. */
    private final SparseIntArray buttonIndices = new SparseIntArray();

    /** Selected button identifier. */
    private int selectedButtonId = 6;

    /** Fixed layout descriptors, keyed by element identifier. */
    private SparseArray<LayoutDescriptor> fixedLayouts = new SparseArray<LayoutDescriptor>() {{
        // Key 5 is the loading panel, whose layout is fixed. loadTexture checks this map before
        // the button switch, so an entry here overrides any switch case with the same key.
        put(5, new LayoutDescriptor(6, 9, 0.0f, -1.0f, false, false));
    }};

    /**
     * Constructs the scene from the given parameters.
     *
     * @param loadingPanel         a Panel showing user that an image is loading.
     * @param patternButtonUpDown  one of the pattern buttons.
     * @param patternLeftRight     one of the pattern buttons.
     * @param patternClockwise     one of the pattern buttons.
     * @param patternButtonUpDownDim one of the pattern buttons.
     * @param patternLeftRightDim one of the pattern buttons.
     */
    public PatternButtonScene(DeviceInfo deviceInfo, Renderable<VertexSource> projectionRenderable, Panel loadingPanel,
                              Button2 patternButtonUpDown, Button2 patternLeftRight,
                              Button2 patternClockwise, Button2 patternButtonUpDownDim,
                              Button2 patternLeftRightDim, AutoRotatingScene scene) {
        super(deviceInfo, projectionRenderable, true);

        validateElement(loadingPanel, "loadingPanel", 5);
        validateElement(patternButtonUpDown, "patternButtonUpDown", 6);
        validateElement(patternLeftRight, "patternButtonLeftRight", 7);
        validateElement(patternClockwise, "patternButtonClockwise", 8);
        validateElement(patternButtonUpDownDim, "patternButtonUpDownDim", 9);
        validateElement(patternLeftRightDim, "patternButtonLeftRightDim", 10);
        validateElement(scene, "patternSelector", 11);

        // Register buttons.
        registerButton(patternButtonUpDown, 1);
        registerButton(patternLeftRight, 2);
        registerButton(patternClockwise, 3);
        registerButton(patternButtonUpDownDim, 4);
        registerButton(patternLeftRightDim, 5);

        // Elements are added after the buttons are registered, with the loading panel added last
        // of all.
        addElement(scene);
        addElement(loadingPanel);
    }

    // Gets the layout descriptor of the currently selected button.
    private LayoutDescriptor layoutSelectedButton(ProjectionSettings settings) {
        return layoutButtonById(selectedButtonId, settings);
    }

    // Lays out the pattern button at the given position of the centered button row.
    private LayoutDescriptor layoutButton(ProjectionSettings settings, int buttonIndex) {
        // The loading panel is laid out first because its height (sizeOut[1]) sets the vertical
        // position of the row. loadTexture(5) hits the fixed layout, so this does not loop back
        // into layoutButtonById.
        ((Panel) getElement(5)).computeExpectedLayout(loadTexture(5, settings), graphics, layoutRotation,
                deviceInfo, offsetOut, sizeOut);
        float buttonSize = getButton2(6).getHeight();
        // Centres the button inside the panel's height: a 100 px panel and a 40 px button give an
        // offset of 30.
        float height = (sizeOut[1] - buttonSize) / 2.0f;
        float spacing = 3.0f * deviceInfo.getDensity();
        float buttonWidth = getButton2(6).getWidth();
        int buttonCount = buttonIndices.size();
        // Example with 5 buttons 48 px wide at density 2 (6 px spacing): 5*48 + 4*6 = 264, so the
        // row starts at referenceWidth/2 - 132.
        float totalWidth = buttonCount * buttonWidth + (buttonCount - 1) * spacing;
        float offsetX = settings.referenceWidth / 2 - totalWidth / 2.0f;
        float delta = buttonWidth + spacing;
        // Slot i starts one button width plus one spacing to the right of slot i-1.
        return new LayoutDescriptor(1, 9, offsetX + buttonIndex * delta, height, false, false);
    }

    // Mark the given button as an allowed button for patternButtonId.
    private void registerButton(Button2 button, int buttonId) {
        addButton(button);
        // Keyed by the button's layout id, not by buttonId. Buttons with equal layout id overwrite each
        // other's entry, which lowers buttonCount in layoutButton.
        buttonIndices.append(button.getLayoutId(), buttonId);
    }

    // Gets the layout descriptor for the given button identifier.
    private LayoutDescriptor layoutButtonById(int buttonId, ProjectionSettings settings) {
        // Maps element ids to row slots. Id 10 takes slot 3 and id 9 takes slot 4.
        switch (buttonId) {
            case 11: return layoutSelectedButton(settings);
            case 6: return layoutButton(settings, 0);
            case 7: return layoutButton(settings, 1);
            case 8: return layoutButton(settings, 2);
            case 10: return layoutButton(settings, 3);
            case 9: return layoutButton(settings, 4);
            default: return null;
        }
    }

    @Override
    public int getItemCount() {
        // SparseIntArray returns 0 when selectedButtonId is not a key.
        return buttonIndices.get(selectedButtonId);
    }

    @Override
    public LayoutDescriptor loadTexture(int textureId, ProjectionSettings settings) {
        LayoutDescriptor fixedLayout = fixedLayouts.get(textureId);
        return fixedLayout != null ? fixedLayout : layoutButtonById(textureId, settings);
    }

    @Override
    public boolean isItemVisible(int buttonId) {
        // Reselecting the current id returns false and changes nothing. Ids that are not keys of
        // buttonIndices throw.
        if (buttonId == selectedButtonId) return false;
        if (buttonIndices.indexOfKey(buttonId) < 0)
            throw new IllegalArgumentException("patternButtonId "
                    + buttonId + " is not a valid pattern button identifier.");

        // Update selection.
        selectedButtonId = buttonId;
        // Runs only after the selection has actually changed.
        applyLayouts(true);
        return true;
    }
}
