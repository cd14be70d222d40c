package com.evdenor.jellify.jelly;

import com.evdenor.corelibrary.data.RotatedBitmap;
import com.evdenor.corelibrary.scene.SceneNode;
import com.evdenor.jellify.face.Face;
import com.evdenor.jellify.jelly.render.JellyMesh;
import com.evdenor.jellify.photo.PhotoVertex;

/**
 * Defines the type of a jelly engine.
 */
public interface JellyEngine {

    /**
     * Updates the jelly geometry.
     *
     * @param iid iid.
     * @param scaleFactor Scene node.
     * @param jellyMesh Mesh.
     * @param deltaTime Delta time.
     * @param regionVertices Vertices.
     * @param forces Forces.
     * @param forcesCount Force count.
     * @param jellyifyRegion Jellify region.
     * @param jellyify Jellify flag.
     */
    void update(int iid, SceneNode scaleFactor, JellyMesh jellyMesh,
                float deltaTime, int[] regionVertices, float[] forces,
                int forcesCount, float[] jellyifyRegion, boolean jellyify);

    /**
     * Initializes a new instance of the jellifier.
     *
     * @param iid iid of the jelly instance. Must be a value > 0.
     * @param scaleFactor Scene node.
     * @param imageData       Image of the jelly.
     * @param horizontalVerticesCount Horizontal vertices count. Must be at least 2.
     * @param verticalVerticesCount   Vertical vertices count. Must be at least 2.
     * @param xRatio x ratio.
     * @param yRatio y ratio.
     * @param wRatio Width ratio.
     * @param hRatio Height ratio.
     * @param interFaccia Image interfaccia.
     * @param imageRegion Region within the {@code imageData}, with at least 4 elements.
     * @return {@code true} operation was successful, {@code false} otherwise.
     */
    boolean initialize(int iid, SceneNode scaleFactor, RotatedBitmap imageData,
                       int horizontalVerticesCount, int verticalVerticesCount,
                       float xRatio, float yRatio, float wRatio, float hRatio,
                       float interFaccia, int[] imageRegion);

    /**
     * Resets the {@code jellyMesh}.
     *
     * @param iid iid of the jelly instance.
     * @param scaleFactor Scene node.
     * @param jellyMesh     The underlying jelly mesh.
     * @return {@code true} if successful, {@code false} otherwise.
     */
    boolean reset(int iid, SceneNode scaleFactor, JellyMesh jellyMesh);

    /**
     * Initializes the geometry of a jelly instance.
     *
     * @param iid      iid of the jelly instance.
     * @param scaleFactor     Scene node.
     * @param jellyMesh The underlying jelly mesh to be initialized.
     * @param transforms Data arrays, at least 3.
     * @return {@code true} if successful, {@code false} otherwise.
     */
    boolean initializeGeometry(int iid, SceneNode scaleFactor, JellyMesh jellyMesh,
                               float[][] transforms);

    /**
     * Marks faces in the provided mesh.
     *
     * @param iid iid of the jelly instance.
     * @param scaleFactor Scene node.
     * @param faces Faces.
     * @param jellyMesh The jelly mesh.
     * @return {@code true} if successful, {@code false} otherwise.
     */
    boolean markFaces(int iid, SceneNode scaleFactor, Face[] faces,
                      JellyMesh jellyMesh);

    /**
     * Fills {@code points} from the jellifier.
     *
     * @param iid iid.
     * @param scaleFactor Scene node.
     * @param points Data points.
     * @return {@code true} on success, {@code false} otherwise.
     */
    boolean fillPhotoVertices(int iid, SceneNode scaleFactor, PhotoVertex[][] points);

    /**
     * Fills the jellifier by the given photo vertices.
     *
     * @param iid Entity id.
     * @param scaleFactor Scene node.
     * @param model Photo vertices.
     * @return Value computed by the jellifier.
     */
    int fillByPhotoVertices(int iid, SceneNode scaleFactor, PhotoVertex[][] model);
}
