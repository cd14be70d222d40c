package com.evdenor.corelibrary.scene.render;

import com.evdenor.corelibrary.scene.mesh.GradientGridMesh;

import java.nio.Buffer;
import java.nio.ShortBuffer;

import static android.opengl.GLES20.*;

/**
 * Renders a geometry covered with the provided texture.
 */
public class TexturedDrawable extends Renderer<GradientGridMesh, SceneShaderProgram> implements SizedRenderable
{
    protected final Texture texture;

    /**
     * @param texture Texture of the resource.
     * @param shader shader program to render specified texture on the object.
     */
    public TexturedDrawable(Texture texture, SceneShaderProgram shader)
    {
        super(shader);
        if (shader == null)
            throw new IllegalArgumentException("shaderProgram cannot be null.");
        if (texture == null)
            throw new IllegalArgumentException("texture cannot be null.");
        this.texture = texture;
    }

    private void setVertexPointers(GradientGridMesh geometry)
    {
        // Vertices are interleaved with a stride of 20 bytes; texture coordinates follow 3 position values.
        Buffer vertexBuffer = geometry.getVertexBuffer();
        shader.setPositionAttribute(vertexBuffer, 20);
        vertexBuffer.position(3);
        shader.setTextureCoordinateAttribute(vertexBuffer, 20);
        vertexBuffer.position(0);
    }

    @Override
    public void draw(float[] modelMatrix, GradientGridMesh geometry)
    {
        shader.use();
        super.draw(modelMatrix, geometry);
        if (geometry == null)
            throw new IllegalArgumentException("geometry cannot be null.");

        // Bind the texture.
        texture.bind();

        // Set the vertex pointers.
        setVertexPointers(geometry);

        // Draw the triangles.
        ShortBuffer indexBuffer = geometry.getIndexBuffer();
        glDrawElements(GL_TRIANGLES, indexBuffer.limit(), GL_UNSIGNED_SHORT, indexBuffer);
    }

    @Override
    public void prepare()
    {
        texture.prepare();
    }

    @Override
    public int getWidth()
    {
        return texture.getWidth();
    }

    @Override
    public int getHeight()
    {
        return texture.getHeight();
    }
}
