/*
 * Connects a loaded photo to a JellyEngine and a scene node. initialize computes the photo's pixel
 * region and aspect, sets the texture and corner points, builds the mesh, registers it with the
 * engine, optionally sends predefined photo vertices, and then fits the surface to the view. After
 * that, each draw pushes the tracked points, the provider's bounds and a one-shot refresh flag to
 * the engine. The touch helpers turn screen positions into scene points by projecting and
 * unprojecting through the renderer. A projection must be set before initialize, fitSurface or
 * computeTouchNormal, and most operations throw until initialize succeeds.
 */
package com.evdenor.jellify.jelly.render;

import android.opengl.Matrix;

import com.evdenor.corelibrary.common.ViewportConfig;
import com.evdenor.corelibrary.data.RotatedBitmap;
import com.evdenor.corelibrary.scene.ProjectionSettings;
import com.evdenor.corelibrary.scene.SceneNode;
import com.evdenor.corelibrary.scene.TransformableNode;
import com.evdenor.corelibrary.scene.ViewScale;
import com.evdenor.corelibrary.scene.render.FrameBufferSource;
import com.evdenor.corelibrary.utils.BitmapTransformer;
import com.evdenor.corelibrary.utils.PreviewTransform;
import com.evdenor.corelibrary.utils.Preconditions;
import com.evdenor.jellify.face.Face;
import com.evdenor.jellify.jelly.FloatArrayCallback;
import com.evdenor.jellify.jelly.JellyEngine;
import com.evdenor.jellify.jelly.JellyPointTracker;
import com.evdenor.jellify.jelly.OrientationUtils;
import com.evdenor.jellify.photo.LoadedPhoto;
import com.evdenor.jellify.photo.PhotoDescription;
import com.evdenor.jellify.photo.PhotoVertex;

/**
 * Default implementation of {@link JellySurface}.
 */
public class JellySurfaceImpl extends TransformableNode<JellyMesh, JellyRenderer> implements JellySurface {
    /**
     * Supplies the ids, positions and count sent to the engine on every draw.
     */
    private final JellyPointTracker jellyConfig;
    private final JellyEngine jellyMaker;
    private final FloatArrayCallback dataProvider;
    /**
     * Six floats refilled by dataProvider at the start of each draw and handed to the engine.
     */
    private final float[] photoBounds = new float[6];
    private final ViewportConfig photoTransform = new ViewportConfig();
    /**
     * Corner points of the photo in the unit square. They pass through
     * PreviewTransform.computeTransform and then to the engine's initializeGeometry, so the corner
     * step must run before geometry setup.
     */
    private final float[][] cornerPoints = new float[][] {{0, 0}, {1, 0}, {0, 1}};
    private final float[] touchPoint = new float[2];
    /**
     * Receives the unprojected screen point that fitToView uses to pick the scale.
     */
    private final float[] frustumCorners = new float[4];
    private final float[] identityMatrix = new float[16];
    /**
     * Inclusive pixel bounds ordered left, right, top, bottom. The array is filled during
     * initialize, and getBounds returns this same array.
     */
    private final int[] photoRect = new int[4];
    private TransformableNode<JellyMesh, JellyWireframeRenderer> wireModel;
    private boolean initialized;
    /**
     * Width divided by height after rotation; it sets the scale limits used by fitToView.
     */
    private float photoScale;
    /**
     * Set by markDirty and cleared by the next draw that reaches the engine, so one markDirty
     * yields one refresh request.
     */
    private boolean needsRefresh;
    private int sceneId;
    private SceneNode parentScene;

