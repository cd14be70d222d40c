/*
 * A scene with an empty layout table and no added elements, so loadTexture returns null for every
 * element id. It exists so that PhotoViewUiModel has a GifExportUi to hold and hide. Like the
 * other scene models here, it passes false to ElementScene.
 */
package com.evdenor.effects.activity.photoview.scene;

import android.util.SparseArray;

import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.scene.ProjectionSettings;
import com.evdenor.corelibrary.scene.element.ElementScene;
import com.evdenor.corelibrary.scene.element.LayoutDescriptor;
import com.evdenor.corelibrary.scene.element.gl.Unprojector;
import com.evdenor.corelibrary.scene.mesh.VertexSource;
import com.evdenor.corelibrary.scene.render.Renderable;

class GifExportUiModel extends ElementScene<Unprojector> implements GifExportUi {

    /**
     * No entries are put, unlike the ErrorUi and LoadingUi models, which each register one key.
     */
    private SparseArray<LayoutDescriptor> layouts =
            new SparseArray<LayoutDescriptor>() {};

    /**
     * Constructs the given scene with the given arguments.
     *
     * @param deviceInfoProvider Provider of device dependant information.
     * @param vertexSource Source of vertex information.
     */
    public GifExportUiModel(DeviceInfo deviceInfoProvider, Renderable<VertexSource> vertexSource) {
        super(deviceInfoProvider, vertexSource, false);
    }

    @Override
    public LayoutDescriptor loadTexture(int elementId, ProjectionSettings projectionSettings) {
        // Always null, because the table is empty.
        return layouts.get(elementId);
    }
}
