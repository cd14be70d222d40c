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

    private final DeviceInfo device = fake(DeviceInfo.class, "getDensity", 1f, "getMaxTextureSize", 4096);
    private final ResourceProvider resources =
            fake(ResourceProvider.class, "getBitmap", Bitmap.createBitmap(128, 64, Bitmap.Config.ARGB_8888));

    /** A 320 x 240 view, as SceneGLSurfaceView sets it up for an orthographic scene. */
    private static ProjectionSettings viewSettings() {
        ProjectionSettings settings = new ProjectionSettings(0.1f, 5000f);
        settings.referenceWidth = 320;
        settings.referenceHeight = 240;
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
        graphics.project(0.5f, -0.25f, -1f, model, screen);
        graphics.unproject(screen[0], screen[1], screen[2], model, world);
        assertEquals(0.5f, world[0], 1e-4f);
        assertEquals(-0.25f, world[1], 1e-4f);
        assertEquals(-1f, world[2], 1e-3f);

        // Touch coordinates run downwards from the top-left corner.
        graphics.unproject(0f, 0f, screen[2], model, world);
        assertEquals(-4f / 3, world[0], 1e-4f);
        assertEquals(1f, world[1], 1e-4f);
    }
}
