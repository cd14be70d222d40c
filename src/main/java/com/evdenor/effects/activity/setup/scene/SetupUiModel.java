package com.evdenor.effects.activity.setup.scene;

import android.opengl.GLES20;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.evdenor.corelibrary.common.Rectangle;
import com.evdenor.corelibrary.data.RotatedBitmap;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.scene.ProjectionSettings;
import com.evdenor.corelibrary.scene.TransformableNode;
import com.evdenor.corelibrary.scene.element.ElementScene;
import com.evdenor.corelibrary.scene.element.LayoutDescriptor;
import com.evdenor.corelibrary.scene.element.gl.TexturedBlendGroup;
import com.evdenor.corelibrary.scene.mesh.GradientGridMesh;
import com.evdenor.corelibrary.scene.mesh.VertexSource;
import com.evdenor.corelibrary.scene.overlay.CropOverlay;
import com.evdenor.corelibrary.scene.render.BitmapTexture;
import com.evdenor.corelibrary.scene.render.BitmapTextureRenderer;
import com.evdenor.corelibrary.scene.render.FrameBufferSource;
import com.evdenor.corelibrary.scene.render.Renderable;
import com.evdenor.corelibrary.scene.render.SceneShaderProgram;
import com.evdenor.effects.wheel.ColorWheelScene;

/**
 * UI of the setup screen: the image fitted into the view, the crop frame over it and the loading
 * indicator. The image node's scale is the image's size in the scene, which the crop frame reads.
 */
public class SetupUiModel extends ElementScene<TexturedBlendGroup> {

    // Part of the view that the image fills at most, leaving room for the crop handles.
    private static final float IMAGE_VIEW_FILL = 0.9f;

    private final SparseArray<LayoutDescriptor> layouts = new SparseArray<LayoutDescriptor>() {{
        // The loading indicator (id 1) sits in the middle of the view.
        put(1, new LayoutDescriptor(2, 8, 0.0f, 0.0f, true, true));
    }};

    private final ColorWheelScene loadingIndicator;

    private final CropOverlay cropOverlay;

    private final SceneShaderProgram imageShader;

    // Scaled to the image's size as shown, it is the image the crop frame refers to.
    private final TransformableNode<VertexSource, Renderable<VertexSource>> imageFrame = new TransformableNode<>();

    // The bitmap quad inside the frame, turned and mirrored as the image's rotation says.
    private final TransformableNode<GradientGridMesh, BitmapTextureRenderer> imageNode = new TransformableNode<>();

    private RotatedBitmap image;

    // Texture of a hidden image, deleted on the GL thread at the next draw.
    private BitmapTextureRenderer releasedImage;

    private boolean cropEnabled;

    public SetupUiModel(DeviceInfo deviceInfo, Renderable<VertexSource> elementGraphics, ColorWheelScene loadingIndicator,
                        CropOverlay cropOverlay, SceneShaderProgram imageShader) {
        super(deviceInfo, elementGraphics, false);
        if (loadingIndicator == null) {
            throw new IllegalArgumentException("loadingIndicator cannot be null.");
        }
        if (cropOverlay == null) {
            throw new IllegalArgumentException("cropOverlay cannot be null.");
        }
        if (imageShader == null) {
            throw new IllegalArgumentException("imageShader cannot be null.");
        }
        this.loadingIndicator = loadingIndicator;
        this.cropOverlay = cropOverlay;
        this.imageShader = imageShader;

        addImage(loadingIndicator);

        // Image and crop frame are drawn first, below the loading indicator.
        imageFrame.setPosition(0f, 0f, -1f);
        imageFrame.setVisible(false);
        imageFrame.getChildren().add(imageNode);
        children.add(0, cropOverlay);
        children.add(0, imageFrame);
    }

    @Override
    public LayoutDescriptor loadTexture(int identifier, ProjectionSettings projectionSettings) {
        return layouts.get(identifier);
    }

    /**
     * Shows the image. Runs on the GL thread, where its texture is uploaded at once, so the bitmap
     * may be recycled after {@link #hideImage()}.
     */
    public void setImage(RotatedBitmap image) {
        if (image == null) {
            throw new IllegalArgumentException("image cannot be null.");
        }
        releaseImage();
        if (imageNode.getGraphics() != null) {
            imageNode.getGraphics().getTexture().release();
        }

        BitmapTexture texture = new BitmapTexture(GLES20.GL_LINEAR, GLES20.GL_LINEAR);
        BitmapTextureRenderer renderer = new BitmapTextureRenderer(texture, imageShader);
        renderer.setBitmap(image.getBitmap());
        renderer.prepare();
        imageNode.setGraphics(renderer);
        imageNode.setGeometry(new GradientGridMesh(2, 2, texture.getLeft(), texture.getRight(), texture.getTop(), texture.getBottom()));

        // A mirrored image is flipped before it is turned, which turns it the other way.
        int rotation = image.getRotation();
        imageNode.setRotation(0f, 0f, image.isMirrored() ? rotation : -rotation);
        imageNode.setScale(image.isMirrored() ? -1f : 1f, 1f, 1f);

        this.image = image;
        layoutImage();
        imageFrame.setVisible(true);
    }

