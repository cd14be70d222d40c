/*
 * Holds a list of shader programs; when sortRenderers is set, prepare links each one and binds its
 * sampler uniforms to texture units.
 */
package com.evdenor.corelibrary.scene.render;

import com.evdenor.corelibrary.scene.mesh.VertexSource;

import java.util.ArrayList;

/**
 * Composite renderer that can use multiple shaders to render.
 */
public class CompositeRenderer extends Renderer<VertexSource, SceneShaderProgram> {

    protected final ArrayList<SceneShaderProgram> renderers = new ArrayList<>();
    private final boolean sortRenderers;

    public CompositeRenderer(Iterable<SceneShaderProgram> renderers, boolean sortRenderers) {
        // There is no single shader, so the inherited draw skips setting a model matrix.
        super(null);

        // A null iterable leaves the list empty.
        if (renderers != null) {
            for (SceneShaderProgram renderer : renderers) {
                this.renderers.add(renderer);
            }
        }
        this.sortRenderers = sortRenderers;
    }

    public void prepare() {
        // With sortRenderers false, prepare links nothing.
        if (sortRenderers) {
            int count = this.renderers.size();
            for (int i = 0; i < count; i++) {
                SceneShaderProgram renderer = this.renderers.get(i);
                renderer.link();

                // Assign the shader's sampler uniforms to texture units.
                if (renderer.hasSamplers()) {
                    // use() comes first because bindSamplers writes uniforms of the current
                    // program.
                    renderer.use();
                    renderer.bindSamplers();
                }
            }
        }
    }
}
