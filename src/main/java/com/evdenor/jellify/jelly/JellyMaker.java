package com.evdenor.jellify.jelly;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.evdenor.corelibrary.common.Ellipse;
import com.evdenor.corelibrary.data.RotatedBitmap;
import com.evdenor.corelibrary.scene.SceneNode;
import com.evdenor.corelibrary.scene.mesh.IndexedMesh;
import com.evdenor.corelibrary.utils.Preconditions;
import com.evdenor.jellify.face.Face;
import com.evdenor.jellify.jelly.render.JellyMesh;
import com.evdenor.jellify.photo.PhotoVertex;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;

/**
 * Jelly engine.
 */
public class JellyMaker implements JellyEngine {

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

        // Only the length is checked. Entries beyond the first 4 are passed to the engine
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
        // The points are passed straight to fillPhotoVerticesNative, which checks them.
        return fillPhotoVerticesNative(id, parent, points);
    }

    @Override
    public int fillByPhotoVertices(int id, SceneNode parent, PhotoVertex[][] points) {
        return fillByPhotoVerticesNative(id, parent, points);
    }

    /**
     * Initializes the geometry of a single mesh jelly: the vertex buffer gets x, y, z, u, v for
     * every vertex and the index buffer two triangles for every grid cell.
     *
     * @param origin texture coordinates of the photo's top-left corner.
     * @param axisX texture coordinate step from the left edge to the right edge.
     * @param axisY texture coordinate step from the top edge to the bottom edge.
     * @return {@code true} on success, {@code false} otherwise.
     */
    public synchronized boolean initializeGeometryNative(int id, SceneNode parent,
                                                         FloatBuffer vertices, ShortBuffer indices,
                                                         float[] origin, float[] axisX, float[] axisY) {
        Jelly jelly = jellies.get(id);
        if (jelly == null || !jelly.setTexture(origin, axisX, axisY)
                || !jelly.fits(vertices, jelly.h, jelly.v)) {
            return false;
        }
        if (!fillIndices(indices, jelly.h, jelly.v)) {
            return false;
        }
        jelly.write(vertices, 0, 0, jelly.h, jelly.v, true);
        return true;
    }

    /**
     * Initializes the geometry of a jelly made of 4 corner meshes. The corners share the middle
     * column and row of the grid.
     *
     * @return {@code true} on success, {@code false} otherwise.
     */
    public synchronized boolean initializeCompoundGeometryNative(int id, SceneNode parent,
                                                                 FloatBuffer topLeftVertices,
                                                                 FloatBuffer topRightVertices,
                                                                 FloatBuffer bottomLeftVertices,
                                                                 FloatBuffer bottomRightVertices,
                                                                 ShortBuffer topLeftIndices,
                                                                 ShortBuffer topRightIndices,
                                                                 ShortBuffer bottomLeftIndices,
                                                                 ShortBuffer bottomRightIndices,
                                                                 float[] origin, float[] axisX,
                                                                 float[] axisY) {
        Jelly jelly = jellies.get(id);
        FloatBuffer[] parts = {topLeftVertices, topRightVertices, bottomLeftVertices, bottomRightVertices};
        ShortBuffer[] partIndices = {topLeftIndices, topRightIndices, bottomLeftIndices, bottomRightIndices};
        if (jelly == null || !jelly.setTexture(origin, axisX, axisY) || !jelly.fitsParts(parts)) {
            return false;
        }
        for (ShortBuffer partIndex : partIndices) {
            if (!fillIndices(partIndex, jelly.h / 2 + 1, jelly.v / 2 + 1)) {
                return false;
            }
        }
        jelly.writeParts(parts, true);
        return true;
    }

    /**
     * Marks faces on a single mesh jelly.
     *
     * @param faces Faces to be marked.
     * @return {@code true} on success, {@code false} otherwise.
     */
    public synchronized boolean markFacesNative(int id, SceneNode parent, Face[] faces, FloatBuffer vertices) {
        Jelly jelly = jellies.get(id);
        if (jelly == null || !jelly.fits(vertices, jelly.h, jelly.v) || !jelly.markFaces(faces)) {
            return false;
        }
        jelly.write(vertices, 0, 0, jelly.h, jelly.v, false);
        return true;
    }

    /**
     * Marks faces on a jelly made of 4 corner meshes.
     *
     * @param faces Faces to be marked.
     * @return {@code true} on success, {@code false} otherwise.
     */
    public synchronized boolean markFacesCompoundNative(int id, SceneNode parent, Face[] faces,
                                                        FloatBuffer topLeftVertices, FloatBuffer topRightVertices,
                                                        FloatBuffer bottomLeftVertices, FloatBuffer bottomRightVertices) {
        Jelly jelly = jellies.get(id);
        FloatBuffer[] parts = {topLeftVertices, topRightVertices, bottomLeftVertices, bottomRightVertices};
        if (jelly == null || !jelly.fitsParts(parts) || !jelly.markFaces(faces)) {
            return false;
        }
        jelly.writeParts(parts, false);
        return true;
    }

    /**
     * Saves the jelly's vertex properties into the points, indexed [column][row].
     *
     * @param points Points to be filled.
     * @return {@code true} on success, {@code false} otherwise.
     */
    public synchronized boolean fillPhotoVerticesNative(int id, SceneNode parent, PhotoVertex[][] points) {
        Jelly jelly = jellies.get(id);
        if (jelly == null || !jelly.matches(points)) {
            return false;
        }
        for (int i = 0; i < jelly.h; i++) {
            for (int j = 0; j < jelly.v; j++) {
                int k = j * jelly.h + i;
                PhotoVertex point = points[i][j];
                point.stabilizatorFullCoef = jelly.stabilizator[k];
                point.mass = jelly.mass[k];
                point.envAccelerationCoef = jelly.envAcceleration[k];
                point.scaleNormalX = jelly.normal[k * 3];
                point.scaleNormalY = jelly.normal[k * 3 + 1];
                point.scaleNormalZ = jelly.normal[k * 3 + 2];
            }
        }
        return true;
    }

    /**
     * Restores the jelly's vertex properties from the points, indexed [column][row], and stops
     * its motion.
     *
     * @param points Photo vertices.
     * @return 0 when restored; 3 when the points don't fit the jelly or hold invalid values.
     */
    public synchronized int fillByPhotoVerticesNative(int id, SceneNode parent, PhotoVertex[][] points) {
        Jelly jelly = jellies.get(id);
        if (jelly == null || !jelly.matches(points)) {
            return 3;
        }
        for (PhotoVertex[] column : points) {
            for (PhotoVertex point : column) {
                // The stabilizator is a share from 0 to 1, and the mass divides the spring force.
                if (!(point.stabilizatorFullCoef >= 0 && point.stabilizatorFullCoef <= 1 && point.mass > 0)
                        || Float.isInfinite(point.mass) || !isFinite(point.envAccelerationCoef)
                        || !isFinite(point.scaleNormalX + point.scaleNormalY + point.scaleNormalZ)) {
                    return 3;
                }
            }
        }
        for (int i = 0; i < jelly.h; i++) {
            for (int j = 0; j < jelly.v; j++) {
                int k = j * jelly.h + i;
                PhotoVertex point = points[i][j];
                jelly.stabilizator[k] = point.stabilizatorFullCoef;
                jelly.mass[k] = point.mass;
                jelly.envAcceleration[k] = point.envAccelerationCoef;
                jelly.normal[k * 3] = point.scaleNormalX;
                jelly.normal[k * 3 + 1] = point.scaleNormalY;
                jelly.normal[k * 3 + 2] = point.scaleNormalZ;
            }
        }
        jelly.stop();
        return 0;
    }

    /**
     * Moves a single mesh jelly by one step.
     *
     * @param surfaceScale scale of the jelly surface in the scene.
     * @param touchIds ids of the touches, see {@link JellyPointTracker}.
     * @param touchPoints x, y of each touch at the touch depth, NaN while not placed.
     * @param touchCount number of touches.
     * @param settings touch radius, touch flex, jelly scale and the x, y, z acceleration.
     * @param restart {@code true} to start this step from rest.
     * @return {@code true} if successful, {@code false} otherwise.
     */
    public synchronized boolean updateNative(int iid, SceneNode parent, FloatBuffer vertices, float surfaceScale,
                                             int[] touchIds, float[] touchPoints, int touchCount,
                                             float[] settings, boolean restart) {
        Jelly jelly = jellies.get(iid);
        if (jelly == null || !jelly.fits(vertices, jelly.h, jelly.v)
                || !jelly.step(surfaceScale, touchIds, touchPoints, touchCount, settings, restart)) {
            return false;
        }
        jelly.write(vertices, 0, 0, jelly.h, jelly.v, false);
        return true;
    }

    /**
     * Moves a jelly made of 4 corner meshes by one step; the arguments are those of
     * {@link #updateNative}.
     *
     * @return {@code true} if successful, {@code false} otherwise.
     */
    public synchronized boolean updateCompoundNative(int iid, SceneNode parent,
                                                     FloatBuffer topLeftMesh, FloatBuffer topRightMesh,
                                                     FloatBuffer bottomLeftMesh, FloatBuffer bottomRightMesh,
                                                     float surfaceScale, int[] touchIds, float[] touchPoints,
                                                     int touchCount, float[] settings, boolean restart) {
        Jelly jelly = jellies.get(iid);
        FloatBuffer[] parts = {topLeftMesh, topRightMesh, bottomLeftMesh, bottomRightMesh};
        if (jelly == null || !jelly.fitsParts(parts)
                || !jelly.step(surfaceScale, touchIds, touchPoints, touchCount, settings, restart)) {
            return false;
        }
        jelly.writeParts(parts, false);
        return true;
    }

    /**
     * Initializes a jelly instance: a grid over the photo, 1 long on the photo's longer side and
     * centered at 0, with nothing marked.
     *
     * @param appContext Application context.
     * @param iid iid of the jelly instance. Must be a value > 0.
     * @param aspect width / height of the photo as shown.
     * @param surfaceDepth depth of the jelly surface in the scene.
     * @param touchDepth depth at which touches are given to update.
     * @param bitmapRegion left, right, top, bottom of the photo in the bitmap, inclusive.
     * @param maxTouches the most touches an update can pass.
     * @return {@code true} if successful, {@code false} otherwise.
     */
    public synchronized boolean initializeNative(Context appContext, int iid, SceneNode parent,
                                                 int verticesHorizontal, int verticesVertical,
                                                 Bitmap rotatedBitmap, int rotatedBitmapRotationDegrees,
                                                 boolean rotatedBitmapMirrored, float aspect, float surfaceDepth,
                                                 float touchDepth, float nearPlane, float farPlane,
                                                 int[] bitmapRegion, int maxTouches) {
        if (rotatedBitmap == null || rotatedBitmap.isRecycled() || rotatedBitmapRotationDegrees % 90 != 0
                || bitmapRegion[0] < 0 || bitmapRegion[1] >= rotatedBitmap.getWidth() || bitmapRegion[0] >= bitmapRegion[1]
                || bitmapRegion[2] < 0 || bitmapRegion[3] >= rotatedBitmap.getHeight() || bitmapRegion[2] >= bitmapRegion[3]
                || !(aspect > 0) || Float.isInfinite(aspect) || touchDepth == 0 || maxTouches < 1) {
            return false;
        }
        jellies.put(iid, new Jelly(verticesHorizontal, verticesVertical, aspect, surfaceDepth / touchDepth, maxTouches));
        return true;
    }

    /**
     * Resets a single mesh jelly: the marks are cleared and every vertex is back at rest.
     *
     * @return {@code true} if successful.
     */
    public synchronized boolean resetNative(int iid, SceneNode parent, FloatBuffer mesh) {
        Jelly jelly = jellies.get(iid);
        if (jelly == null || !jelly.fits(mesh, jelly.h, jelly.v)) {
            return false;
        }
        jelly.clear();
        jelly.write(mesh, 0, 0, jelly.h, jelly.v, false);
        return true;
    }

    /**
     * Resets a jelly made of 4 corner meshes, as {@link #resetNative}.
     *
     * @return {@code true} if successful.
     */
    public synchronized boolean resetCompoundNative(int iid, SceneNode parent,
                                                    FloatBuffer meshTopLeft, FloatBuffer meshTopRight,
                                                    FloatBuffer meshBottomLeft, FloatBuffer meshBottomRight) {
        Jelly jelly = jellies.get(iid);
        FloatBuffer[] parts = {meshTopLeft, meshTopRight, meshBottomLeft, meshBottomRight};
        if (jelly == null || !jelly.fitsParts(parts)) {
            return false;
        }
        jelly.clear();
        jelly.writeParts(parts, false);
        return true;
    }

    private static boolean isFinite(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }

    /**
     * Writes two counter-clockwise triangles for every cell of a cols x rows grid.
     */
    private static boolean fillIndices(ShortBuffer indices, int cols, int rows) {
        int count = (cols - 1) * (rows - 1) * 6;
        // Indices are shorts, so a grid of more than 32767 vertices can't be drawn.
        if (indices == null || indices.capacity() < count || cols * rows > 32767) {
            return false;
        }
        int n = 0;
        for (int j = 0; j < rows - 1; j++) {
            for (int i = 0; i < cols - 1; i++) {
                short topLeft = (short) (j * cols + i);
                short bottomLeft = (short) (topLeft + cols);
                indices.put(n++, topLeft);
                indices.put(n++, bottomLeft);
                indices.put(n++, (short) (bottomLeft + 1));
                indices.put(n++, (short) (bottomLeft + 1));
                indices.put(n++, (short) (topLeft + 1));
                indices.put(n++, topLeft);
            }
        }
        indices.position(0);
        indices.limit(count);
        return true;
    }

    /**
     * Pull of a jelly vertex back to its rest place, per step and unit of displacement.
     */
    private static final float SPRING = 0.06f;

    /**
     * Share of a vertex's velocity lost in every step.
     */
    private static final float DAMPING = 0.06f;

    /**
     * Scale of the outside acceleration (tilt or pattern) on a vertex.
     */
    private static final float ACCELERATION_GAIN = 0.25f;

    /**
     * Outward move of a marked face at full jelly scale, as a share of the distance from the
     * ellipse center.
     */
    private static final float INFLATION = 0.4f;

    /**
     * Jellies by id.
     */
    private final SparseArray<Jelly> jellies = new SparseArray<>();

    /**
     * One jelly: a grid of h x v vertices; the vertex in column i, row j (row 0 at the top of the
     * photo) is number j * h + i. A vertex's stabilizator is how firmly it stays at rest (1: it
     * doesn't move), its mass slows its swing, its env acceleration is how much tilt moves it,
     * and its scale normal is where it goes at full jelly scale.
     */
    private static class Jelly {
        final int h;
        final int v;
        final float width;
        final float height;
        final float touchToSurface;
        final float[] rest;
        final float[] texture;
        final float[] normal;
        final float[] offset;
        final float[] velocity;
        final float[] stabilizator;
        final float[] mass;
        final float[] envAcceleration;
        final int[] grabIds;
        final float[] grabPoints;
        final float[] grabMoves;
        final float[][] grabWeights;
        int grabCount;
        float scale;

        Jelly(int h, int v, float aspect, float touchToSurface, int maxTouches) {
            this.h = h;
            this.v = v;
            this.width = aspect >= 1 ? 1 : aspect;
            this.height = aspect >= 1 ? 1 / aspect : 1;
            this.touchToSurface = touchToSurface;
            int n = h * v;
            rest = new float[n * 2];
            texture = new float[n * 2];
            normal = new float[n * 3];
            offset = new float[n * 3];
            velocity = new float[n * 3];
            stabilizator = new float[n];
            mass = new float[n];
            envAcceleration = new float[n];
            grabIds = new int[maxTouches];
            grabPoints = new float[maxTouches * 2];
            grabMoves = new float[maxTouches * 2];
            grabWeights = new float[maxTouches][];
            for (int k = 0; k < n; k++) {
                rest[k * 2] = width * ((float) (k % h) / (h - 1) - 0.5f);
                rest[k * 2 + 1] = height * (0.5f - (float) (k / h) / (v - 1));
            }
            clear();
        }

        boolean setTexture(float[] origin, float[] axisX, float[] axisY) {
            if (origin == null || axisX == null || axisY == null
                    || origin.length < 2 || axisX.length < 2 || axisY.length < 2) {
                return false;
            }
            for (int k = 0; k < h * v; k++) {
                float s = (float) (k % h) / (h - 1);
                float t = (float) (k / h) / (v - 1);
                texture[k * 2] = origin[0] + s * axisX[0] + t * axisY[0];
                texture[k * 2 + 1] = origin[1] + s * axisX[1] + t * axisY[1];
            }
            return true;
        }

        /**
         * Clears the marks and stops the motion.
         */
        void clear() {
            Arrays.fill(stabilizator, 1);
            Arrays.fill(mass, 1);
            Arrays.fill(envAcceleration, 0);
            Arrays.fill(normal, 0);
            stop();
        }

        /**
         * Puts every vertex at rest with no speed and lets go of the touches.
         */
        void stop() {
            Arrays.fill(offset, 0);
            Arrays.fill(velocity, 0);
            grabCount = 0;
        }

        boolean matches(PhotoVertex[][] points) {
            if (points == null || points.length != h) {
                return false;
            }
            for (PhotoVertex[] column : points) {
                if (column == null || column.length != v) {
                    return false;
                }
                for (PhotoVertex point : column) {
                    if (point == null) {
                        return false;
                    }
                }
            }
            return true;
        }

        boolean fits(FloatBuffer buffer, int cols, int rows) {
            return buffer != null && buffer.capacity() >= cols * rows * 5;
        }

        boolean fitsParts(FloatBuffer[] parts) {
            // The corners share the middle column and row, so both counts must be odd.
            if (h % 2 == 0 || v % 2 == 0) {
                return false;
            }
            for (FloatBuffer part : parts) {
                if (!fits(part, h / 2 + 1, v / 2 + 1)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Writes the vertices of columns i0.. and rows j0.. of the grid: x, y, z and, when asked,
         * u, v.
         */
        void write(FloatBuffer buffer, int i0, int j0, int cols, int rows, boolean withTexture) {
            for (int j = 0; j < rows; j++) {
                for (int i = 0; i < cols; i++) {
                    int k = (j + j0) * h + i + i0;
                    int at = (j * cols + i) * 5;
                    buffer.put(at, rest[k * 2] + scale * normal[k * 3] + offset[k * 3]);
                    buffer.put(at + 1, rest[k * 2 + 1] + scale * normal[k * 3 + 1] + offset[k * 3 + 1]);
                    buffer.put(at + 2, scale * normal[k * 3 + 2] + offset[k * 3 + 2]);
                    if (withTexture) {
                        buffer.put(at + 3, texture[k * 2]);
                        buffer.put(at + 4, texture[k * 2 + 1]);
                    }
                }
            }
        }

        void writeParts(FloatBuffer[] parts, boolean withTexture) {
            for (int p = 0; p < 4; p++) {
                write(parts[p], p % 2 == 0 ? 0 : h / 2, p < 2 ? 0 : v / 2, h / 2 + 1, v / 2 + 1, withTexture);
            }
        }

        /**
         * Marks the ellipses of the faces (given relative to the photo, y down) as jelly: most at
         * the center, nothing at the edge. The scale normals are worked out again from these
         * faces.
         */
        boolean markFaces(Face[] faces) {
            for (Face face : faces) {
                if (face == null) {
                    return false;
                }
            }
            Arrays.fill(normal, 0);
            for (Face face : faces) {
                for (Ellipse ellipse : new Ellipse[] {face.faceEllipse, face.noseEllipse, face.headEllipse}) {
                    if (ellipse != null) {
                        markEllipse(ellipse);
                    }
                }
            }
            return true;
        }

        private void markEllipse(Ellipse ellipse) {
            float centerX = width * (ellipse.centerX - 0.5f);
            float centerY = height * (0.5f - ellipse.centerY);
            float cos = (float) Math.cos(ellipse.zRotation);
            float sin = (float) Math.sin(ellipse.zRotation);
            for (int k = 0; k < h * v; k++) {
                float dx = rest[k * 2] - centerX;
                float dy = rest[k * 2 + 1] - centerY;
                // The photo's y axis points down and the mesh's up, so the rotation turns the other way.
                float along = (dx * cos - dy * sin) / (ellipse.a * width);
                float across = (dx * sin + dy * cos) / (ellipse.b * height);
                float weight = 1 - along * along - across * across;
                if (weight > 0) {
                    mark(k, weight);
                    normal[k * 3] += dx * INFLATION * weight;
                    normal[k * 3 + 1] += dy * INFLATION * weight;
                }
            }
        }

        private void mark(int k, float jelly) {
            stabilizator[k] = Math.min(stabilizator[k], 1 - jelly);
            mass[k] = Math.max(mass[k], 1 + jelly);
            envAcceleration[k] = Math.max(envAcceleration[k], jelly);
        }

        /**
         * One step. A new touch marks the vertices within the touch radius as jelly by the touch
         * flex and holds them; they follow the touch until it ends and then swing back. Every
         * other vertex that isn't fully stabilized swings as a damped spring around its rest
         * place, pushed by the acceleration.
         */
        boolean step(float surfaceScale, int[] ids, float[] points, int count, float[] settings, boolean restart) {
            if (ids == null || points == null || settings == null || count < 0 || count > grabIds.length
                    || ids.length < count || points.length < count * 2 || settings.length < 6
                    || !(surfaceScale > 0)) {
                return false;
            }
            if (restart) {
                stop();
            }
            float radius = settings[0];
            float flex = settings[1];
            scale = settings[2];
            // Touches that ended let go of their vertices.
            for (int g = grabCount - 1; g >= 0; g--) {
                int t = 0;
                while (t < count && ids[t] != grabIds[g]) {
                    t++;
                }
                if (t == count) {
                    grabCount--;
                    float[] weights = grabWeights[g];
                    grabIds[g] = grabIds[grabCount];
                    grabPoints[g * 2] = grabPoints[grabCount * 2];
                    grabPoints[g * 2 + 1] = grabPoints[grabCount * 2 + 1];
                    grabMoves[g * 2] = grabMoves[grabCount * 2];
                    grabMoves[g * 2 + 1] = grabMoves[grabCount * 2 + 1];
                    grabWeights[g] = grabWeights[grabCount];
                    grabWeights[grabCount] = weights;
                }
            }
            for (int t = 0; t < count; t++) {
                if (Float.isNaN(points[t * 2]) || Float.isNaN(points[t * 2 + 1])) {
                    continue;
                }
                // From the touch depth along the view ray onto the surface, then into the mesh.
                float x = points[t * 2] * touchToSurface / surfaceScale;
                float y = points[t * 2 + 1] * touchToSurface / surfaceScale;
                int g = 0;
                while (g < grabCount && grabIds[g] != ids[t]) {
                    g++;
                }
                if (g == grabCount) {
                    grabCount++;
                    grabIds[g] = ids[t];
                    grabPoints[g * 2] = x;
                    grabPoints[g * 2 + 1] = y;
                    grabWeights[g] = grab(x, y, radius, flex, grabWeights[g]);
                }
                grabMoves[g * 2] = x - grabPoints[g * 2];
                grabMoves[g * 2 + 1] = y - grabPoints[g * 2 + 1];
            }
            for (int k = 0; k < h * v; k++) {
                float held = 0;
                float moveX = 0;
                float moveY = 0;
                for (int g = 0; g < grabCount; g++) {
                    float weight = grabWeights[g][k];
                    held += weight;
                    moveX += weight * grabMoves[g * 2];
                    moveY += weight * grabMoves[g * 2 + 1];
                }
                int at = k * 3;
                if (held > 0) {
                    // The move of a held vertex stays as its speed when it is let go.
                    velocity[at] = moveX - offset[at];
                    velocity[at + 1] = moveY - offset[at + 1];
                    offset[at] = moveX;
                    offset[at + 1] = moveY;
                } else if (stabilizator[k] < 1) {
                    float spring = SPRING * (1 + 3 * stabilizator[k]) / mass[k];
                    float push = ACCELERATION_GAIN * envAcceleration[k];
                    for (int c = 0; c < 3; c++) {
                        velocity[at + c] = velocity[at + c] * (1 - DAMPING) - spring * offset[at + c] + push * settings[3 + c];
                        offset[at + c] += velocity[at + c];
                    }
                }
            }
            return true;
        }

        /**
         * Marks the vertices around x, y as jelly and gives the share of the touch's move each
         * of them follows.
         */
        private float[] grab(float x, float y, float radius, float flex, float[] weights) {
            if (weights == null) {
                weights = new float[h * v];
            }
            for (int k = 0; k < h * v; k++) {
                float dx = rest[k * 2] - x;
                float dy = rest[k * 2 + 1] - y;
                float distance = (dx * dx + dy * dy) / (radius * radius);
                float weight = distance < 1 ? (1 - distance) * (1 - distance) : 0;
                if (weight > 0) {
                    mark(k, flex * weight);
                }
                weights[k] = weight * (1 - stabilizator[k]);
            }
            return weights;
        }
    }
}