    /**
     * Constructor.
     */
    public JellySurfaceImpl(JellyEngine jellyMaker, FloatArrayCallback dataProvider, TransformableNode<JellyMesh, JellyWireframeRenderer> wireModel, float jellinessSettings) {
        if (jellyMaker == null) {
            throw new IllegalArgumentException("jellyMaker cannot be null.");
        }

        if (dataProvider == null) {
            throw new IllegalArgumentException("jellyDataProvider cannot be null.");
        }

        if (wireModel == null) {
            throw new IllegalArgumentException("wireModel cannot be null.");
        }

        jellyConfig = new JellyPointTracker(jellinessSettings);
        this.jellyMaker = jellyMaker;
        this.dataProvider = dataProvider;
        this.wireModel = wireModel;
        // As a child, the wireframe follows this node's transform. Its 0.001 z offset places it
        // just in front of the surface, and it starts hidden.
        this.children.add(this.wireModel);
        this.wireModel.setPosition(0, 0, 0.001f);
        this.wireModel.setVisible(false);

        // The surface stays hidden until includePhotoSurface is called.
        setVisible(false);
        // Identity model matrix for computeTouchPointAt, which works in view space instead of
        // through this node's transform.
        Matrix.setIdentityM(this.identityMatrix, 0);
    }

    private float computePhotoAspect(LoadedPhoto photo, int[] photoRect) {
        int photoWidth;
        int photoHeight;
        int imageRotation = photo.getImageData().getRotation();
        // For rotation 0 or 180 the rectangle's columns give the width; for 90 or 270 the axes
        // swap. For example, rect {0, 199, 0, 99} at 90 degrees gives width 100, height 200 and
        // aspect 0.5.
        boolean isPortrait = imageRotation == 0 || imageRotation == 180;
        if (isPortrait) {
            photoWidth = (photoRect[1] - photoRect[0] + 1);
            photoHeight = (photoRect[3] - photoRect[2] + 1);
        } else {
            photoWidth = (photoRect[3] - photoRect[2] + 1);
            photoHeight = (photoRect[1] - photoRect[0] + 1);
        }
        return (float) photoWidth / photoHeight;
    }

    @Override
    public int initialize(LoadedPhoto photo, int surfaceId, SceneNode sceneNode) {
        if (photo == null) {
            throw new IllegalArgumentException("imageDefinition cannot be null.");
        }

        if (surfaceId <= 0) {
            throw new IllegalArgumentException("id cannot be <= 0.");
        }

        if (sceneNode == null) {
            throw new IllegalArgumentException("parentScene cannot be null.");
        }

        // The mesh is initialized before the engine steps that can return 1 or 2, while
        // initialized becomes true only at the end. After such a return, a second call fails
        // inside JellyMesh.initialize.
        if (initialized) {
            throw new IllegalStateException("image data cannot be set when surface already initialized");
        }

        ProjectionSettings transformation = graphics.getProjection();
        if (transformation == null) {
            throw new IllegalStateException("viewProjectionParameters cannot be null when initializing.");
        }

        sceneId = surfaceId;
        parentScene = sceneNode;
        PhotoDescription imageDescription = photo.getPhotoDescription();

        RotatedBitmap displayImage = photo.getImageData();

        // Order matters here: photoRect must be filled before the aspect is computed, and
        // applyPhotoRotation must set cornerPoints before initializeGeometry reads them.
        float[] surfaceBounds = computePhotoUv(photo);
        BitmapTransformer.calculateBitmapRegion(displayImage.getWidth(), displayImage.getHeight(), surfaceBounds, photoRect);
        photoScale = computePhotoAspect(photo, photoRect);
        applyPhotoRotation(photo, transformation, surfaceBounds);

        // Create the mesh for jelly rendering.
        JellyMesh m = geometry;
        PhotoVertex[][] photoVertices = imageDescription.photoVertices;
        // The photo vertex grid sets the mesh size. JellyMesh rejects counts below 2 or even
        // counts, and an empty outer array throws on photoVertices[0].
        m.initialize(photoVertices.length, photoVertices[0].length);

        // Fill the engine with a definition of jelly geometry: size of the mesh and the size of
        // a single image.
        if (!jellyMaker.initialize(
                sceneId,
                parentScene,
                photo.getImageData(),
                m.getHorizontalCount(),
                m.getVerticalCount(),
                photoScale,
                -7,
                -6.2f,
                -transformation.nearPlane,
                -transformation.farPlane,
                photoRect
        )) {
            // Signal that the image couldn't be processed.
            return 1;
        }

        // Return codes: 1 when the engine rejects the photo and 2 when geometry setup fails. In
        // both cases the surface stays uninitialized.
        if (!initializeGeometry(transformation)) {
            return 2;
        }

        int result = 0;
        if (imageDescription.hasPhotoVertices) {
            // Send predefined photo vertices to the engine.
            result = jellyMaker.fillByPhotoVertices(sceneId, sceneNode, photoVertices);
            // An invalid orientation result is returned unchanged and leaves the surface
            // uninitialized. A valid result is kept only when it reports a flip; otherwise the
            // method returns 0.
            if (!OrientationUtils.isOrientationValid(result)) {
                return result;
            }

            if (!OrientationUtils.isOrientationFlipped(result)) {
                result = 0;
            }
        }

        // Must be set before fitSurface, which throws on an uninitialized surface.
        initialized = true;
        fitSurface();
        return result;
    }

