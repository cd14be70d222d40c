/*
 * Runs Robolectric checks on scene rules against a 320 x 240 orthographic view. The first test
 * projects a world point to the screen and back, and shows that screen (0, 0) is the world's
 * top-left corner. The second builds a button from one sprite-sheet rectangle and checks its
 * texture coordinates. It then lays the button out in a UI scene and sends touches: a press and
 * release on the button reach the listener, and a release elsewhere doesn't. Device and resource
 * providers are proxy fakes, so every bitmap request yields the same 128 x 64 bitmap.
 */
package com.evdenor.corelibrary.scene;

import static com.evdenor.corelibrary.scene.Fakes.fake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.Matrix;
import android.util.Pair;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.scene.element.Button2;
import com.evdenor.corelibrary.scene.element.ButtonState;
import com.evdenor.corelibrary.scene.element.ElementScene;
import com.evdenor.corelibrary.scene.element.LayoutDescriptor;
import com.evdenor.corelibrary.scene.element.gl.TexturedBlendGroup;
import com.evdenor.corelibrary.scene.overlay.OverlayDrawable;
import com.evdenor.corelibrary.scene.render.BitmapTexture2;
import com.evdenor.corelibrary.scene.render.ColorShader2;
import com.evdenor.corelibrary.scene.render.SceneShaderProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SceneRulesTest {

    /**
     * Only density 1 and a maximum texture size of 4096 are answered; every other DeviceInfo
     * method returns 0, false or null.
     */
    private final DeviceInfo device = fake(DeviceInfo.class, "getDensity", 1f, "getMaxTextureSize", 4096);
    /**
     * One shared 128 x 64 bitmap is returned for any requested resource, which fixes the sheet
     * size used in the texture-coordinate arithmetic below.
     */
    private final ResourceProvider resources =
            fake(ResourceProvider.class, "getBitmap", Bitmap.createBitmap(128, 64, Bitmap.Config.ARGB_8888));

    /** A 320 x 240 view, as SceneGLSurfaceView sets it up for an orthographic scene. */
    private static ProjectionSettings viewSettings() {
        ProjectionSettings settings = new ProjectionSettings(0.1f, 5000f);
        settings.referenceWidth = 320;
        settings.referenceHeight = 240;
        // With left and right at minus and plus 4/3, the view width matches the 320 / 240 aspect
        // ratio.
        settings.left = -4f / 3;
        settings.right = 4f / 3;
        return settings;
    }

    @Test
    public void projectAndUnprojectAreInverseAndScreenTopLeftIsWorldTopLeft() {
        OverlayDrawable graphics = new OverlayDrawable(new ColorShader2("v", "f"));
        graphics.setProjection(viewSettings());
        float[] model = new float[16];
        Matrix.setIdentityM(model, 0);

        float[] screen = new float[4];
        float[] world = new float[4];
        // Maps the world point (0.5, -0.25, -1) with the identity model matrix to screen x, y and
        // depth, which the next call maps back.
        graphics.project(0.5f, -0.25f, -1f, model, screen);
        graphics.unproject(screen[0], screen[1], screen[2], model, world);
        assertEquals(0.5f, world[0], 1e-4f);
        assertEquals(-0.25f, world[1], 1e-4f);
        // The depth check uses a looser tolerance than x and y.
        assertEquals(-1f, world[2], 1e-3f);

        // Touch coordinates run downwards from the top-left corner.
        graphics.unproject(0f, 0f, screen[2], model, world);
        // Screen (0, 0) lands on the left edge at -4/3 and the top at y = 1.
        assertEquals(-4f / 3, world[0], 1e-4f);
        assertEquals(1f, world[1], 1e-4f);
    }

    @Test
    public void buttonFromSpriteSheetMapsItsRectAndReportsPressAndReleaseToTheListener() {
        SparseArray<Rect> rects = new SparseArray<>();
        // Region 1 spans pixels 32 to 63 across and 0 to 15 down, 32 x 16 pixels including its
        // right and bottom edges.
        rects.put(1, new Rect(32, 0, 63, 15));
        SparseArray<SceneButtonFactory.TexturePrototype> textures = new SparseArray<>();
        textures.put(0, new SceneButtonFactory.TexturePrototype(31, 15, rects));
        SceneButtonFactory.ButtonPrototype prototype =
                new SceneButtonFactory.ButtonPrototype(7, new int[]{0}, 0, textures, textures);
        BitmapTexture2 sheet = new BitmapTexture2(1, resources, device);
        SceneShaderProgram shader = new SceneShaderProgram("v", "f");
        // The empty braces create an anonymous subclass; the 128 x 64 pair is the sheet size that
        // turns pixels into texture coordinates.
        Button2 button = new SceneButtonFactory(resources, device) {}
                .createButton(prototype, 1, sheet, new Pair<>(128, 64), shader, shader);

        // Texture edges of the region: u from 32 / 128 to 64 / 128, v from 0 to 16 / 64 (inclusive
        // right and bottom pixels); vertex 0 is the top-left one, vertex 3 the bottom-right one.
        FloatBuffer vertices = button.currentGeometry().getVertexBuffer();
        // Each vertex takes 5 floats with u and v at offsets 3 and 4, so vertex 3's u and v sit at
        // 3 * 5 + 3 = 18 and 19.
        assertEquals(0.25f, vertices.get(3), 1e-6f);
        assertEquals(0f, vertices.get(4), 1e-6f);
        assertEquals(0.5f, vertices.get(18), 1e-6f);
        assertEquals(0.25f, vertices.get(19), 1e-6f);

        ElementScene<TexturedBlendGroup> ui = new ElementScene<TexturedBlendGroup>(device, null, false) {
            @Override
            public LayoutDescriptor loadTexture(int identifier, ProjectionSettings projectionSettings) {
                // Centred on the screen.
                return new LayoutDescriptor(2, 8, 0, 0, false, false);
            }
        };
        ui.setGraphics(new TexturedBlendGroup(null, sheet, false));
        ui.addButton(button);
        ui.getGraphics().setProjection(viewSettings());
        // Layouts are applied before any touch, so the button has a screen position to be
        // hit-tested against.
        ui.applyLayouts(true);
        final List<ButtonState> changed = new ArrayList<>();
        ui.setButtonListener(changed::add);

        // (160, 120) is the centre of the 320 x 240 view, where the centred button lies; a press
        // sets its state to 1.
        assertTrue(ui.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 120, 0)));
        assertEquals(1, button.getState());
        // The release at (165, 125) is still inside the button, so exactly one ButtonState with
        // layout id 7 is reported and the state returns to 0.
        assertTrue(ui.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 165, 125, 0)));
        assertEquals(1, changed.size());
        assertEquals(7, changed.get(0).getLayoutId());
        assertEquals(0, button.getState());

        // Released away from the button: no click.
        ui.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 120, 0));
        ui.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 20, 0));
        // (20, 20) is near the top-left corner, outside the button: no new report, yet the state
        // is still reset to 0.
        assertEquals(1, changed.size());
        assertEquals(0, button.getState());
    }
}
