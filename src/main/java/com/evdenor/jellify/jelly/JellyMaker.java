package com.evdenor.jellify.jelly;

import android.content.Context;
import android.graphics.Bitmap;

import com.evdenor.corelibrary.data.RotatedBitmap;
import com.evdenor.corelibrary.scene.SceneNode;
import com.evdenor.corelibrary.scene.mesh.IndexedMesh;
import com.evdenor.corelibrary.utils.Preconditions;
import com.evdenor.jellify.face.Face;
import com.evdenor.jellify.jelly.render.JellyMesh;
import com.evdenor.jellify.photo.PhotoVertex;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Native jelly engine.
 */
public class JellyMaker implements JellyEngine {

    /**
     * Load the native library containing the jelly engine.
     */
    static {
        // Every native method below needs this library. If loading fails, the class can't be
        // initialized and no JellyMaker can be created.
        System.loadLibrary("JellyMaker");
    }

    /**
     * Application context.
     */
    private final Context applicationContext;

    /**
     * Constructor.
     * @param applicationContext Non-null application context.
     */
    public JellyMaker(Context applicationContext) {
        // The context is kept only to hand to initializeNative.
        if (applicationContext == null) {
            throw new IllegalArgumentException("applicationContext cannot be null.");
        }

        this.applicationContext = applicationContext;
    }

    @Override
    public void update(int id, SceneNode parent, JellyMesh jellyMesh, float deltaTime,
                       int[] regionVertices, float[] forces, int forcesCount,
                       float[] jellyifyRegion, boolean jellyify) {
        // There are two layouts: one mesh, or parts 0 to 3 passed in the order the native
        // parameters name top-left, top-right, bottom-left, bottom-right. That order must be kept,
        // and getMeshParts needs at least 4 entries.
        if (jellyMesh.hasMesh()) {
            updateNative(
                    id, parent, jellyMesh.getVertexBuffer(), deltaTime, regionVertices, forces,
                    forcesCount, jellyifyRegion, jellyify
            );
        } else {
            // Parts are indexed directly, so fewer than 4 parts throws before the native call.
            IndexedMesh[] corners = jellyMesh.getMeshParts();
            updateCompoundNative(
                    id, parent, corners[0].getVertexBuffer(),
                    corners[1].getVertexBuffer(), corners[2].getVertexBuffer(),
                    corners[3].getVertexBuffer(), deltaTime, regionVertices, forces,
                    forcesCount, jellyifyRegion, jellyify
            );
        }
    }

    @Override
    public boolean initialize(int id, SceneNode parent, RotatedBitmap imageData,
                              int horizontalVerticesCount, int verticalVerticesCount,
                              float xRatio, float yRatio, float wRatio, float hRatio,
                              float interFaccia, int[] imageRegion) {
        // Ids must be positive. JellyIdCounter starts at 1, so its ids always pass.
        if (id <= 0) {
            throw new IllegalArgumentException("id cannot be <= 0.");
        }

        Preconditions.checkNotNull(imageData, "imageData");

        // At least 2 vertices per axis, so the smallest grid is 2x2, giving 4 vertices.
        if (horizontalVerticesCount < 2) {
            throw new IllegalArgumentException("horizontalVerticesCount cannot be < 2.");
        }

        if (verticalVerticesCount < 2) {
            throw new IllegalArgumentException("verticalVerticesCount cannot be < 2.");
        }

        Preconditions.checkNotNull(imageRegion, "imageRegion");

        // Only the length is checked. Entries beyond the first 4 are passed to native code
        // unchanged.
        if (imageRegion.length < 4) {
            throw new IllegalArgumentException("imageRegion needs to have at least 4 elements.");
        }

        // The last argument is fixed at 10 for every instance. Rotation and mirroring come from
        // imageData and are not checked here.
        return initializeNative(
                applicationContext, id, parent, horizontalVerticesCount,
                verticalVerticesCount, imageData.getBitmap(),
                imageData.getRotation(), imageData.isMirrored(), xRatio, yRatio,
                wRatio, hRatio, interFaccia, imageRegion, 10
        );
    }

    @Override
    public boolean reset(int id, SceneNode parent, JellyMesh jellyMesh) {
        // This uses the same single-or-four-part split and corner order as update.
        if (jellyMesh.hasMesh()) {
            return resetNative(id, parent, jellyMesh.getVertexBuffer());
        } else {
            IndexedMesh[] corners = jellyMesh.getMeshParts();
            return resetCompoundNative(
                    id, parent, corners[0].getVertexBuffer(),
                    corners[1].getVertexBuffer(), corners[2].getVertexBuffer(),
                    corners[3].getVertexBuffer()
            );
        }
    }

    @Override
    public boolean initializeGeometry(int id, SceneNode parent,
                                      JellyMesh jellyMesh, float[][] tcoordsData) {
        // tcoordsData needs at least three arrays; only the first three are passed and any more
        // are ignored.
        if (jellyMesh.hasMesh()) {
            return initializeGeometryNative(
                    id, parent, jellyMesh.getVertexBuffer(), jellyMesh.getIndexBuffer(),
                    tcoordsData[0], tcoordsData[1], tcoordsData[2]
            );
        } else {
            // Each part's vertex buffer and index buffer follow the same corner order, 0 to 3.
            IndexedMesh[] corners = jellyMesh.getMeshParts();
            return initializeCompoundGeometryNative(
                    id, parent, corners[0].getVertexBuffer(), corners[1].getVertexBuffer(),
                    corners[2].getVertexBuffer(), corners[3].getVertexBuffer(),
                    corners[0].getIndexBuffer(), corners[1].getIndexBuffer(),
                    corners[2].getIndexBuffer(), corners[3].getIndexBuffer(),
                    tcoordsData[0], tcoordsData[1], tcoordsData[2]
            );
        }
    }