    @Override
    public void computeTouchNormal(float touchX, float touchY, float[] surfaceNormal) {
        if (graphics.getProjection() == null) {
            throw new IllegalStateException("viewProjectionParameters cannot be null when calculating touch normal.");
        }

        // Uses the same -6.2 depth given to the engine in initialize, through the identity matrix
        // rather than this node's transform.
        computeTouchPointAt(touchX, touchY, -6.2f, surfaceNormal);
    }

    @Override
    public boolean isRenderable(FrameBufferSource m) {
        // Accepts no framebuffer at all, or only one bound to texture unit 2.
        return m == null || m.getTextureUnit() == 2;
    }

    @Override
    public boolean markFaces(Face[] marker) {
        if (!initialized) {
            throw new IllegalStateException("unable to mark faces when jelly surface not initialized.");
        }

        return jellyMaker.markFaces(sceneId, parentScene, marker, geometry);
    }

    @Override
    public boolean fillPhotoVertices(PhotoVertex[][] photoVertices) {
        Preconditions.checkNotNull(photoVertices, "photoVertices");
        if (!initialized) {
            throw new IllegalStateException("unable to fill photo vertices when not initialized.");
        }

        return jellyMaker.fillPhotoVertices(sceneId, parentScene, photoVertices);
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public FrameBufferSource getMaterial() {
        return graphics.getTexture();
    }

    @Override
    public void computeTouchPoint(float touchX, float touchY, float[] touchPoint) {
        float[] modelMatrix = computeModelMatrix();
        // Projecting the model origin gives the surface depth under the current transform. The
        // touch is then unprojected at that depth.
        graphics.projectPoint(0, 0, 0, modelMatrix, touchPoint);
        // touchPoint doubles as scratch space here: index 2 holds the projected depth, so the
        // array needs at least three elements.
        float z = touchPoint[2];
        graphics.unprojectPoint(touchX, touchY, z, modelMatrix, touchPoint);
    }

    @Override
    public void fitSurface() {
        if (!initialized) {
            throw new IllegalStateException("cannot fit surface if not initialized");
        }

        ProjectionSettings vpp = graphics.getProjection();
        if (vpp == null) {
            throw new IllegalStateException("viewProjectionParameters cannot be null when fitting surface.");
        }

        fitToView(vpp);
    }

    @Override
    public void draw() {
        if (!isInitialized()) {
            return;
        }

        // The bounds are refreshed before every update. scale[0] is the uniform scale set by
        // fitToView.
        dataProvider.accept(photoBounds);
        jellyMaker.update(
                sceneId,
                parentScene,
                geometry,
                scale[0],
                jellyConfig.ids,
                jellyConfig.positions,
                jellyConfig.count,
                photoBounds,
                needsRefresh
        );

        if (needsRefresh) {
            needsRefresh = false;
        }
    }

    @Override
    public int[] getBounds() {
        return photoRect;
    }

    @Override
    public JellyPointTracker getJellyParams() {
        return jellyConfig;
    }

    private void computeTouchPointAt(float touchX, float touchY, float z, float[] touchPoint) {
        // Projecting the view-space point (0, 0, z) through the identity matrix gives the
        // projected depth for that z. The touch is then unprojected at that depth, which
        // overwrites touchPoint.
        graphics.projectPoint(0, 0, z, identityMatrix, touchPoint);
        z = touchPoint[2];
        graphics.unprojectPoint(touchX, touchY, z, identityMatrix, touchPoint);
    }

    /**
     * Starts displaying the photo jelly surface.
     */
    public void includePhotoSurface() {
        if (!initialized) {
            throw new IllegalStateException("unable to include photo surface when not initialized.");
        }

        setVisible(true);
    }

    @Override
    public boolean resetJelly() {
        if (!initialized) {
            throw new IllegalStateException("unable to reset the jelly surface when not initialized.");
        }

        return jellyMaker.reset(sceneId, parentScene, geometry);
    }

    @Override
    public void markDirty() {
        needsRefresh = true;
    }

    /**
     * Sets the photo texture and computes the corner points of the photo, taking its rotation and
     * mirroring into account.
     * @param photo photo description to use. Cannot be null.
     * @param vpp the current view projection parameters.
     * @param jellyViewPort the photo bounds relative to the original image size.
     */
    private void applyPhotoRotation(LoadedPhoto photo, ProjectionSettings vpp, float[] jellyViewPort) {
        final RotatedBitmap rotatedBitmap = photo.getImageData();
        int rotation = rotatedBitmap.getRotation();
        if (rotatedBitmap.isMirrored()) {
            // Mirroring reverses the rotation direction: 90 becomes 270 and 270 becomes 90, while
            // 0 and 180 stay the same.
            rotation = (rotation * -1 + 360) % 360;
        }
        getGraphics().setTexture(rotatedBitmap.getBitmap());

        photoTransform.update(
                rotatedBitmap.getWidth(),
                rotatedBitmap.getHeight(),
                rotation,
                rotatedBitmap.isMirrored()
        );
        // jellyViewPort holds left, right, top and bottom as fractions of the original image, as
        // built by computePhotoUv.
        PreviewTransform.computeTransform(
                cornerPoints,
                graphics.getMesh(),
                photoTransform,
                jellyViewPort[0],
                jellyViewPort[1],
                jellyViewPort[2],
                jellyViewPort[3]
        );
    }

    private boolean initializeGeometry(ProjectionSettings vpp) {
        return jellyMaker.initializeGeometry(sceneId, parentScene, geometry, cornerPoints);
    }

    private float[] computePhotoUv(LoadedPhoto photo) {
        RotatedBitmap displayImage = photo.getImageData();
        PhotoDescription imageDescription = photo.getPhotoDescription();
        // Dividing by size minus one maps the last pixel index to 1.0. With an original width of
        // 1001, left index 250 gives 0.25 and right index 1000 gives 1.0.
        float tWidth = displayImage.getOriginalWidth() - 1;
        float tHeight = displayImage.getOriginalHeight() - 1;
        return new float[]{
                imageDescription.leftPixelIndex / tWidth,
                imageDescription.rightPixelIndex / tWidth,
                imageDescription.topPixelIndex / tHeight,
                imageDescription.bottomPixelIndex / tHeight
        };
    }

    private void fitToView(ProjectionSettings vpp) {
        // Unprojects at depth -7, the same z that setPosition uses below, so the scale is computed
        // for the plane the surface sits in.
        computeTouchPointAt(-3f, -3f, -7.0f, frustumCorners);
        float s = ViewScale.computeHeightFitScale(getMinScale(), getMaxScale(), frustumCorners);
        // The scale is uniform, which is why draw can send scale[0] alone to the engine.
        setScale(s, s, s);
        setPosition(0, 0, -7.0f);
    }

    /**
     * An aspect of 0.5 gives limits 0.5 and 1, and an aspect of 2 gives 1 and 0.5.
     */
    private float getMinScale() {
        return photoScale < 1 ? photoScale : 1f;
    }

    private float getMaxScale() {
        return photoScale < 1 ? 1f : 1 / photoScale;
    }
}
