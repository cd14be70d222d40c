package com.evdenor.effects.activity.photoview.scene;

import android.util.SparseArray;

import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.scene.ProjectionSettings;
import com.evdenor.corelibrary.scene.element.AutoRotatingScene;
import com.evdenor.corelibrary.scene.element.ElementScene;
import com.evdenor.corelibrary.scene.element.LayoutDescriptor;
import com.evdenor.corelibrary.scene.element.gl.Unprojector;
import com.evdenor.corelibrary.scene.mesh.VertexSource;
import com.evdenor.corelibrary.scene.render.Renderable;

/**
 * Shows only the error image, which must carry layout id 2 to match the single layout entry below.
 */
class ErrorUiModel extends ElementScene<Unprojector> implements ErrorUi {

    private SparseArray<LayoutDescriptor> elements4 =
            new SparseArray<LayoutDescriptor>() {{
                // Key 2 must match the errorImage layout id checked in the constructor. Every other id
                // gets null from loadTexture.
                put(2, new LayoutDescriptor(2, 8, 0.0f, 0.0f, true, true));
            }};


    /**
     * Constructs a new photo-view loading error UI model using the specified arguments.
     *
     * @param deviceInfoProvider Provider of device dependant information.
     * @param vertexSource Source of vertex information.
     * @param errorImage Image used on error background image.
     */
    public ErrorUiModel(
            DeviceInfo deviceInfoProvider,
            Renderable<VertexSource> vertexSource,
            AutoRotatingScene errorImage) {
        super(deviceInfoProvider, vertexSource, false);
        // Null and any image whose layout id is not 2 are both rejected before anything is registered.
        if (errorImage == null) {
            throw new IllegalArgumentException("errorImage cannot be null.");
        }
        if (errorImage.getLayoutId() != 2) {
            throw new IllegalArgumentException("errorImage has invalid identifier.");
        }

        addImage(errorImage);
    }

    @Override
    public LayoutDescriptor loadTexture(int elementId, ProjectionSettings projectionSettings) {
        return elements4.get(elementId);
    }

}