    @Override
    public boolean markFaces(int id, SceneNode parent, Face[] faces, JellyMesh jellyMesh) {
        // Null faces or a null mesh fail here, before any native call. The mesh is reported under
        // the name "geometry".
        Preconditions.checkNotNull(faces, "faces");
        Preconditions.checkNotNull(jellyMesh, "geometry");

        if (jellyMesh.hasMesh()) {
            return markFacesNative(id, parent, faces, jellyMesh.getVertexBuffer());
        } else {
            IndexedMesh[] corners = jellyMesh.getMeshParts();
            return markFacesCompoundNative(
                    id, parent, faces, corners[0].getVertexBuffer(),
                    corners[1].getVertexBuffer(), corners[2].getVertexBuffer(),
                    corners[3].getVertexBuffer()
            );
        }
    }

    @Override
    public boolean fillPhotoVertices(int id, SceneNode parent, PhotoVertex[][] points) {
        // The points are passed straight to native code with no checks.
        return fillPhotoVerticesNative(id, parent, points);
    }

    @Override
    public int fillByPhotoVertices(int id, SceneNode parent, PhotoVertex[][] points) {
        return fillByPhotoVerticesNative(id, parent, points);
    }

    /**
     * Initializes the geometry of a single mesh jelly, natively.
     *
     * @return {@code true} on success, {@code false} otherwise.
     */
    public native boolean initializeGeometryNative(int id, SceneNode scaleFactor,
                                                   FloatBuffer transform, ShortBuffer vertices,
                                                   float[] indices, float[] targetFactor, float[] imageRegion);

    /**
     * Initializes the geometry of a jelly made of 4 corner meshes, natively.
     *
     * @return {@code true} on success, {@code false} otherwise.
     */
    public native boolean initializeCompoundGeometryNative(int id, SceneNode scaleFactor,
                                                           FloatBuffer topLeftCornerTransform,
                                                           FloatBuffer topRightCornerTransform,
                                                           FloatBuffer bottomLeftCornerTransform,
                                                           FloatBuffer bottomRightCornerTransform,
                                                           ShortBuffer topLeftCornerVertices,
                                                           ShortBuffer topRightCornerVertices,
                                                           ShortBuffer bottomLeftCornerVertices,
                                                           ShortBuffer bottomRightCornerVertices,
                                                           float[] indices, float[] targetFactor,
                                                           float[] imageRegion);

    /**
     * Marks faces on a single mesh jelly.
     *
     * @param faces Faces to be marked.
     * @return {@code true} on success, {@code false} otherwise.
     */
    public native boolean markFacesNative(int id, SceneNode scaleFactor, Face[] faces, FloatBuffer transform);

    /**
     * Marks faces on a jelly made of 4 corner meshes.
     *
     * @param faces Faces to be marked.
     * @return {@code true} on success, {@code false} otherwise.
     */
    public native boolean markFacesCompoundNative(int id, SceneNode scaleFactor, Face[] faces,
                                                  FloatBuffer topLeftFader, FloatBuffer topRightFader,
                                                  FloatBuffer bottomLeftFader, FloatBuffer bottomRightFader);

    /**
     * Fills photo vertex points.
     *
     * @param points Points to be filled.
     * @return {@code true} on success, {@code false} otherwise.
     */
    public native boolean fillPhotoVerticesNative(int id, SceneNode scaleFactor, PhotoVertex[][] points);

    /**
     * Fills the jelly by the given photo vertices.
     *
     * @param points Photo vertices.
     * @return Value computed by the native code.
     */
    public native int fillByPhotoVerticesNative(int id, SceneNode config, PhotoVertex[][] points);

    /**
     * Updates a single mesh jelly, natively.
     *
     * @return {@code true} if successful, {@code false} otherwise.
     */
    public native boolean updateNative(int iid, SceneNode scaleFactor, FloatBuffer vertices, float elapsedTime,
                                       int[] regionVertices, float[] forces, int forcesCount,
                                       float[] jellyifyRegion, boolean jellyify);

    /**
     * Updates a jelly made of 4 corner meshes, natively.
     *
     * @return {@code true} if successful, {@code false} otherwise.
     */
    public native boolean updateCompoundNative(int iid, SceneNode scaleFactor,
                                               FloatBuffer topLeftMesh, FloatBuffer topRightMesh,
                                               FloatBuffer bottomLeftMesh, FloatBuffer bottomRightMesh,
                                               float elapsedTime, int[] regionVertices, float[] targetCaps,
                                               int jellifyFactor, float[] modes, boolean jellify);

    /**
     * Initializes a jelly instance, natively.
     *
     * @param appContext Application context.
     * @param iid iid of the jelly instance. Must be a value > 0.
     * @return {@code true} if successful, {@code false} otherwise.
     */
    public native boolean initializeNative(Context appContext, int iid, SceneNode parent,
                                           int verticesHorizontal, int verticesVertical,
                                           Bitmap rotatedBitmap, int rotatedBitmapRotationDegrees,
                                           boolean rotatedBitmapHasGlorientation, float x, float y, float width,
                                           float height, float imageRegionInterfaccia,
                                           int[] bitmapRegion, int jellifyFactor);

    /**
     * Resets a single mesh jelly.
     *
     * @return {@code true} if successful.
     */
    public native boolean resetNative(int iid, SceneNode scaleFactor, FloatBuffer mesh);

    /**
     * Resets a jelly made of 4 corner meshes.
     *
     * @return {@code true} if successful.
     */
    public native boolean resetCompoundNative(int iid, SceneNode scaleFactor,
                                              FloatBuffer meshTopLeft, FloatBuffer meshTopRight,
                                              FloatBuffer meshBottomLeft, FloatBuffer meshBottomRight);
}
