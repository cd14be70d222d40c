package com.evdenor.corelibrary.scene;

import android.opengl.Matrix;

import com.evdenor.corelibrary.scene.mesh.VertexSource;
import com.evdenor.corelibrary.scene.render.FrameBufferSource;
import com.evdenor.corelibrary.scene.render.Renderable;
import com.evdenor.corelibrary.utils.GlMatrixUtils;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a transformable scene node.
 *
 * @param <TGeometry> Type of geometry used by this node.
 * @param <TGraphics> Type of graphics element used by this node.
 */
public class TransformableNode<TGeometry extends VertexSource, TGraphics extends
        Renderable<TGeometry>> implements SceneNode {

    /**
     * Nodes geometry.
     */
    protected TGeometry geometry;

    /**
     * Nodes graphics element.
     */
    protected TGraphics graphics;

    /**
     * Nodes child nodes.
     */
    protected List<TransformableNode<
            ? extends VertexSource, ? extends Renderable<? extends VertexSource>>> children;

    /**
     * This node transformations.
     */
    protected float[] position, finalRotation, initialRotation, rotation, scale;

    /**
     * Node transformation matrix and scratch model matrix.
     */
    protected float[] modelMatrix, combinedMatrix, scratch;

    /**
     * Determines geometry visibility.
     */
    protected boolean geometryVisible, visible;

    /**
     * Constructs the node.
     */
    public TransformableNode() {
        this.children = new ArrayList<>();
        this.position = new float[3];
        this.finalRotation = new float[3];
        this.initialRotation = new float[3];
        this.rotation = new float[3];
        this.scale = new float[3];
        // Scale starts at 1 on every axis, so a new node with no other settings has an identity
        // model matrix.
        this.scale[0] = this.scale[1] = this.scale[2] = 1.0f;
        this.modelMatrix = new float[16];
        this.combinedMatrix = new float[16];
        this.scratch = new float[32];
        this.geometryVisible = true;
        this.visible = true;
    }

    @Override
    public void release() {}

    /**
     * Sets geometry element of the node.
     *
     * @param geometry Geometry element to be set.
     */
    public void setGeometry(TGeometry geometry) {
        this.geometry = geometry;
    }

    /**
     * Gets geometry element of the node.
     *
     * @return Geometry element. If node has no geometry, then {@code null} is returned.
     */
    public TGeometry getGeometry() {
        return this.geometry;
    }

    /**
     * Sets graphics element of the node.
     *
     * @param graphics Graphics element to be set.
     */
    public void setGraphics(TGraphics graphics) {
        this.graphics = graphics;
    }

    /**
     * Gets reference to this node graphics.
     *
     * @return Reference to this node graphics. If this node has no graphics, then a {@code null} is returned.
     */
    @Override
    public TGraphics getGraphics() {
        return this.graphics;
    }

    /**
     * Sets visibility of the scene node.
     *
     * @param visible {@code true} if scene node is visible, {@code false} otherwise.
     */
    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Checks visibility of the scene node.
     *
     * @return {@code true} if scene node is visible, {@code false} otherwise.
     */
    @Override
    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Checks if this node is renderable.
     *
     * @param frameBufferController Frame buffer controller.
     * @return {@code true} if this node is renderable, {@code false} otherwise.
     */
    @Override
    public boolean isRenderable(FrameBufferSource frameBufferController) {
        return frameBufferController == null;
    }

    /**
     * Gets node position.
     *
     * @return Node position.
     */
    public float[] getPosition() {
        return this.position;
    }

    /**
     * Sets the node position.
     *
     * @param x X position value.
     * @param y Y position value.
     * @param z Z position value.
     */
    public void setPosition(float x, float y, float z) {
        this.position[0] = x;
        this.position[1] = y;
        this.position[2] = z;
    }

    /**
     * Gets node scale.
     *
     * @return Node scale.
     */
    @Override
    public float[] getScale() {
        return this.scale;
    }

    /**
     * Sets the node scale.
     *
     * @param x X scale value.
     * @param y Y scale value.
     * @param z Z scale value.
     */
    public void setScale(float x, float y, float z) {
        this.scale[0] = x;
        this.scale[1] = y;
        this.scale[2] = z;
    }

    /**
     * Checks if geometry of this node is visible.
     *
     * @return {@code true} if geometry of this node is visible, {@code false} otherwise.
     */
    public boolean isGeometryVisible() {
        return this.geometryVisible;
    }

    /**
     * Sets the node rotation.
     *
     * @param x X rotation value.
     * @param y Y rotation value.
     * @param z Z rotation value.
     */
    public void setRotation(float x, float y, float z) {
        this.rotation[0] = x;
        this.rotation[1] = y;
        this.rotation[2] = z;
    }

    /**
     * Sets the final node rotation.
     *
     * @param x X rotation value.
     * @param y Y rotation value.
     * @param z Z rotation value.
     */
    public void setFinalRotation(float x, float y, float z) {
        this.finalRotation[0] = x;
        this.finalRotation[1] = y;
        this.finalRotation[2] = z;
    }

    /**
     * Gets transformable nodes children.
     *
     * @return Nodes children.
     */
    public List<TransformableNode<? extends VertexSource, ? extends Renderable<? extends VertexSource>>> getChildren() {
        return this.children;
    }

    /**
     * Collects all graphics components of this node and its child nodes.
     *
     * @param resultSet Result set containing the collected graphics.
     */
    @Override
    public void collectGraphics(AbstractSet<Renderable<? extends VertexSource>> resultSet) {
        if (resultSet == null) {
            throw new IllegalArgumentException("resultSet cannot be null");
        }
        // A node without graphics contributes nothing but its children are still visited. Because
        // the result is a set, graphics shared by several nodes appear once.
        if (this.graphics != null) {
            resultSet.add(this.graphics);
        }
        for (int i = 0, size = this.children.size(); i < size; i++) {
            this.children.get(i).collectGraphics(resultSet);
        }
    }

    /**
     * Draws the scene node onto the frame buffer.
     *
     * @param parentModelMatrix     Model matrix of parent node.
     * @param frameBufferController Frame buffer controller.
     */
    @Override
    public void draw(float[] parentModelMatrix, FrameBufferSource frameBufferController) {
        // When this check fails, the whole subtree is skipped, children included.
        if (!isRenderable(frameBufferController) || !this.visible) {
            return;
        }
        // The returned array is this node's own modelMatrix field, overwritten on every call.
        float[] modelMatrix = computeModelMatrix();
        // With no parent matrix, the node's own matrix is used as the final one. Otherwise the
        // parent matrix is multiplied on the left, giving the parent transform applied after this
        // node's.
        if (parentModelMatrix != null) {
            Matrix.multiplyMM(
                    this.combinedMatrix, 0, parentModelMatrix, 0, modelMatrix, 0);
            modelMatrix = this.combinedMatrix;
        }
        if (this.graphics != null) {
            this.graphics.beginDraw();
            // Hiding the geometry suppresses only this node's own draw call. Children are still
            // drawn, and beginDraw and endDraw still run.
            if (this.geometryVisible) {
                TGeometry geometry = getGeometry();
                if (geometry != null) {
                    this.graphics.draw(modelMatrix, geometry);
                }
            }
        }
        // Children write only into their own matrix fields, so the matrix passed to them is not
        // overwritten while this loop runs.
        for (int i = 0, size = this.children.size(); i < size; i++) {
            TransformableNode<? extends VertexSource, ? extends Renderable<? extends VertexSource>>
                    childNode = this.children.get(i);
            childNode.draw(modelMatrix, frameBufferController);
        }
        // endDraw runs after the children, so this node's begin and end calls bracket the whole
        // subtree's drawing.
        if (this.graphics != null) {
            this.graphics.endDraw();
        }
    }

    /**
     * Calculates model matrix.
     *
     * @return Model matrix.
     */
    public float[] computeModelMatrix() {
        // The order of these steps defines the transform. android.opengl.Matrix translateM and
        // scaleM post-multiply, so later steps act on the vertex before earlier ones. The initial
        // rotations precede the translation, and the final rotations follow the scale; moving a
        // block changes the result.
        Matrix.setIdentityM(this.modelMatrix, 0);
        GlMatrixUtils.rotateMatrix(
                this.modelMatrix, 0, this.initialRotation[0], 1.0f, 0, 0, this.scratch);
        GlMatrixUtils.rotateMatrix(
                this.modelMatrix, 0, this.initialRotation[1], 0, 1.0f, 0, this.scratch);
        GlMatrixUtils.rotateMatrix(
                this.modelMatrix, 0, this.initialRotation[2], 0, 0, 1.0f, this.scratch);
        Matrix.translateM(
                this.modelMatrix, 0, this.position[0], this.position[1], this.position[2]);
        GlMatrixUtils.rotateMatrix(
                this.modelMatrix, 0, this.rotation[0], 1.0f, 0, 0, this.scratch);
        GlMatrixUtils.rotateMatrix(
                this.modelMatrix, 0, this.rotation[1], 0, 1.0f, 0, this.scratch);
        GlMatrixUtils.rotateMatrix(
                this.modelMatrix, 0, this.rotation[2], 0, 0, 1.0f, this.scratch);
        Matrix.scaleM(
                this.modelMatrix, 0, this.scale[0], this.scale[1], this.scale[2]);
        GlMatrixUtils.rotateMatrix(
                this.modelMatrix, 0, this.finalRotation[0], 1.0f, 0, 0, this.scratch);
        GlMatrixUtils.rotateMatrix(
                this.modelMatrix, 0, this.finalRotation[1], 0, 1.0f, 0, this.scratch);
        GlMatrixUtils.rotateMatrix(
                this.modelMatrix, 0, this.finalRotation[2], 0, 0, 1.0f, this.scratch);
        // Callers receive the live field, which the next call overwrites; copy it to keep the
        // value.
        return this.modelMatrix;
    }
}
