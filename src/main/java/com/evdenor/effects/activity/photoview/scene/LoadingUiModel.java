package com.evdenor.effects.activity.photoview.scene;

import android.util.SparseArray;

import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.scene.ProjectionSettings;
import com.evdenor.corelibrary.scene.element.ElementScene;
import com.evdenor.corelibrary.scene.element.LayoutDescriptor;
import com.evdenor.corelibrary.scene.element.gl.Unprojector;
import com.evdenor.corelibrary.scene.mesh.VertexSource;
import com.evdenor.corelibrary.scene.render.Renderable;
import com.evdenor.effects.wheel.ColorWheelScene;

/**
 * Shows only the loading wheel, which must carry layout id 1 to match the single layout entry below.
 */
class LoadingUiModel extends ElementScene<Unprojector> implements LoadingUi {

    private SparseArray<LayoutDescriptor> elements5 =
            new SparseArray<LayoutDescriptor>() {{
                // Key 1 must match the loadingIndicator layout id checked in the constructor. Every
                // other id gets null from loadTexture.
                put(1, new LayoutDescriptor(2, 8, 0.0f, 0.0f, true, true));
            }};

    /**
     * Constructs a new photo-view loading UI model using the specified arguments.
     *
     * @param deviceInfoProvider Provider of device dependant information.
     * @param vertexSource Source of vertex information.
     * @param loadingIndicator The loading wheel indicating the progress of the gl-work.
     */
    public LoadingUiModel(
            DeviceInfo deviceInfoProvider,
            Renderable<VertexSource> vertexSource,
            ColorWheelScene loadingIndicator) {
        super(deviceInfoProvider, vertexSource, false);
        // Null and any wheel whose layout id is not 1 are both rejected before anything is registered.
        if (loadingIndicator == null) {
            throw new IllegalArgumentException("loadingIndicator cannot be null.");
        }
        if (loadingIndicator.getLayoutId() != 1) {
            throw new IllegalArgumentException("loadingIndicator has invalid identifier.");
        }

        addImage(loadingIndicator);
    }

    @Override
    public LayoutDescriptor loadTexture(int elementId, ProjectionSettings projectionSettings) {
        return elements5.get(elementId);
    }

}
