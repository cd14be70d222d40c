package com.evdenor.corelibrary.scene.overlay;

import android.opengl.Matrix;
import android.view.MotionEvent;

import com.evdenor.corelibrary.common.Rectangle;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.scene.SceneNode;
import com.evdenor.corelibrary.scene.TransformableNode;
import com.evdenor.corelibrary.scene.element.RotatingLayoutScene;
import com.evdenor.corelibrary.scene.mesh.CircleMesh;
import com.evdenor.corelibrary.scene.mesh.GridMesh;
import com.evdenor.corelibrary.scene.mesh.VertexSource;
import com.evdenor.corelibrary.scene.render.Renderable;
import com.evdenor.corelibrary.utils.Preconditions;
import com.evdenor.corelibrary.utils.VectorMath;

/**
 * Implements scene layout which represents cropping overlay - typically when user performs cropping image.
 * This overlay supports both empty and predefined crop regions. Crop can be moved around canvas as well as
 * scaled up and down. It supports 2 modes:
 * 1) Unconstrained - user can scale crop both ways.
 * 2) Constrained - user can scale crop retaining one of provided aspects. Switching between aspects is supported.
 */
public class CropOverlay extends RotatingLayoutScene<VertexSource, OverlayRenderable> implements OverlayLayer {

    /**
     * Constructs crop overlay instance.
     * @param cropControllerPointId Identifier passed to the base scene.
     * @param cropControllerPointGeometry Geometry which defines points around crop region which can be used for
     *                                    resizing.
     * @param cropControllerGeometry Geometry which represents crop region edge underlying crop controller points.
     * @param cropControllerInnerGeometry Geometry which represents inner crop region edge underlying crop controller
     *                                    points.
     * @param cropControllerOuterGeometry Geometry which covers image area outside of crop region.
     * @param cropControllerPointGraphics Graphics capable of drawing points around crop region for resizing.
     * @param cropControllerLineGraphics Graphics capable of drawing crop controller lines.
     * @param deviceInfo Provides information about device on which rendering is happening. It is used to get
     *                   touch hit radius respecting device density.
     */
    public CropOverlay(int cropControllerPointId,
                       CircleMesh cropControllerPointGeometry,
                       GridMesh cropControllerGeometry,
                       GridMesh cropControllerInnerGeometry,
                       GridMesh cropControllerOuterGeometry,
                       Renderable<CircleMesh> cropControllerPointGraphics,
                       Renderable<GridMesh> cropControllerLineGraphics,
                       DeviceInfo deviceInfo) {
        super(cropControllerPointId);

        Preconditions.checkNotNull(cropControllerPointGeometry, "controllerPointGeometry");
        Preconditions.checkNotNull(cropControllerGeometry, "controllerLineGeometry");
        Preconditions.checkNotNull(cropControllerInnerGeometry, "innerControllerLineGeometry");
        Preconditions.checkNotNull(cropControllerOuterGeometry, "outerControllerRectGeometry");
        Preconditions.checkNotNull(cropControllerPointGraphics, "circleGraphics");
        Preconditions.checkNotNull(cropControllerLineGraphics, "squareGraphics");
        Preconditions.checkNotNull(deviceInfo, "deviceInfoProvider");

        this.deviceInfo = deviceInfo;

        // Crop mode.
        cropMode = MODE_UNCONSTRAINED_ASPECT;

        // Minimum relative crop region size.
        minRelWidth = DEFAULT_MIN_REL_WIDTH;
        // Defaults only; setup replaces them.
        minRelHeight = DEFAULT_MIN_REL_HEIGHT;

        // Transformation matrix stays identity.
        Matrix.setIdentityM(matrix, 0);

        // Add border lines.
        this.topLine = new TransformableNode<>();
        // All four bands share one geometry and one graphics instance; only the transforms set by
        // positionEdges tell them apart.
        this.topLine.setGeometry(cropControllerOuterGeometry);
        this.topLine.setGraphics(cropControllerLineGraphics);
        children.add(this.topLine);
        this.leftLine = new TransformableNode<>();
        this.leftLine.setGeometry(cropControllerOuterGeometry);
        this.leftLine.setGraphics(cropControllerLineGraphics);
        children.add(this.leftLine);
        this.rightLine = new TransformableNode<>();
        this.rightLine.setGeometry(cropControllerOuterGeometry);
        this.rightLine.setGraphics(cropControllerLineGraphics);
        children.add(this.rightLine);
        this.bottomLine = new TransformableNode<>();
        this.bottomLine.setGeometry(cropControllerOuterGeometry);
        this.bottomLine.setGraphics(cropControllerLineGraphics);
        children.add(this.bottomLine);

        // Add inner lines.
        this.innerLeftLine = new TransformableNode<>();
        // Grid lines sized by positionInnerLines.
        this.innerLeftLine.setGeometry(cropControllerInnerGeometry);
        this.innerLeftLine.setGraphics(cropControllerLineGraphics);
        children.add(this.innerLeftLine);
        this.innerRightLine = new TransformableNode<>();
        this.innerRightLine.setGeometry(cropControllerInnerGeometry);
        this.innerRightLine.setGraphics(cropControllerLineGraphics);
        children.add(this.innerRightLine);
        this.innerTopLine = new TransformableNode<>();
        this.innerTopLine.setGeometry(cropControllerInnerGeometry);
        this.innerTopLine.setGraphics(cropControllerLineGraphics);
        children.add(this.innerTopLine);
        this.innerBottomLine = new TransformableNode<>();
        this.innerBottomLine.setGeometry(cropControllerInnerGeometry);
        this.innerBottomLine.setGraphics(cropControllerLineGraphics);
        children.add(this.innerBottomLine);

        // Add outer lines.
        this.outerTopLine = new TransformableNode<>();
        // Crop border lines sized by positionOuterLines.
        this.outerTopLine.setGeometry(cropControllerGeometry);
        this.outerTopLine.setGraphics(cropControllerLineGraphics);
        children.add(this.outerTopLine);
        this.outerLeftLine = new TransformableNode<>();
        this.outerLeftLine.setGeometry(cropControllerGeometry);
        this.outerLeftLine.setGraphics(cropControllerLineGraphics);
        children.add(this.outerLeftLine);
        this.outerRightLine = new TransformableNode<>();
        this.outerRightLine.setGeometry(cropControllerGeometry);
        this.outerRightLine.setGraphics(cropControllerLineGraphics);
        children.add(this.outerRightLine);
        this.outerBottomLine = new TransformableNode<>();
        this.outerBottomLine.setGeometry(cropControllerGeometry);
        this.outerBottomLine.setGraphics(cropControllerLineGraphics);
        children.add(this.outerBottomLine);

        // Add corner point circles.
        this.topLeftCorner = new TransformableNode<>();
        // Corner circles placed by positionCornerCircles.
        this.topLeftCorner.setGeometry(cropControllerPointGeometry);
        this.topLeftCorner.setGraphics(cropControllerPointGraphics);
        children.add(this.topLeftCorner);
        this.topRightCorner = new TransformableNode<>();
        this.topRightCorner.setGeometry(cropControllerPointGeometry);
        this.topRightCorner.setGraphics(cropControllerPointGraphics);
        children.add(this.topRightCorner);
        this.bottomLeftCorner = new TransformableNode<>();
        this.bottomLeftCorner.setGeometry(cropControllerPointGeometry);
        this.bottomLeftCorner.setGraphics(cropControllerPointGraphics);
        children.add(this.bottomLeftCorner);
        this.bottomRightCorner = new TransformableNode<>();
        this.bottomRightCorner.setGeometry(cropControllerPointGeometry);
        this.bottomRightCorner.setGraphics(cropControllerPointGraphics);
        children.add(this.bottomRightCorner);

        // Hidden until setup has computed a layout.
        setVisible(false);
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    /**
     * Returns maximum aspect relative crop width for the currently loaded image.
     * @param aspects Crop aspects which need to be fulfilled. The crop cannot be wider than width of crop with largest
     *                width.
     * @param image Image for which crop is being computed.
     * @return Maximum aspect relative crop width for the image for which this function is called.
     * @throws IllegalArgumentException if aspects array is empty.
     * @throws IllegalStateException if invalid image is provided.
     */
    public float getMaxRelWidth(float[] aspects, SceneNode image) {
        Preconditions.checkNotNull(aspects, "aspects");
        Preconditions.checkNotNull(image, "image");

        if (aspects.length < 1) {
            throw new IllegalArgumentException("aspects array cannot be empty.");
        }

        validateImage(image);

        // Starts at 1 and keeps the smallest aspect rectangle width. The result is the largest
        // minimum width that every aspect's default rectangle still satisfies, and validateMinSize
        // rejects a minRelWidth above it.
        float maxRelWidth = 1.0f;
        float imageWidth = image.getScale()[0];
        float imageHeight = image.getScale()[1];

        for (int i = 0; i < aspects.length; i++) {
            final float aspectRelWidth = getAspectRelWidth(aspects[i], imageWidth, imageHeight);

            if (aspectRelWidth < maxRelWidth) {
                maxRelWidth = aspectRelWidth;
            }
        }

        return maxRelWidth;
    }

    /**
     * Returns maximum aspect relative crop height for the currently loaded image.
     * @param aspects Crop aspects which need to be fulfilled. The crop cannot be higher than height of crop with
     *                largest height.
     * @param image Image for which crop is being computed.
     * @return Maximum aspect relative crop height for the image for which this function is called.
     * @throws IllegalArgumentException if aspects array is empty.
     * @throws IllegalStateException if invalid image is provided.
     */
    public float getMaxRelHeight(float[] aspects, SceneNode image) {
        Preconditions.checkNotNull(aspects, "aspects");
        Preconditions.checkNotNull(image, "image");

        if (aspects.length < 1) {
            throw new IllegalArgumentException("aspects array cannot be empty.");
        }

        validateImage(image);

        // Same rule as getMaxRelWidth, applied to heights.
        float maxRelHeight = 1.0f;
        float imageWidth = image.getScale()[0];
        float imageHeight = image.getScale()[1];

        for (int i = 0; i < aspects.length; i++) {
            final float aspectRelHeight = getAspectRelHeight(aspects[i], imageWidth, imageHeight);

            if (aspectRelHeight < maxRelHeight) {
                maxRelHeight = aspectRelHeight;
            }
        }

        return maxRelHeight;
    }

    /**
     * Function must be called every time user touches <code>View</code> owning this crop overlay instance.
     * @param event Motion event containing information about user interaction.
     * @return <code>true</code> if crop overlay was affected by provided event, <code>false</code> otherwise.
     * @throws IllegalStateException if overlay was not initialized by {@link #setup(SceneNode, Rectangle, float, float,
     * float[], int)}.
     */
    public boolean handleTouchDown(MotionEvent event) {
        if (image == null) {
            throw new IllegalStateException("processing motion events is not possible when image is not " +
                                            "initialized.");
        }

        boolean cropChanged = false;
        unprojectPoint(event.getX(), event.getY(), this.touchPoint);

        final int selectedPoint = findControlPoint(this.touchPoint);
        // Corners take priority over the interior, so a touch inside the crop near a corner
        // resizes rather than moves.
        if (selectedPoint >= 0) {
            cropChanged = setDragMode(DRAG_MODE_RESIZE);
            // pointIndex is written only on a corner hit and read only in resize mode.
            pointIndex = selectedPoint;
        } else {
            // startMove overwrites offset with the touch-to-centre vector only when the touch
            // lands inside the crop.
            boolean controlling = startMove(this.touchPoint);

            if (controlling) {
                cropChanged = setDragMode(DRAG_MODE_MOVE);
            }
        }

        // The result reports a change of drag mode, not of the crop. A touch that hits neither a
        // corner nor the crop leaves the previous drag mode in place and returns false, and so
        // does a second touch in the same mode.
        return cropChanged;
    }

    /**
     * Function must be called every time user performs move motion with his finger on <code>View</code> owning this
     * crop overlay instance.
     * @param event Motion event containing information about user interaction.
     * @return <code>true</code> if crop overlay was affected by provided event, <code>false</code> otherwise.
     * @throws IllegalStateException if overlay was not initialized by {@link #setup(SceneNode, Rectangle, float, float,
     * float[], int)}.
     */
    public boolean handleTouchMove(MotionEvent event) {
        if (image == null) {
            throw new IllegalStateException("processing motion events is not possible when image is not " +
                                            "initialized.");
        }

        boolean cropChanged = false;
        unprojectPoint(event.getX(), event.getY(), this.touchPoint);

        // With drag mode none the event is ignored and false is returned.
        if (this.dragMode == DRAG_MODE_RESIZE) {
            cropChanged = updateDrag(this.touchPoint);
        } else if (this.dragMode == DRAG_MODE_MOVE) {
            cropChanged = moveCrop(this.touchPoint);
        }

        // Layout is rebuilt only when the update returned true.
        if (cropChanged) {
            updateLayout();
        }

        return cropChanged;
    }

    /**
     * Sets which aspect should be currently active. In other words it specifies which aspect user will be currently
     * constrained to when scaling crop region.
     * @param aspectIndex Index of aspect to which user should be constrained. Index must be valid on array provided
     *                    when initializing {@link #setup(SceneNode, Rectangle, float, float, float[], int)}.
     * @throws IllegalArgumentException if aspectIndex is not valid.
     * @throws IllegalStateException if overlay was not initialized by {@link #setup(SceneNode, Rectangle, float, float,
     * float[], int)}.
     */
    public void setAspectIndex(int aspectIndex) {
        // Before setup the mode is unconstrained, so this check is the one that rejects an
        // uninitialised overlay.
        if (cropMode != MODE_CONSTRAINED_ASPECT) {
            throw new IllegalStateException("aspect cannot be set for non uniform crop controller");
        }

        if (aspectIndex >= aspects.length) {
            throw new IllegalArgumentException("aspectIndex cannot be >= available aspects count.");
        }

        if (!isInitialized()) {
            throw new IllegalStateException("aspect cannot be set when image is not initialized.");
        }

        final float oldAspect = currentAspect();
        this.aspectIndex = aspectIndex;

        // Switching to an index with an equal aspect value keeps the user's crop. Any other change
        // replaces it with the default rectangle for the new aspect.
        if (currentAspect() != oldAspect) {
            resetCropRect();
            updateLayout();
        }
    }

    /**
     * Returns relative crop region. In other words crop region relative to the image which this overlay refers to.
     * @param out Rectangle to which crop region will be output.
     * @throws IllegalArgumentException if <code>out</code> is <code>null</code>.
     * @throws IllegalStateException if overlay was not initialized by {@link #setup(SceneNode, Rectangle, float, float,
     * float[], int)}.
     */
    public void getRelativeCropRegion(Rectangle out) {
        if (out == null) {
            throw new IllegalArgumentException("rectanvle cannot be null.");
        }

        if (image == null) {
            throw new IllegalStateException("unable to get relative crop region when image is not initialized.");
        }

        // Values are relative to the image with y growing upwards, so top is the larger value.
        out.fill(cropRect);
    }

    /**
     * Returns whether overlay was initialized by {@link #setup(SceneNode, Rectangle, float, float, float[], int)}.
     */
    public boolean isInitialized() {
        return image != null;
    }

    /**
     * Forces overlay layout to be updated to reflect current crop shape.
     * @throws IllegalStateException if overlay was not initialized by {@link #setup(SceneNode, Rectangle, float, float,
     * float[], int)}.
     */
    public void updateLayout() {
        if (image == null) {
            throw new IllegalStateException("unable to get relative crop region when image is not initialized.");
        }

        validateImage(image);

        final float imageWidth = image.getScale()[0];
        final float imageHeight = image.getScale()[1];

        // Converts from relative to image-centred units as x = W × rel − W/2. Example: W = 4 and
        // rel 0.25 give −1.
        final float left = imageWidth * cropRect.left - imageWidth / 2f;
        final float right = imageWidth * cropRect.right - imageWidth / 2f;
        final float bottom = imageHeight * cropRect.bottom - imageHeight / 2f;
        final float top = imageHeight * cropRect.top - imageHeight / 2f;

        positionCornerCircles(left, right, bottom, top);
        positionOuterLines(left, right, bottom, top);
        positionInnerLines(left, right, bottom, top);
        positionEdges(left, right, bottom, top, imageWidth, imageHeight);
    }

    /**
     * Returns true only if a drag was in progress.
     */
    public boolean cancelInteraction() {
        if (image == null) {
            throw new IllegalStateException("user interaction cancel is not possible when image is not " +
                                            "initialized.");
        }
        return setDragMode(DRAG_MODE_NONE);
    }

    /**
     * Performs overlay setup.
     * @param image Image for which crop region will be selected. Image has to be initialized before this method is
     *              called.
     * @param oldRelativeCrop Pre-defined crop region which will be used as starting crop region if not <code>null</code>.
     * @param minRelWidth Defines minimum possible width of crop region as percentage of image width.
     * @param minRelHeight Defines minimum possible height of crop region as percentage of image height.
     * @param aspects Aspects which will be used to limit crop region.
     * @param aspectIndex Specifies current aspect index.
     * @throws IllegalArgumentException if minRelWidth or minRelHeight is outside of expected range or aspectIndex is
     * too high (index must belong to provided aspects array) or aspects array is invalid.
     * @throws IllegalStateException if <code>setup</code> is called second time.
     */
    public void setup(SceneNode image,
                      Rectangle oldRelativeCrop,
                      float minRelWidth,
                      float minRelHeight,
                      float[] aspects,
                      int aspectIndex) {
        if (isInitialized()) {
            throw new IllegalStateException("Setup can be executed only once.");
        }

        Preconditions.checkNotNull(image, "image");
        Preconditions.checkNotNull(aspects, "aspects");
        validateAspects(aspects);

        if (aspectIndex >= aspects.length) {
            throw new IllegalArgumentException("aspectIndex cannot be >= aspects count.");
        }

        // image must be assigned before validateMinSize, which reads this field through
        // getMaxRelWidth and getMaxRelHeight.
        this.image = image;
        try {
            validateMinSize(minRelWidth, minRelHeight, aspects);
        } catch (RuntimeException e) {
            this.image = null;
            throw e;
        }
        // setup always switches to constrained mode; unconstrained is only the constructor's
        // default.
        this.cropMode = MODE_CONSTRAINED_ASPECT;
        this.minRelWidth = minRelWidth;
        this.minRelHeight = minRelHeight;

        this.aspects = new float[aspects.length];
        // The aspects are copied, so later changes to the caller's array do not affect the
        // overlay.
        System.arraycopy(aspects, 0 , this.aspects, 0, aspects.length);
        this.aspectIndex = aspectIndex;

        if (oldRelativeCrop != null) {
            cropRect.fill(oldRelativeCrop);

            // A restored crop that lies outside 0..1, is inverted, or is below the minimum size
            // falls back to the default. Its aspect is not checked against the current one.
            if (!isCropRectValid()) {
                resetCropRect();
            }
        } else {
            resetCropRect();
        }

        updateLayout();
        setVisible(true);
    }

    /**
     * Shares tempRect with getAspectRelHeight; the value is read before the next call overwrites
     * it.
     */
    private float getAspectRelWidth(float aspect, float imageWidth, float imageHeight) {
        computeAspectRect(aspect, imageWidth, imageHeight, tempRect);
        return tempRect.width();
    }

    private float getAspectRelHeight(float aspect, float imageWidth, float imageHeight) {
        computeAspectRect(aspect, imageWidth, imageHeight, tempRect);
        return tempRect.height();
    }

    private boolean updateDrag(float[] point) {
        validateImage(image);

        final float imageWidth = image.getScale()[0];
        final float imageHeight = image.getScale()[1];
        final float imageWidthHalf = imageWidth / 2f;
        final float imageHeightHalf = imageHeight / 2f;
        // offset is the touch-to-corner vector left by findControlPoint at touch-down.
        final float x = point[0] - this.offset[0];
        final float y = point[1] - this.offset[1];

        float editX = x;
        float editY = y;

        // Check left and right boundary.
        if (editX > imageWidthHalf) {
            // The corner is clamped to the image before any size rule is applied.
            editX = imageWidthHalf;
        } else if (editX < -imageWidthHalf) {
            editX = -imageWidthHalf;
        }

        // Check top and bottom boundary.
        if (editY > imageHeightHalf) {
            editY = imageHeightHalf;
        } else if (editY < -imageHeightHalf) {
            editY = -imageHeightHalf;
        }

        boolean dragUpdated = false;
        if (this.cropMode == MODE_UNCONSTRAINED_ASPECT) {
            dragUpdated = resizeFreely(editX,
                                       editY,
                                       imageWidth,
                                       imageHeight,
                                       imageWidthHalf,
                                       imageHeightHalf);
        } else if (this.cropMode == MODE_CONSTRAINED_ASPECT) {
            dragUpdated = resizeKeepingAspect(editX,
                                              editY,
                                              imageWidth,
                                              imageHeight,
                                              imageWidthHalf,
                                              imageHeightHalf);
        }

        return dragUpdated;
    }

    /**
     * Moves only the two edges meeting at the dragged corner and keeps each at least the minimum
     * size away from the opposite edge. The opposite edges are copied unchanged, and corner
     * indexes follow updateCorners.
     */
    private boolean resizeFreely(float editX,
                                 float editY,
                                 float imageWidth,
                                 float imageHeight,
                                 float imageWidthHalf,
                                 float imageHeightHalf) {
        boolean cropSet = false;
        // Minimums in image scale units. Example: image width 4 and minRelWidth 0.1 give 0.4, so
        // with the left edge at -1 the right edge cannot go below -0.6.
        final float minPixWidth = imageWidth * this.minRelWidth;
        final float minPixHeight = imageHeight * this.minRelHeight;
        // minLeft to minTop hold the current crop edges in image-centred units.
        final float minLeft = imageWidth * cropRect.left - imageWidthHalf;
        final float minRight = imageWidth * cropRect.right - imageWidthHalf;
        final float minBottom = imageHeight * cropRect.bottom - imageHeightHalf;
        final float minTop = imageHeight * cropRect.top - imageHeightHalf;

        float editedLeft;
        float editedRight;
        float editedBottom;
        float editedTop;

        switch (this.pointIndex) {
            case 0: {
                if (editX - minLeft < minPixWidth) {
                    editX = minLeft + minPixWidth;
                }

                if (editY - minBottom < minPixHeight) {
                    editY = minBottom + minPixHeight;
                }

                editedLeft = cropRect.left;
                // Converts back from image-centred to relative units as (x + W/2) / W. Example: x
                // = 0.6 and W = 4 give 0.65.
                editedRight = (editX + imageWidthHalf) / imageWidth;
                editedTop = (editY + imageHeightHalf) / imageHeight;
                editedBottom = cropRect.bottom;

                cropSet = cropRect.fill(editedLeft, editedRight, editedTop, editedBottom);

                break;
            }
            case 1: {
                if (editX - minLeft < minPixWidth) {
                    editX = minLeft + minPixWidth;
                }

                // Corner 1 moves the bottom edge, so the minimum height is measured downwards from
                // the fixed top.
                if (minTop - editY < minPixHeight) {
                    editY = minTop - minPixHeight;
                }

                editedLeft = cropRect.left;
                editedRight = (editX + imageWidthHalf) / imageWidth;
                editedTop = cropRect.top;
                editedBottom = (editY + imageHeightHalf) / imageHeight;

                cropSet = cropRect.fill(editedLeft, editedRight, editedTop, editedBottom);

                break;
            }
            case 2: {
                if (minRight - editX < minPixWidth) {
                    editX = minRight - minPixWidth;
                }

                if (minTop - editY < minPixHeight) {
                    editY = minTop - minPixHeight;
                }

                editedLeft = (editX + imageWidthHalf) / imageWidth;
                editedRight = cropRect.right;
                editedTop = cropRect.top;
                editedBottom = (editY + imageHeightHalf) / imageHeight;

                cropSet = cropRect.fill(editedLeft, editedRight, editedTop, editedBottom);

                break;
            }
            case 3: {
                if (minRight - editX < minPixWidth) {
                    editX = minRight - minPixWidth;
                }

                if (editY - minBottom < minPixHeight) {
                    editY = minBottom + minPixHeight;
                }

                editedLeft = (editX + imageWidthHalf) / imageWidth;
                editedRight = cropRect.right;
                editedTop = (editY + imageHeightHalf) / imageHeight;
                editedBottom = cropRect.bottom;

                cropSet = cropRect.fill(editedLeft, editedRight, editedTop, editedBottom);

                break;
            }
            default: {
                throw new IllegalStateException("Unable to edit control point with index '" + this.pointIndex +
                        "'.");
            }
        }

        return cropSet;
    }

    /**
     * Resizes along a ray from the fixed opposite corner with direction (±aspect, ±1), so every
     * result has width = aspect × t and height = t in image scale units. Example: aspect 1.5 and t
     * = 2 give a 3 by 2 crop. The aspect therefore holds in image scale units, not in relative
     * coordinates. Corner indexes follow updateCorners.
     */
    private boolean resizeKeepingAspect(float editX,
                                        float editY,
                                        float imageWidth,
                                        float imageHeight,
                                        float imageWidthHalf,
                                        float imageHeightHalf) {
        boolean cropSet = false;
        final float minPixWidth = imageWidth * this.minRelWidth;
        final float minPixHeight = imageHeight * this.minRelHeight;
        // minLeft to minTop hold the current crop edges in image-centred units.
        final float minLeft = imageWidth * cropRect.left - imageWidthHalf;
        final float minRight = imageWidth * cropRect.right - imageWidthHalf;
        final float minBottom = imageHeight * cropRect.bottom - imageHeightHalf;
        final float minTop = imageHeight * cropRect.top - imageHeightHalf;
        final float aspect = currentAspect();

        float editedLeft;
        float editedRight;
        float editedBottom;
        float editedTop;
        float t;

        switch (this.pointIndex) {
            case 0: {
                // The dragged corner may not cross the fixed anchor. Clamping here keeps the touch
                // parameter non-negative before the ray clamp.
                if (editX < minLeft) {
                    editX = minLeft;
                }

                if (editY < minBottom) {
                    editY = minBottom;
                }

                // The anchor is the fixed bottom-left corner, and the ray points up-right towards
                // corner 0 (right, top).
                this.anchor[0] = minLeft;
                this.anchor[1] = minBottom;
                this.direction[0] = aspect;
                this.direction[1] = 1f;
                // limit is the anchor shifted by the minimum sizes; bounds is the image corner the
                // ray heads towards.
                this.limit[0] = this.anchor[0] + minPixWidth;
                this.limit[1] = this.anchor[1] + minPixHeight;
                this.bounds[0] = imageWidthHalf;
                this.bounds[1] = imageHeightHalf;

                t = clampRayParameter(editX, editY,
                                      this.anchor, this.direction,
                                      this.limit, this.bounds);

                editX = this.anchor[0] + this.direction[0] * t;
                editY = this.anchor[1] + t * this.direction[1];

                editedLeft = cropRect.left;
                editedRight = (editX + imageWidthHalf) / imageWidth;
                editedTop = (editY + imageHeightHalf) / imageHeight;
                editedBottom = cropRect.bottom;

                cropSet = cropRect.fill(editedLeft, editedRight, editedTop, editedBottom);

                break;
            }
            case 1: {
                if (editX < minLeft) {
                    editX = minLeft;
                }

                if (editY > minTop) {
                    editY = minTop;
                }

                // The anchor is top-left and the ray points down-right towards corner 1 (right,
                // bottom), so the y parts of limit and bounds are negated.
                this.anchor[0] = minLeft;
                this.anchor[1] = minTop;
                this.direction[0] = aspect;
                this.direction[1] = -1f;
                this.limit[0] = this.anchor[0] + minPixWidth;
                this.limit[1] = this.anchor[1] - minPixHeight;
                this.bounds[0] = imageWidthHalf;
                this.bounds[1] = -imageHeightHalf;

                t = clampRayParameter(editX, editY,
                                      this.anchor, this.direction,
                                      this.limit, this.bounds);

                editX = this.anchor[0] + this.direction[0] * t;
                editY = this.anchor[1] + t * this.direction[1];

                editedLeft = cropRect.left;
                editedRight = (editX + imageWidthHalf) / imageWidth;
                editedTop = cropRect.top;
                editedBottom = (editY + imageHeightHalf) / imageHeight;

                cropSet = cropRect.fill(editedLeft, editedRight, editedTop, editedBottom);

                break;
            }
            case 2: {
                if (editX > minRight) {
                    editX = minRight;
                }

                if (editY > minTop) {
                    editY = minTop;
                }

                // The anchor is top-right and the ray points down-left towards corner 2 (left,
                // bottom).
                this.anchor[0] = minRight;
                this.anchor[1] = minTop;
                this.direction[0] = -aspect;
                this.direction[1] = -1f;
                this.limit[0] = this.anchor[0] - minPixWidth;
                this.limit[1] = this.anchor[1] - minPixHeight;
                this.bounds[0] = -imageWidthHalf;
                this.bounds[1] = -imageHeightHalf;

                t = clampRayParameter(editX, editY,
                                      this.anchor, this.direction,
                                      this.limit, this.bounds);

                editX = this.anchor[0] + this.direction[0] * t;
                editY = this.anchor[1] + t * this.direction[1];

                editedLeft = (editX + imageWidthHalf) / imageWidth;
                editedRight = cropRect.right;
                editedTop = cropRect.top;
                editedBottom = (editY + imageHeightHalf) / imageHeight;

                cropSet = cropRect.fill(editedLeft, editedRight, editedTop, editedBottom);

                break;
            }
            case 3: {
                if (editX > minRight) {
                    editX = minRight;
                }

                if (editY < minBottom) {
                    editY = minBottom;
                }

                // The anchor is bottom-right and the ray points up-left towards corner 3 (left,
                // top).
                this.anchor[0] = minRight;
                this.anchor[1] = minBottom;
                this.direction[0] = -aspect;
                this.direction[1] = 1f;
                this.limit[0] = this.anchor[0] - minPixWidth;
                this.limit[1] = this.anchor[1] + minPixHeight;
                this.bounds[0] = -imageWidthHalf;
                this.bounds[1] = imageHeightHalf;

                t = clampRayParameter(editX, editY,
                                      this.anchor, this.direction,
                                      this.limit, this.bounds);

                editX = this.anchor[0] + this.direction[0] * t;
                editY = this.anchor[1] + t * this.direction[1];

                editedLeft = (editX + imageWidthHalf) / imageWidth;
                editedRight = cropRect.right;
                editedTop = (editY + imageHeightHalf) / imageHeight;
                editedBottom = cropRect.bottom;

                cropSet = cropRect.fill(editedLeft, editedRight, editedTop, editedBottom);

                break;
            }
            default: {
                throw new IllegalStateException("Unable to edit control point with index '" + this.pointIndex +
                        "'.");
            }
        }

        return cropSet;
    }

    /**
     * offset holds the touch-to-centre vector saved by startMove, so x and y below are the new
     * crop centre, and the crop keeps its size.
     */
    private boolean moveCrop(float[] point) {
        validateImage(image);

        final float imageWidth = image.getScale()[0];
        final float imageHeight = image.getScale()[1];
        final float imageWidthHalf = imageWidth / 2f;
        final float imageHeightHalf = imageHeight / 2f;
        float cropLeft = imageWidth * cropRect.left - imageWidthHalf;
        float cropRight = imageWidth * cropRect.right - imageWidthHalf;
        float cropBottom = imageHeight * cropRect.bottom - imageHeightHalf;
        float cropTop = imageHeight * cropRect.top - imageHeightHalf;
        float cropWidth = cropRight - cropLeft;
        float cropHeight = cropTop - cropBottom;

        // First apply touch offset on crop center.
        float x = point[0] - this.offset[0];
        float y = point[1] - this.offset[1];

        // Then check left and right boundary.
        if (x - cropWidth / 2f < -imageWidthHalf) {
            x = -imageWidthHalf + cropWidth / 2f;
        } else if (x + cropWidth / 2f > imageWidthHalf) {
            // Example: image width 4, crop width 1 and x = 1.8 put the right edge at 2.3, so x
            // becomes 1.5.
            x = imageWidthHalf - cropWidth / 2f;
        }

        // Check top and bottom boundary.
        if (y - cropHeight / 2f < -imageHeightHalf) {
            y = -imageHeightHalf + cropHeight / 2f;
        } else if (y + cropHeight / 2f > imageHeightHalf) {
            y = imageHeightHalf - cropHeight / 2f;
        }

        // Shifted by half the image size into the 0..W range, then divided below to get relative
        // values.
        cropLeft = (x - cropWidth / 2f) + imageWidthHalf;
        cropRight = (x + cropWidth / 2f) + imageWidthHalf;
        cropBottom = (y - cropHeight / 2f) + imageHeightHalf;
        cropTop = (y + cropHeight / 2f) + imageHeightHalf;

        return cropRect.fill(cropLeft / imageWidth,
                             cropRight / imageWidth,
                             cropTop / imageHeight,
                             cropBottom / imageHeight);
    }

    private void positionCornerCircles(float left, float right, float bottom, float top) {
        // Every node uses z = -1, the same plane unprojectPoint and getHitRadius project onto.
        // Changing it here means changing it there too.
        final float z = -1f;

        // Make sure that points are equally big in every direction.
        final float radius = 0.1f;

        this.topLeftCorner.setPosition(left, top, z);
        this.topLeftCorner.setScale(radius, radius, 1f);

        this.topRightCorner.setPosition(right, top, z);
        this.topRightCorner.setScale(radius, radius, 1f);

        this.bottomLeftCorner.setPosition(left, bottom, z);
        this.bottomLeftCorner.setScale(radius, radius, 1f);

        this.bottomRightCorner.setPosition(right, bottom, z);
        this.bottomRightCorner.setScale(radius, radius, 1f);
    }

    private void positionOuterLines(float left, float right, float bottom, float top) {
        final float z = -1f;

        // Line thickness is in image scale units, not screen pixels.
        final float lineWidth = 0.012f;
        final float width = right - left;
        final float height = top - bottom;
        final float centerX = (right + left) / 2f;
        final float centerY = (top + bottom) / 2f;

        // Top.
        this.outerTopLine.setScale(width, lineWidth, 1f);
        this.outerTopLine.setPosition(centerX, top, z);

        // Bottom.
        this.outerBottomLine.setScale(width, lineWidth, 1f);
        this.outerBottomLine.setPosition(centerX, bottom, z);

        // Left.
        this.outerLeftLine.setScale(lineWidth, height, 1f);
        this.outerLeftLine.setPosition(left, centerY, z);

        // Right.
        this.outerRightLine.setScale(lineWidth, height, 1f);
        this.outerRightLine.setPosition(right, centerY, z);
    }

    private void positionInnerLines(float left, float right, float bottom, float top) {
        final float z = -1f;

        float lineWidth = 0.009f;
        final float width = right - left;
        final float height = top - bottom;
        final float centerX = (right + left) / 2f;
        final float centerY = (top + bottom) / 2f;

        // Horizontal.
        this.innerTopLine.setScale(width, lineWidth, 1f);
        // Inner lines divide the crop into thirds, at 1/3 and 2/3 of its height and width.
        this.innerTopLine.setPosition(centerX, bottom + (height / 3f) * 2f, z);
        this.innerBottomLine.setScale(width, lineWidth, 1f);
        this.innerBottomLine.setPosition(centerX, bottom + (height / 3f) * 1f, z);

        // Vertical.
        this.innerLeftLine.setScale(lineWidth, height, 1f);
        this.innerLeftLine.setPosition(left + (width / 3f) * 1f, centerY, z);
        this.innerRightLine.setScale(lineWidth, height, 1f);
        this.innerRightLine.setPosition(left + (width / 3f) * 2f, centerY, z);
    }

    /**
     * Sizes the four shaded bands between the crop and the image border; width and height here are
     * the image size. Top and bottom bands span the full image width, while left and right bands
     * span only the crop height, so no two bands overlap. Example: image height 4 and crop top 1
     * give a top band 1 high, centred at y = 1.5.
     */
    private void positionEdges(float left, float right, float bottom, float top, float width, float height) {
        final float z = -1f;

        // Get line length and center.
        final float topLength = width;
        final float topCenterX = 0f;
        final float topCenterY = (top + height / 2f) / 2f;
        this.topLine.setScale(topLength, height / 2f - top, 1f);
        this.topLine.setPosition(topCenterX, topCenterY, z);

        final float bottomLength = width;
        final float bottomCenterX = 0f;
        final float bottomCenterY = (bottom + -height / 2f) / 2f;
        this.bottomLine.setScale(bottomLength, bottom - (-height / 2f), 1f);
        this.bottomLine.setPosition(bottomCenterX, bottomCenterY, z);

        final float leftLength = top - bottom;
        final float leftCenterX = (left + -width / 2f) / 2f;
        final float leftCenterY = (top + bottom) / 2f;
        this.leftLine.setScale(left - (-width / 2f), leftLength, 1f);
        this.leftLine.setPosition(leftCenterX, leftCenterY, z);

        final float rightLength = top - bottom;
        final float rightCenterX = (right + width / 2f) / 2f;
        final float rightCenterY = (top + bottom) / 2f;
        this.rightLine.setScale(width / 2f - right, rightLength, 1f);
        this.rightLine.setPosition(rightCenterX, rightCenterY, z);
    }

    private boolean startMove(float[] point) {
        validateImage(image);

        final float width = image.getScale()[0];
        final float height = image.getScale()[1];
        final float left = width * cropRect.left - width / 2f;
        final float right = width * cropRect.right - width / 2f;
        final float bottom = height * cropRect.bottom - height / 2f;
        final float top = height * cropRect.top - height / 2f;

        boolean touching = false;

        // Edges are inclusive, so a touch exactly on the border starts a move, provided no corner
        // was hit first.
        if (point[0] >= left && point[0] <= right &&
            point[1] >= bottom && point[1] <= top) {

            touching = true;

            // Save offset between point where user touched crop controller and crop controller position.
            this.offset[0] = point[0] - (left + right) / 2f;
            this.offset[1] = point[1] - (bottom + top) / 2f;
            this.offset[2] = 0f;
        }

        return touching;
    }

    // Returns control point index in this.corners, or -1 if no crop controller point is selected.
    private int findControlPoint(float[] point) {
        int pointIndex = -1;

        // Get hit radius.
        final float hitRadius = getHitRadius();

        // Update corner positions.
        updateCorners();

        // Loop over all corner positions and find if any is selected spot which user interacts with.
        for (int i = 0; i < this.corners.length; i++) {
            // Because the loop breaks on a hit, offset is left holding the touch-to-corner vector
            // of the corner that was hit. updateDrag subtracts it, so the corner keeps its grab
            // distance instead of jumping under the finger. On a miss it holds the last corner's
            // vector until startMove overwrites it.
            this.offset[0] = point[0] - this.corners[i][0];
            this.offset[1] = point[1] - this.corners[i][1];
            this.offset[2] = 0f;
            final float distFromControlPoint = VectorMath.length(this.offset);

            // The first corner in index order within the radius wins, not the nearest one.
            // Overlapping hit areas on a small crop favour the lower index.
            if (distFromControlPoint <= hitRadius) {
                pointIndex = i;
                break;
            }
        }

        return pointIndex;
    }

    private void updateCorners() {
        validateImage(image);

        final float imageWidth = image.getScale()[0];
        final float imageHeight = image.getScale()[1];
        final float left = imageWidth * cropRect.left - imageWidth / 2f;
        final float right = imageWidth * cropRect.right - imageWidth / 2f;
        final float bottom = imageHeight * cropRect.bottom - imageHeight / 2f;
        final float top = imageHeight * cropRect.top - imageHeight / 2f;

        // Index order is right-top, right-bottom, left-bottom, left-top. Both resize methods
        // switch on this index, so the order must stay in step with them.
        this.corners[0][0] = right;
        this.corners[0][1] = top;
        this.corners[1][0] = right;
        this.corners[1][1] = bottom;
        this.corners[2][0] = left;
        this.corners[2][1] = bottom;
        this.corners[3][0] = left;
        this.corners[3][1] = top;
    }

    /**
     * Builds the largest rectangle of the given width-to-height aspect that fills 95% of the
     * limiting image dimension, centred, in relative coordinates. Example: a 4 by 2 image with
     * aspect 1 is height-limited, so the rectangle is 1.9 by 1.9, giving left 0.2625, right
     * 0.7375, top 0.975 and bottom 0.025.
     */
    private void computeAspectRect(float aspect, float imageWidth, float imageHeight, Rectangle out) {
        float maxWidth;
        float maxHeight;
        final float imageAspect = imageWidth / imageHeight;
        final float maxSize = 0.95f;

        // An aspect wider than the image is width-limited. An equal aspect takes the height
        // branch, which gives the same result.
        if (aspect > imageAspect) {
            maxWidth = imageWidth * maxSize;
            maxHeight = maxWidth / aspect;
        } else {
            maxHeight = imageHeight * maxSize;
            maxWidth = maxHeight * aspect;
        }

        final float relLeft = (1f - maxWidth / imageWidth) / 2f;
        final float relBottom = (1f - maxHeight / imageHeight) / 2f;
        out.fill(relLeft, 1f - relLeft, 1f - relBottom, relBottom);
    }

    private void resetCropRect() {
        if (cropMode == MODE_CONSTRAINED_ASPECT) {
            validateImage(image);

            final float imageWidth = image.getScale()[0];
            final float imageHeight = image.getScale()[1];
            computeAspectRect(currentAspect(), imageWidth, imageHeight, cropRect);
        } else {
            // Fill the whole region with symmetric border.
            final float maxCropSize = 0.975f;
            final float minCropSize = 1f - maxCropSize;
            cropRect.fill(minCropSize, maxCropSize, maxCropSize, minCropSize);
        }
    }

    private boolean isCropRectValid() {
        if (cropRect.left < 0f || cropRect.right > 1f || cropRect.left >= cropRect.right) {
            return false;
        }

        if (cropRect.bottom < 0f || cropRect.top > 1f || cropRect.bottom >= cropRect.top) {
            return false;
        }

        validateImage(image);

        if (cropRect.width() < this.minRelWidth) {
            return false;
        }

        if (cropRect.height() < this.minRelHeight) {
            return false;
        }

        return true;
    }

    /**
     * Screen coordinates carry no depth. The origin of the overlay plane (z = -1, where every node
     * is placed) is projected first, and its depth is reused when unprojecting the touch, so the
     * result lands on the crop's plane. postUnproject doubles as scratch for the projected point.
     */
    private void unprojectPoint(float preUnprojectX, float preUnprojectY, float[] postUnproject) {
        // Project point in crop window.
        graphics.project(0f, 0f, -1f, this.matrix, postUnproject);

        // Unproject input point.
        graphics.unproject(preUnprojectX, preUnprojectY, postUnproject[2],
                                       this.matrix, postUnproject);
    }

    /**
     * Converts a touch tolerance of 28 × density screen pixels into overlay units by unprojecting
     * two screen points that far apart at the overlay depth. Example: density 2 gives a 56 pixel
     * radius. Only the x axis is measured.
     */
    private float getHitRadius() {
        graphics.project(0f, 0f, -1f, this.matrix, tmp4);
        final float depth = tmp4[2];

        graphics.unproject(0f, 0f, depth, this.matrix, tmp4);
        final float xBeforeShift = tmp4[0];

        graphics.unproject(deviceInfo.getDensity() * 28f, 0f, depth, this.matrix, tmp4);
        final float xAfterShift = tmp4[0];

        return xAfterShift - xBeforeShift;
    }

    /**
     * Every coordinate conversion divides by the image scale, so near-zero sizes are rejected
     * before any of them runs.
     */
    private void validateImage(SceneNode image) {
        final float width = image.getScale()[0];
        final float height = image.getScale()[1];

        if (width <= 0.000001f) {
            throw new IllegalStateException("image width cannot be close to zero.");
        }

        if (height <= 0.000001f) {
            throw new IllegalStateException("image height cannot be close to zero.");
        }
    }

    private void validateMinSize(float minRelWidth, float minRelHeight, float[] aspects) {
        checkMinRelSize(minRelWidth, minRelHeight);

        if (minRelWidth > getMaxRelWidth(aspects, image)) {
            throw new IllegalArgumentException("minRelWidth is not valid according to the aspects.");
        }

        if (minRelHeight > getMaxRelHeight(aspects, image)) {
            throw new IllegalArgumentException("minRelHeight is not valid according to the aspects.");
        }
    }

    private void checkMinRelSize(float minRelWidth, float minRelHeight) {
        // Minimum sizes must lie within 0.02 to 0.90 of the image size.
        if (minRelHeight < 0.02f || minRelHeight > 0.90f) {
            throw new IllegalArgumentException("minRelHeight is not valid.");
        }

        if (minRelWidth < 0.02f || minRelWidth > 0.90f) {
            throw new IllegalArgumentException("minRelWidth is not valid.");
        }
    }

    private void validateAspects(float[] aspects) {
        if (aspects.length < 1) {
            throw new IllegalArgumentException("aspects array cannot be empty.");
        }

        for (int i = 0; i < aspects.length; i++) {
            // Aspect is width / height, as computeAspectRect uses it; the allowed range is 0.05 to
            // 20.
            if (aspects[i] < 0.05f || aspects[i] > 20f) {
                throw new IllegalArgumentException("aspect in aspects is outside of allowed range.");
            }
        }
    }

    private float currentAspect() {
        // Throws before setup, while aspects is still null.
        if (aspects == null || aspectIndex >= aspects.length) {
            throw new IllegalStateException("Unable to get aspect - aspects setup is not valid.");
        }

        return aspects[aspectIndex];
    }

    // Returns ray t* parameter which can be used to get point on ray using equation: ploc = anchor + t* * ray.
    private float clampRayParameter(float x, float y,
                                    float[] anchor, float[] ray,
                                    float[] limit, float[] bounds) {
        // The touch parameter gives the smallest aspect-correct rectangle from the anchor that
        // still contains the finger. The dragged corner therefore follows whichever axis the
        // finger leads on.
        float t = pointRayParameter(x, y, anchor[0], anchor[1], ray[0], ray[1]);

        // lowerBound is the smallest rectangle meeting both minimum sizes. Example: aspect 2,
        // minPixWidth 0.4 and minPixHeight 0.3 give max(0.4 / 2, 0.3) = 0.3, which is a 0.6 by 0.3
        // crop.
        final float lowerBound = pointRayParameter(limit[0], limit[1], anchor[0], anchor[1], ray[0], ray[1]);
        // upperBound comes from rayParameter, which takes the smaller axis parameter, so the
        // rectangle stays inside the image on both axes.
        final float upperBound = rayParameter(bounds[0], bounds[1], anchor[0], anchor[1], ray[0], ray[1]);

        if (t < lowerBound) {
            t = lowerBound;
        }

        // The upper bound is applied last, so if upperBound is below lowerBound the image bound
        // wins.
        if (t > upperBound) {
            t = upperBound;
        }

        return t;
    }

    // Returns ray t parameter of point on direction line. The point on line is defined: pl = anchor + t * ray.
    private float rayParameter(float x, float y, float anchorX, float anchorY, float rayX, float rayY) {
        // Picks the axis with the smaller parameter: dx / rayX when the point is less horizontal
        // than the ray, otherwise dy / rayY. Example: anchor (-1, -1), bound (2, 1.5) and ray (1,
        // 1) give 3 versus 2.5, so t = 2.5. When the anchor already lies on the bounding y,
        // toPointY is 0, the ratio is infinite or NaN, and t becomes 0.
        final float vectorRatio = Math.abs(rayX / rayY);
        final float toPointX = x - anchorX;
        final float toPointY = y - anchorY;
        final float toPointRatio = Math.abs(toPointX / toPointY);
        float t;

        if (toPointRatio < vectorRatio) {
            t = toPointX / rayX;
        } else {
            t = toPointY / rayY;
        }

        return t;
    }

    // Returns ray t parameter of point which is being projected to ray by whole ray length.
    private float pointRayParameter(float x, float y, float anchorX, float anchorY, float rayX, float rayY) {
        // This is the opposite choice to rayParameter: it takes the larger of dx / rayX and dy /
        // rayY, so the resulting rectangle covers the point on both axes. Example: ray (1.5, 1)
        // and offset (3, 1) give t = 2 rather than 1.
        final float vectorRatio = Math.abs(rayX / rayY);

        final float toPointX = x - anchorX;
        final float toPointY = y - anchorY;
        float toPointRatio = Math.abs(toPointX / toPointY);
        // A point level with the anchor would divide by zero. Forcing a huge ratio sends it to the
        // x branch, giving t = dx / rayX, or 0 when the point is the anchor itself.
        if (toPointY == 0f) {
            toPointRatio = 100000000f;
        }

        float t;
        if (toPointRatio > vectorRatio) {
            t = toPointX / rayX;
        } else {
            t = toPointY / rayY;
        }

        return t;
    }

    /**
     * Returns true only when the mode actually changes.
     */
    private boolean setDragMode(int dragMode) {
        boolean changed = false;
        if (this.dragMode != dragMode) {
            this.dragMode = dragMode;
            changed = true;
        }

        return changed;
    }

    private SceneNode image;
    private int cropMode;
    private int aspectIndex;
    private final float[] tmp4 = new float[4];
    private final float[] touchPoint = new float[4];
    /**
     * Scratch arrays for resizeKeepingAspect, reused so move events allocate nothing.
     */
    private final float[] anchor = new float[2];
    private final float[] direction = new float[2];
    private final float[] limit = new float[2];
    private final float[] bounds = new float[2];
    /**
     * Starts at 0, which is DRAG_MODE_NONE.
     */
    private int dragMode;
    private int pointIndex;
    private float minRelWidth;
    private float minRelHeight;
    private final Rectangle tempRect = new Rectangle();
    /**
     * Index order is fixed by updateCorners and is the value stored in pointIndex.
     */
    private final float[][] corners = new float[4][2];
    /**
     * Holds the touch-to-corner vector in resize mode and the touch-to-centre vector in move mode.
     */
    private final float[] offset = new float[3];
    private final float[] matrix = new float[16];
    /**
     * Relative to the image: 0..1 on both axes, y up.
     */
    private final Rectangle cropRect = new Rectangle();
    private float[] aspects;
    private final DeviceInfo deviceInfo;

    private final TransformableNode<GridMesh, Renderable<GridMesh>> topLine;
    private final TransformableNode<GridMesh, Renderable<GridMesh>> leftLine;
    private final TransformableNode<GridMesh, Renderable<GridMesh>> rightLine;
    private final TransformableNode<GridMesh, Renderable<GridMesh>> bottomLine;
    private final TransformableNode<GridMesh, Renderable<GridMesh>> innerLeftLine;
    private final TransformableNode<GridMesh, Renderable<GridMesh>> innerRightLine;
    private final TransformableNode<GridMesh, Renderable<GridMesh>> innerTopLine;
    private final TransformableNode<GridMesh, Renderable<GridMesh>> innerBottomLine;
    private final TransformableNode<GridMesh, Renderable<GridMesh>> outerTopLine;
    private final TransformableNode<GridMesh, Renderable<GridMesh>> outerLeftLine;
    private final TransformableNode<GridMesh, Renderable<GridMesh>> outerRightLine;
    private final TransformableNode<GridMesh, Renderable<GridMesh>> outerBottomLine;
    private final TransformableNode<CircleMesh, Renderable<CircleMesh>> topLeftCorner;
    private final TransformableNode<CircleMesh, Renderable<CircleMesh>> topRightCorner;
    private final TransformableNode<CircleMesh, Renderable<CircleMesh>> bottomLeftCorner;
    private final TransformableNode<CircleMesh, Renderable<CircleMesh>> bottomRightCorner;

    private static final int DRAG_MODE_NONE = 0;
    private static final int DRAG_MODE_RESIZE = 1;
    private static final int DRAG_MODE_MOVE = 2;

    private static final int MODE_UNCONSTRAINED_ASPECT = 0;
    private static final int MODE_CONSTRAINED_ASPECT = 1;

    private static final float DEFAULT_MIN_REL_HEIGHT = 0.1f;
    private static final float DEFAULT_MIN_REL_WIDTH = 0.1f;
}
