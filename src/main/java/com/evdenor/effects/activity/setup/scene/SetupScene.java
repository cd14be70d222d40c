package com.evdenor.effects.activity.setup.scene;

import com.evdenor.corelibrary.scene.TransformableNode;
import com.evdenor.corelibrary.scene.mesh.VertexSource;
import com.evdenor.corelibrary.scene.render.Renderable;

/**
 * Scene of the setup screen: the picked image with its crop frame and the loading indicator.
 */
public class SetupScene extends TransformableNode<VertexSource, Renderable<VertexSource>> {

    private final SetupUiModel uiModel;

    public SetupScene(SetupUiModel uiModel) {
        if (uiModel == null) {
            throw new IllegalArgumentException("uiModel cannot be null.");
        }
        this.uiModel = uiModel;
        children.add(uiModel);
    }

    public SetupUiModel getUiModel() {
        return uiModel;
    }
}
