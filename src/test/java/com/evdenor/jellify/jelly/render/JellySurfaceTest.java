/*
 * Assembles a JellySurfaceImpl with export and wireframe renderers on one shared JellyMesh, loads
 * a blank 150 x 100 photo, then pokes, tilts and resets the jelly by calling draw repeatedly.
 * Vertex positions are read back from the mesh's vertex buffer and compared. Touches go through
 * computeTouchNormal and the surface's JellyPointTracker. Per-step values come from the values
 * array, which the lambda given in createSurface copies on each call, so an edit to values reaches
 * every later copy.
 */
package com.evdenor.jellify.jelly.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.evdenor.corelibrary.common.Ellipse;
import com.evdenor.corelibrary.data.RotatedBitmap;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.scene.ProjectionSettings;
import com.evdenor.corelibrary.scene.TransformableNode;
import com.evdenor.corelibrary.scene.render.BitmapTexture;
import com.evdenor.corelibrary.scene.render.ColorShader;
import com.evdenor.corelibrary.scene.render.FrameBufferTexture;
import com.evdenor.corelibrary.scene.render.SceneShaderProgram;
import com.evdenor.jellify.face.Face;
import com.evdenor.jellify.jelly.JellyMaker;
import com.evdenor.jellify.jelly.JellyPointTracker;
import com.evdenor.jellify.photo.LoadedPhoto;
import com.evdenor.jellify.photo.PhotoDescription;
import com.evdenor.jellify.photo.PhotoVertex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;

