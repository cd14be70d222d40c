/*
 * Drives JellyMaker's native calls on a 9 x 7 grid, once as a single mesh and once as four 5 x 4
 * corner meshes, and checks that both move identically under the same touches. The second test
 * checks that bad arguments are refused, either by an IllegalArgumentException from the Java
 * wrappers or by a false or coded result from the native calls. Each jelly lives under an integer
 * id. The test keeps the order initialize, geometry, face marking, updates, and a call on an id
 * with no jelly returns false.
 */
package com.evdenor.jellify.jelly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.evdenor.corelibrary.common.Ellipse;
import com.evdenor.corelibrary.data.RotatedBitmap;
import com.evdenor.jellify.face.Face;
import com.evdenor.jellify.photo.PhotoVertex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JellyMakerTest {
    /**
     * Vertices are stored row by row, H per row for V rows, five floats each. A part covers 9/2 +
     * 1 = 5 columns and 7/2 + 1 = 4 rows, so neighbouring corner meshes share the middle column or
     * row.
     */
    private static final int H = 9, V = 7, PART_H = 5, PART_V = 4;
    private final JellyMaker engine = new JellyMaker(RuntimeEnvironment.getApplication());
    private final Bitmap bitmap = Bitmap.createBitmap(150, 100, Bitmap.Config.ARGB_8888);
    private final float[][] texture = {{0, 0.25f}, {0.75f, 0}, {0, 0.75f}};
    private final Face[] faces = {new Face(0.2f, 0.1f, 0.6f, 0.8f, new Ellipse(0.5f, 0.5f, 0.3f, 0.4f, 0.3f), null, null)};

    /**
     * Direct buffers in native byte order; count is in floats, so the buffer takes count * 4
     * bytes.
     */
    private static FloatBuffer floats(int count) {
        return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    private static ShortBuffer shorts(int count) {
        return ByteBuffer.allocateDirect(count * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
    }

    /**
     * Both ids start from the same bitmap, parameters and full region {0, 149, 0, 99} of the 150 x
     * 100 bitmap, so any later difference can only come from the geometry split.
     */
    private boolean initialize(int id) {
        return engine.initializeNative(RuntimeEnvironment.getApplication(), id, null, H, V, bitmap, 0, false,
                1.5f, -7f, -6.2f, -2f, -12f, new int[] {0, 149, 0, 99}, 10);
    }

    @Test
    public void fourCornerMeshesMoveAsTheSingleMesh() {
        FloatBuffer single = floats(H * V * 5);
        FloatBuffer[] parts = {floats(PART_H * PART_V * 5), floats(PART_H * PART_V * 5), floats(PART_H * PART_V * 5), floats(PART_H * PART_V * 5)};
        // 72 indices per part: (5 - 1) * (4 - 1) = 12 cells, two triangles of 3 indices each.
        ShortBuffer[] partIndices = {shorts(72), shorts(72), shorts(72), shorts(72)};
        // (9 - 1) * (7 - 1) * 6 = 288 indices, the limit checked below.
        ShortBuffer indices = shorts((H - 1) * (V - 1) * 6);
        assertTrue(initialize(1) && initialize(2));
        assertTrue(engine.initializeGeometryNative(1, null, single, indices, texture[0], texture[1], texture[2]));
        assertTrue(engine.initializeCompoundGeometryNative(2, null, parts[0], parts[1], parts[2], parts[3],
                partIndices[0], partIndices[1], partIndices[2], partIndices[3], texture[0], texture[1], texture[2]));
        assertEquals(288, indices.limit());
        assertEquals(72, partIndices[3].limit());
        assertTrue(engine.markFacesNative(1, null, faces, single));
        assertTrue(engine.markFacesCompoundNative(2, null, faces, parts[0], parts[1], parts[2], parts[3]));

        int[] ids = {1};
        float[] touch = {0.3f, 0.2f};
        float[] values = {0.3f, 0.98f, 1f, 0.01f, -0.005f, 0.002f};
        // Twelve steps: the touch moves 0.05 to the right each step and is held for the first six,
        // then released with a touch count of 0. Only the first step passes true as the last
        // argument.
        for (int step = 0; step < 12; step++) {
            touch[0] += 0.05f;
            int touches = step < 6 ? 1 : 0;
            assertTrue(engine.updateNative(1, null, single, 5f, ids, touch, touches, values, step == 0));
            assertTrue(engine.updateCompoundNative(2, null, parts[0], parts[1], parts[2], parts[3], 5f, ids, touch, touches, values, step == 0));
        }
        boolean moved = false;
        for (int p = 0; p < 4; p++) {
            for (int j = 0; j < PART_V; j++) {
                for (int i = 0; i < PART_H; i++) {
                    // Maps part vertex (i, j) to its index in the single mesh. Parts 0 and 1 start
                    // at row 0, parts 2 and 3 at row V/2 = 3; even parts start at column 0, odd
                    // ones at H/2 = 4. Example: part 3, i = 4, j = 3 gives k = 6 * 9 + 8 = 62, the
                    // last vertex.
                    int k = (j + (p < 2 ? 0 : V / 2)) * H + i + (p % 2 == 0 ? 0 : H / 2);
                    for (int c = 0; c < 5; c++) {
                        // All five floats must match exactly, with a delta of 0.
                        assertEquals(single.get(k * 5 + c), parts[p].get((j * PART_H + i) * 5 + c), 0);
                    }
                    // At least one vertex must have a nonzero float at offset 2, so the meshes are
                    // not equal merely because neither moved.
                    moved |= single.get(k * 5 + 2) != 0;
                }
            }
        }
        assertTrue(moved);
        // The bottom-right texture corner is origin + both axes.
        assertEquals(0.75f, single.get((H * V - 1) * 5 + 3), 0);
        assertEquals(1f, single.get((H * V - 1) * 5 + 4), 0);
    }

    @Test
    public void invalidArgumentsAreRefused() {
        RotatedBitmap image = new RotatedBitmap(bitmap, 0, false, 150, 100);
        int[] region = {0, 149, 0, 99};
        // The Java wrappers throw for id 0, a grid width of 1, a region array of length 3 and null
        // faces; a region that is merely out of range returns false instead.
        assertThrows(IllegalArgumentException.class, () -> engine.initialize(0, null, image, H, V, 1.5f, -7f, -6.2f, -2f, -12f, region));
        assertThrows(IllegalArgumentException.class, () -> engine.initialize(1, null, image, 1, V, 1.5f, -7f, -6.2f, -2f, -12f, region));
        assertThrows(IllegalArgumentException.class, () -> engine.initialize(1, null, image, H, V, 1.5f, -7f, -6.2f, -2f, -12f, new int[3]));
        assertThrows(IllegalArgumentException.class, () -> engine.markFaces(1, null, null, null));
        // The region lies outside the bitmap.
        assertFalse(engine.initialize(1, null, image, H, V, 1.5f, -7f, -6.2f, -2f, -12f, new int[] {0, 150, 0, 99}));

        // No jelly under the id, buffers too small, too many touches, a grid of another size.
        FloatBuffer vertices = floats(H * V * 5);
        // Id 3 has no jelly yet, so reset fails; once initialize(3) succeeds, that id receives the
        // calls below, each of which is refused.
        assertFalse(engine.resetNative(3, null, vertices));
        assertTrue(initialize(3));
        assertFalse(engine.initializeGeometryNative(3, null, floats(10), shorts(288), texture[0], texture[1], texture[2]));
        assertFalse(engine.initializeGeometryNative(3, null, vertices, shorts(10), texture[0], texture[1], texture[2]));
        // Eleven touches are refused even though the id and coordinate arrays match that count.
        assertFalse(engine.updateNative(3, null, vertices, 5f, new int[11], new float[22], 11, new float[6], false));
        assertFalse(engine.fillPhotoVerticesNative(3, null, new PhotoVertex[V][H]));
        // An array shaped [V][H] is refused, while fillByPhotoVerticesNative reports through an
        // int, here expected to be 3 for an [H][V] array of null entries.
        assertEquals(3, engine.fillByPhotoVerticesNative(3, null, new PhotoVertex[H][V]));
    }
}