    public void hideImage() {
        imageFrame.setVisible(false);
        cropOverlay.setVisible(false);
        if (imageNode.getGraphics() != null) {
            releasedImage = imageNode.getGraphics();
            imageNode.setGraphics(null);
        }
        image = null;
    }

    public void showLoadingIndicators() {
        loadingIndicator.setVisible(true);
    }

    public void hideLoadingIndicators() {
        loadingIndicator.setVisible(false);
    }

    /**
     * Sets up the crop frame on the shown image.
     *
     * @param cropRegion Relative crop to start with, or null for the default one.
     * @param aspectIndex Index of the aspect in aspects that the crop keeps.
     */
    public void updateCrop(Rectangle cropRegion, float minRelWidth, float minRelHeight, float[] aspects, int aspectIndex) {
        cropOverlay.setup(imageFrame, cropRegion, minRelWidth, minRelHeight, aspects, aspectIndex);
        cropEnabled = true;
    }

    /**
     * @param mode Index of the aspect the crop keeps: 0 portrait, 1 landscape.
     */
    public void setCropMode(int mode) {
        cropOverlay.setAspectIndex(mode);
    }

    /**
     * @param out Receives the crop relative to the image, Y up.
     */
    public void setCropRect(Rectangle out) {
        cropOverlay.getRelativeCropRegion(out);
    }

    public float getCropWidthRatio(float[] aspects) {
        return cropOverlay.getMaxRelWidth(aspects, imageFrame);
    }

    public float getCropHeightRatio(float[] aspects) {
        return cropOverlay.getMaxRelHeight(aspects, imageFrame);
    }

    /**
     * @param imageWidth Width of the shown image in its pixels.
     * @return Image pixels per screen pixel.
     */
    public float toImagePixels(int imageWidth) {
        ProjectionSettings projection = graphics.getProjection();
        float shownWidth = imageFrame.getScale()[0] * projection.referenceWidth / (projection.right - projection.left);
        return imageWidth / shownWidth;
    }

    /**
     * @return True if the image's aspect is nearer the first ratio than the second.
     */
    public boolean isCloserToRatio(float ratio, float otherRatio) {
        float aspect = (float) image.getRealWidth() / image.getRealHeight();
        return Math.abs(Math.log(aspect / ratio)) <= Math.abs(Math.log(aspect / otherRatio));
    }

    public void enableCrop() {
        cropEnabled = true;
    }

    public void disableCrop() {
        cropEnabled = false;
        if (cropOverlay.isInitialized()) {
            cropOverlay.cancelInteraction();
        }
    }

    /**
     * Lays the elements and the image out for the current projection.
     */
    @Override
    public void applyLayouts(boolean immediate) {
        super.applyLayouts(immediate);
        layoutImage();
    }

    /**
     * Moves and resizes the crop frame.
     */
    @Override
    public boolean onTouch(MotionEvent motionEvent) {
        if (!cropEnabled || !cropOverlay.isInitialized() || graphics.getProjection() == null) {
            return false;
        }
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return cropOverlay.handleTouchDown(motionEvent);
            case MotionEvent.ACTION_MOVE:
                return cropOverlay.handleTouchMove(motionEvent);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return cropOverlay.cancelInteraction();
            default:
                return false;
        }
    }

    @Override
    public void draw(float[] parentModelMatrix, FrameBufferSource frameBufferController) {
        releaseImage();
        super.draw(parentModelMatrix, frameBufferController);
    }

    /**
     * Fits the image into the view, keeping its aspect.
     */
    private void layoutImage() {
        ProjectionSettings projection = graphics.getProjection();
        if (projection == null || image == null) {
            return;
        }
        float imageWidth = image.getRealWidth();
        float imageHeight = image.getRealHeight();
        float scale = IMAGE_VIEW_FILL * Math.min((projection.right - projection.left) / imageWidth,
                (projection.top - projection.bottom) / imageHeight);
        imageFrame.setScale(imageWidth * scale, imageHeight * scale, 1f);
        if (cropOverlay.isInitialized()) {
            cropOverlay.updateLayout();
        }
    }

    /**
     * Deletes the texture of the hidden image; GL thread only.
     */
    private void releaseImage() {
        if (releasedImage != null) {
            releasedImage.getTexture().release();
            releasedImage = null;
        }
    }
}
