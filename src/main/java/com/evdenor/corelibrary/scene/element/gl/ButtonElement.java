/*
 * Draws one button mesh with a texture chosen by the button's current state. The constructor
 * checks the two shader programs and the up and down texture arrays, then copies the texture
 * entries into the class's own arrays. `prepare` and `release` pass through to every stored
 * texture. On each `draw`, the state provider decides the shader program (enabled or disabled) and
 * the texture (up or down, keyed by its index). The reported size always comes from the up texture
 * with the smallest key.
 */
package com.evdenor.corelibrary.scene.element.gl;

import android.opengl.GLES20;
import android.util.SparseArray;

import com.evdenor.corelibrary.scene.element.ButtonState;
import com.evdenor.corelibrary.scene.mesh.GradientGridMesh;
import com.evdenor.corelibrary.scene.render.Renderer;
import com.evdenor.corelibrary.scene.render.SceneShaderProgram;
import com.evdenor.corelibrary.scene.render.SizedRenderable;
import com.evdenor.corelibrary.scene.render.Texture;

import java.nio.Buffer;
import java.nio.ShortBuffer;

/**
 * Renderable for a single button.
 */
public class ButtonElement extends Renderer<GradientGridMesh, SceneShaderProgram> implements
        SizedRenderable {

    /**
     * Read on every draw, so changes to the button's enabled flag, state or index show on the next
     * frame without rebuilding this renderable.
     */
    private final ButtonState stateProvider;
    private final SceneShaderProgram disabledProgram;
    /**
     * Keyed by the provider's index. Entries are copied in from the constructor arguments, so
     * later changes to the caller's arrays do not alter what this renderable draws or releases.
     */
    private final SparseArray<Texture> upTextures = new SparseArray<>();
    private final SparseArray<Texture> downTextures = new SparseArray<>();

    /**
     * Creates an instance of the button renderable.
     * @param standardShaderProgram Shader program for standard state.
     * @param disabledShaderProgram Shader program for disabled state.
     * @param texturesUp Sparse array with up textures. Cannot be null.
     * @param texturesDown Sparse array with down textures. Cannot be null.
     * @param stateProvider State provider.
     */
    public ButtonElement(SceneShaderProgram standardShaderProgram,
                         SceneShaderProgram disabledShaderProgram,
                         SparseArray<Texture> texturesUp,
                         SparseArray<Texture> texturesDown,
                         ButtonState stateProvider) {
        // Java requires the super call first, so the null check on the standard program runs only
        // after it has been handed to the base class.
        super(standardShaderProgram);

        if (standardShaderProgram == null) {
            throw new IllegalArgumentException(
                    "standardShaderProgram cannot be null.");
        }

        if (disabledShaderProgram == null) {
            throw new IllegalArgumentException(
                    "disabledShaderProgram cannot be null.");
        }

        if (texturesUp == null) {
            throw new IllegalArgumentException("texturesUp cannot be null.");
        }

        // The up array must be non-empty because getWidth and getHeight read its first key.
        if (texturesUp.size() == 0) {
            throw new IllegalArgumentException("texturesUp cannot be empty.");
        }

        if (texturesDown == null) {
            throw new IllegalArgumentException("texturesDown cannot be null.");
        }

        if (texturesDown.size() == 0) {
            throw new IllegalArgumentException("texturesDown cannot be empty.");
        }

        // Null values are rejected while copying, which lets prepare, release, getWidth and
        // getHeight call methods on every stored texture without checks.
        for (int i = 0; i < texturesUp.size(); i++) {
            Texture texture = texturesUp.valueAt(i);
            if (texture == null) {
                throw new IllegalArgumentException(
                        "texturesUp map cannot contain null textures.");
            }

            int identifier = texturesUp.keyAt(i);
            upTextures.put(identifier, texture);
        }

        for (int i = 0; i < texturesDown.size(); i++) {
            Texture texture = texturesDown.valueAt(i);
            if (texture == null) {
                throw new IllegalArgumentException(
                        "texturesDown map cannot contain null textures.");
            }

            int identifier = texturesDown.keyAt(i);
            downTextures.put(identifier, texture);
        }

        this.stateProvider = stateProvider;
        this.disabledProgram = disabledShaderProgram;
    }

    private void bindGeometry(SceneShaderProgram shaderProgram, GradientGridMesh geometry) {
        Buffer buffer = geometry.getVertexBuffer();
        // If the buffer holds floats, a 20-byte stride is five floats per vertex: three position
        // values followed by two texture coordinates, which start at element 3.
        shaderProgram.setPositionAttribute(buffer, 20);
        buffer.position(3);
        shaderProgram.setTextureCoordinateAttribute(buffer, 20);
        // Restores the position so the next bind, or any other reader of this shared buffer,
        // starts at vertex 0.
        buffer.position(0);
    }

    @Override
    public void draw(float[] renderMatrix, GradientGridMesh geometry) {
        if (geometry == null) {
            throw new IllegalArgumentException("geometry cannot be null.");
        }
        SceneShaderProgram shaderProgram = stateProvider.isEnabled() ? this.shader :
                disabledProgram;
        shaderProgram.use();
        shaderProgram.setModelMatrix(renderMatrix);

        bindGeometry(shaderProgram, geometry);
        Texture texture;
        // State 1 is the pressed state that ElementScene sets and clears, so a pressed button
        // draws its down texture at the same index.
        if (stateProvider.getState() == 1) {
            texture = downTextures.get(stateProvider.getIndex());
        } else {
            texture = upTextures.get(stateProvider.getIndex());
        }
        texture.bind();
        ShortBuffer indexesBuffer = geometry.getIndexBuffer();
        // The index buffer's limit is used as the element count, so every index in the mesh is
        // drawn as triangles.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexesBuffer.limit(),
                GLES20.GL_UNSIGNED_SHORT, indexesBuffer);
    }

    @Override
    public void prepare() {
        for (int i = 0; i < upTextures.size(); i++) {
            upTextures.valueAt(i).prepare();
        }

        for (int i = 0; i < downTextures.size(); i++) {
            downTextures.valueAt(i).prepare();
        }
    }

    @Override
    public void release() {
        for (int i = 0; i < upTextures.size(); i++) {
            upTextures.get(upTextures.keyAt(i)).release();
        }

        for (int i = 0; i < downTextures.size(); i++) {
            downTextures.get(downTextures.keyAt(i)).release();
        }
    }

    @Override
    public int getWidth() {
        // SparseArray keeps its keys in ascending order, so keyAt(0) is the smallest up key. The
        // constructor's non-empty check guarantees that this entry exists.
        return upTextures.get(upTextures.keyAt(0)).getWidth();
    }

    @Override
    public int getHeight() {
        return upTextures.get(upTextures.keyAt(0)).getHeight();
    }
}
