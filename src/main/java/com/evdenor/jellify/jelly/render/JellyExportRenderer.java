/*
 * Draws a JellyMesh with a bitmap texture through a SceneShaderProgram, either as one indexed mesh
 * or as a sequence of indexed parts. It also maps points between model space and normalized device
 * space using the projection state inherited from PerspectiveRenderer. The renderer owns the
 * bitmap texture and the export frame buffer source passed to its constructor, and releases both
 * in release(). Projection and unprojection throw IllegalStateException until the inherited
 * projection parameters are set.
 */
package com.evdenor.jellify.jelly.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.evdenor.corelibrary.scene.mesh.IndexedMesh;
import com.evdenor.corelibrary.scene.render.BitmapTexture;
import com.evdenor.corelibrary.scene.render.FrameBufferSource;
import com.evdenor.corelibrary.scene.render.PerspectiveRenderer;
import com.evdenor.corelibrary.scene.render.SceneShaderProgram;
import com.evdenor.corelibrary.scene.render.Texture;

import java.nio.Buffer;
import java.nio.ShortBuffer;

/**
 * Rendert das texturierte Jelly-Mesh und hält die Textur des Export-Puffers.
 *
 */
public class JellyExportRenderer extends PerspectiveRenderer<JellyMesh, SceneShaderProgram> implements JellyRenderer {
    /**
     * Bound before every draw; its bitmap is swapped through setTexture, and getMesh hands this
     * object out.
     */
    private final BitmapTexture texture;
    /**
     * Kept only to be handed out by getTexture and to be released together with the renderer.
     */
    private final FrameBufferSource exportBufferTexture;
    public JellyExportRenderer(SceneShaderProgram shader, BitmapTexture texture,
                               FrameBufferSource exportBufferTexture) {
        super(shader);
        if (texture == null) {
            throw new IllegalArgumentException("texture cannot be null.");
        }
        if (exportBufferTexture == null) {
            throw new IllegalArgumentException("exportBufferTexture cannot be null.");
        }
        this.texture = texture;
        this.exportBufferTexture = exportBufferTexture;
    }

    /**
     * Argument checks come before the state check, so a null array throws IllegalArgumentException
     * even while no projection is set. computeProjection writes the result into dstXyw using the
     * inherited matrix, and a false return becomes IllegalStateException.
     */
    @Override
    public void projectPoint(float x, float y, float z, float[] modelMatrix, float[] dstXyw) {
        if (dstXyw == null) {
            throw new IllegalArgumentException("result cannot be null.");
        }
        if (modelMatrix == null) {
            throw new IllegalArgumentException("modelMatrix cannot be null.");
        }
        if (projectionParameters == null) {
            throw new IllegalStateException("View & projection parameters are not set.");
        }

        if (!computeProjection(x, y, z, modelMatrix, matrix, dstXyw)) {
            throw new IllegalStateException("Point projection cannot be performed in current state.");
        }
    }

    @Override
    public void setTexture(Bitmap currentBitmap) {
        texture.setBitmap(currentBitmap);
    }

    /**
     * The texture is bound after the base class's draw and before any draw call. Without a single
     * mesh, each part is drawn in array order, so an empty parts array draws nothing.
     */
    @Override
    public void draw(float[] modelMatrix, JellyMesh jellyMesh) {
        super.draw(modelMatrix, jellyMesh);
        texture.bind();
        if (jellyMesh.hasMesh()) {
            drawMesh(jellyMesh.getMesh());
        } else {
            IndexedMesh[] jellyMeshParts = jellyMesh.getMeshParts();
            for (int i = 0; i < jellyMeshParts.length; ++i) {
                drawMesh(jellyMeshParts[i]);
            }
        }
    }

    /**
     * Both held objects are released here, so neither may be used afterwards, including through
     * getMesh or getTexture.
     */
    @Override
    public void release() {
        super.release();
        texture.release();
        exportBufferTexture.release();
    }

    private void drawMesh(IndexedMesh jellyMesh) {
        // Vertex-Stride 20 Bytes: Position ab Index 0, Texturkoordinaten ab Index 3
        Buffer vertexData = jellyMesh.getVertexBuffer();
        shader.setPositionAttribute(vertexData, 20);
        vertexData.position(3);
        shader.setTextureCoordinateAttribute(vertexData, 20);

        // Resetting the position to 0 leaves the shared vertex buffer at its start for the next
        // attribute setup, such as another renderer reading positions from it.
        vertexData.position(0);
        ShortBuffer indexBuffer = jellyMesh.getIndexBuffer();
        // All indices up to the buffer's limit are drawn as triangles, three indices per triangle.
        // Because indices are unsigned shorts, one mesh can address at most 65536 vertices.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexBuffer.limit(), GLES20.GL_UNSIGNED_SHORT, indexBuffer);
    }

    /**
     * Uses the same check order and failure rules as projectPoint, but delegates to
     * computeUnprojection with the given normalized device coordinates and window w.
     */
    @Override
    public void unprojectPoint(float normalizedDeviceX, float normalizedDeviceY, float windowW, float[] modelMatrix,
                               float[] dstUnprojection) {
        if (dstUnprojection == null) {
            throw new IllegalArgumentException("result cannot be null.");
        }
        if (modelMatrix == null) {
            throw new IllegalArgumentException("modelMatrix cannot be null.");
        }
        if (projectionParameters == null) {
            throw new IllegalStateException("View & projection parameters are not set.");
        }

        if (!computeUnprojection(normalizedDeviceX, normalizedDeviceY, windowW, modelMatrix, matrix, dstUnprojection)) {
            throw new IllegalStateException("Point unprojection cannot be performed in current state.");
        }
    }

    @Override
    public Texture getMesh() {
        return texture;
    }

    @Override
    public FrameBufferSource getTexture() {
        return exportBufferTexture;
    }
}
