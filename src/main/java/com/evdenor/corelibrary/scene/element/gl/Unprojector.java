package com.evdenor.corelibrary.scene.element.gl;

import com.evdenor.corelibrary.scene.mesh.VertexSource;
import com.evdenor.corelibrary.scene.render.Renderable;

/**
 * Interface, representing 2d point unprojection capability.
 */
public interface Unprojector extends Renderable<VertexSource> {

    /**
     * Takes source point and updates the result array with unprojected values.
     *
     * @param x Source point
     * @param y Source point
     * @param z Source point
     * @param result Result. Cannot be null.
     */
    void unproject(float x, float y, float z, float[] result);
}