/**
 * The jelly as PhotoViewSceneBuilder and PhotoViewPresenter2 join it: a JellySurfaceImpl over
 * JellyMaker, a 150 x 100 photo on a 31 x 21 grid with a face in the middle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JellySurfaceTest {
    private static final int H = 31, V = 21;
    private final JellyMaker engine = new JellyMaker(RuntimeEnvironment.getApplication());
    /** Touch radius, flex, jelly scale and acceleration, as PhotoViewPresenter2.accept gives them. */
    private final float[] values = {0.15f, 0.56f, 0f, 0f, 0f, 0f};
    private final Face face = new Face(0.3f, 0.2f, 0.4f, 0.6f, new Ellipse(0.5f, 0.5f, 0.2f, 0.3f, 0), null, null);

    private JellySurfaceImpl createSurface(PhotoVertex[][] saved, int id) {
        // A proxy whose handler returns null for every method fills the DeviceInfo parameter of
        // the frame-buffer texture.
        DeviceInfo device = (DeviceInfo) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {DeviceInfo.class}, (p, m, a) -> null);
        JellyExportRenderer renderer = new JellyExportRenderer(new SceneShaderProgram("v", "f"),
                new BitmapTexture(GLES20.GL_LINEAR, GLES20.GL_LINEAR),
                new FrameBufferTexture(2, GLES20.GL_LINEAR, GLES20.GL_LINEAR, 64, 64, true, true, device));
        renderer.setProjection(new ProjectionSettings(2f, 12f));
        JellyMesh mesh = new JellyMesh();
        TransformableNode<JellyMesh, JellyWireframeRenderer> wire = new TransformableNode<>();
        wire.setGeometry(mesh);
        wire.setGraphics(new JellyWireframeRenderer(new ColorShader("v", "f")));
        // The same mesh object is the wireframe node's geometry and the surface's, so both draw
        // the same vertices.
        JellySurfaceImpl surface = new JellySurfaceImpl(engine, array -> System.arraycopy(values, 0, array, 0, 6), wire, 1f);
        surface.setGeometry(mesh);
        surface.setGraphics(renderer);

        RotatedBitmap image = new RotatedBitmap(Bitmap.createBitmap(150, 100, Bitmap.Config.ARGB_8888), 0, false, 150, 100);
        PhotoDescription description;
        // A new photo gets a grid of default PhotoVertex entries; a saved grid goes to the
        // description's other constructor instead.
        if (saved == null) {
            description = new PhotoDescription(false, 0, 149, 0, 99, 0);
            description.photoVertices = grid();
        } else {
            description = new PhotoDescription(false, 0, 149, 0, 99, saved, 0);
        }
        // initialize must return 0; an empty TransformableNode is passed as its last argument.
        assertEquals(0, surface.initialize(new LoadedPhoto(image, description), id, new TransformableNode()));
        surface.includePhotoSurface();
        return surface;
    }

    private static PhotoVertex[][] grid() {
        // Shaped [H][V]: H arrays of V entries each, every entry a new default PhotoVertex.
        PhotoVertex[][] grid = new PhotoVertex[H][V];
        for (PhotoVertex[] column : grid) {
            for (int j = 0; j < V; j++) {
                column[j] = new PhotoVertex();
            }
        }
        return grid;
    }

    private static float[] positions(JellySurfaceImpl surface) {
        // The buffer holds five floats per vertex; only the first three are copied, so the result
        // holds H * V * 3 floats in buffer order.
        FloatBuffer buffer = surface.getGeometry().getVertexBuffer();
        float[] xyz = new float[H * V * 3];
        for (int k = 0; k < H * V; k++) {
            for (int c = 0; c < 3; c++) {
                xyz[k * 3 + c] = buffer.get(k * 5 + c);
            }
        }
        return xyz;
    }

    /** How far the vertex in column i, row j is from where it was. */
    private static float moved(float[] before, float[] after, int i, int j) {
        // Sums the absolute change of the three values. Example: the centre vertex i = 15, j = 10
        // starts at (10 * 31 + 15) * 3 = 975.
        int k = (j * H + i) * 3;
        return Math.abs(after[k] - before[k]) + Math.abs(after[k + 1] - before[k + 1]) + Math.abs(after[k + 2] - before[k + 2]);
    }

    private static float mostMoved(float[] before, float[] after) {
        float most = 0;
        for (int i = 0; i < H; i++) {
            for (int j = 0; j < V; j++) {
                most = Math.max(most, moved(before, after, i, j));
            }
        }
        return most;
    }

    /** As PhotoViewPresenter2.startTouch and moveTouch. */
    private static void touch(JellySurfaceImpl surface, boolean start, float x, float y) {
        // point has room for four floats; only the first two go to the tracker, together with the
        // screen coordinates.
        float[] point = new float[4];
        surface.computeTouchNormal(x, y, point);
        JellyPointTracker tracker = surface.getJellyParams();
        if (start) {
            // The same pointer id 7 is used for add and update, so each move updates the point
            // added at the start.
            tracker.add(7, point[0], point[1], x, y);
        } else {
            tracker.update(7, point[0], point[1], x, y);
        }
    }

    private static void steps(JellySurfaceImpl surface, int count) {
        for (int n = 0; n < count; n++) {
            // The tests advance the jelly only through draw, so count draws make count steps.
            surface.draw();
        }
    }

    @Test
    public void pokeOnTheFaceWobblesItAndDiesDownAndResetPutsItBack() {
        JellySurfaceImpl surface = createSurface(null, 1);
        assertTrue(surface.markFaces(new Face[] {face}));
        float[] rest = positions(surface);

        // The middle of the 480 x 640 view is the middle of the photo; the touch drags right.
        touch(surface, true, 240, 320);
        // Five moves, from x 250 to 290 in steps of 10, each followed by one draw while the touch
        // is held.
        for (int x = 250; x <= 290; x += 10) {
            touch(surface, false, x, 320);
            steps(surface, 1);
        }
        float[] held = positions(surface);
        // Centre vertex (15, 10) must have moved right by more than 0.02 in x, while vertices (2,
        // 2) and (28, 18), near the corners, stay exactly where they were.
        assertTrue(held[(10 * H + 15) * 3] - rest[(10 * H + 15) * 3] > 0.02f);
        assertEquals(0, moved(rest, held, 2, 2), 0);
        assertEquals(0, moved(rest, held, 28, 18), 0);

        // Clearing the tracker releases the touch. Ten draws later the largest offset must exceed
        // 0.01, and after 300 more draws it must fall below a hundredth of that value.
        surface.getJellyParams().clear();
        steps(surface, 10);
        float swinging = mostMoved(rest, positions(surface));
        assertTrue(swinging > 0.01f);
        steps(surface, 300);
        assertTrue(mostMoved(rest, positions(surface)) < swinging / 100);

        steps(surface, 1);
        touch(surface, true, 240, 320);
        touch(surface, false, 280, 320);
        steps(surface, 3);
        // resetJelly must succeed three steps into a new drag and put every position back exactly.
        assertTrue(surface.resetJelly());
        assertArrayEquals(rest, positions(surface), 0);
    }

    @Test
    public void tiltMovesOnlyTheMarkedFaceAndSavedVerticesRestoreTheJelly() {
        JellySurfaceImpl surface = createSurface(null, 1);
        float[] rest = positions(surface);
        values[3] = 0.01f;
        steps(surface, 5);
        // With no face marked, five draws leave every vertex exactly where it was, even with
        // values[3] nonzero.
        assertEquals(0, mostMoved(rest, positions(surface)), 0);

        assertTrue(surface.markFaces(new Face[] {face}));
        steps(surface, 5);
        float[] tilted = positions(surface);
        // Once the face is marked, centre vertex (15, 10) moves by more than 0.005 within five
        // draws, while (2, 10) at the left edge stays exactly put.
        assertTrue(moved(rest, tilted, 15, 10) > 0.005f);
        assertEquals(0, moved(rest, tilted, 2, 10), 0);

        PhotoVertex[][] saved = grid();
        // The tilted state is written into a fresh default grid, and the second surface is built
        // from it under id 2, so the two jellies stay separate.
        assertTrue(surface.fillPhotoVertices(saved));
        JellySurfaceImpl restored = createSurface(saved, 2);
        // restored gets no markFaces call. Matching it against the reset and re-marked first
        // surface after five draws each shows that the saved grid alone reproduces that state.
        surface.resetJelly();
        assertTrue(surface.markFaces(new Face[] {face}));
        steps(surface, 5);
        steps(restored, 5);
        assertArrayEquals(positions(surface), positions(restored), 0);
    }
}
