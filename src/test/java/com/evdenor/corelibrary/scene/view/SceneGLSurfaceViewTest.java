/*
 * Drives SceneGLSurfaceView's renderer callbacks by hand under Robolectric with a small scene.
 * onSurfaceCreated must tell the initialization listener and load the sprite sheet.
 * onSurfaceChanged must build projection settings for the 320 x 240 size, place them on the
 * scene's graphics group and pass them to the projection listener. Each onDrawFrame steps the
 * scene. A frame is captured into the frame-buffer texture's 64 x 32 size only while the receiver
 * says it wants one.
 */
package com.evdenor.corelibrary.scene.view;

import static com.evdenor.corelibrary.scene.Fakes.fake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.scene.ProjectionSettings;
import com.evdenor.corelibrary.scene.TransformableNode;
import com.evdenor.corelibrary.scene.element.gl.TexturedBlendGroup;
import com.evdenor.corelibrary.scene.mesh.VertexSource;
import com.evdenor.corelibrary.scene.render.BitmapTexture2;
import com.evdenor.corelibrary.scene.render.FrameBufferTexture;
import com.evdenor.corelibrary.scene.render.Renderable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SceneGLSurfaceViewTest {

    @Test
    public void rendererPreparesProjectsStepsAndDrawsSceneAndCapturesFramesOnlyWhenWanted() {
        // Only the maximum texture size is answered; other DeviceInfo calls get 0, false or null.
        DeviceInfo device = fake(DeviceInfo.class, "getMaxTextureSize", 4096);
        ResourceProvider resources =
                fake(ResourceProvider.class, "getBitmap", Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888));
        // Texture id 1 loads the fake 16 x 8 bitmap, whose width is checked once the surface
        // exists.
        BitmapTexture2 sheet = new BitmapTexture2(1, resources, device);
        TexturedBlendGroup graphics = new TexturedBlendGroup(null, sheet, false);
        // A one-element array lets the anonymous node below increment a counter the test can read.
        final int[] steps = {0};
        TransformableNode<VertexSource, Renderable<VertexSource>> scene =
                new TransformableNode<VertexSource, Renderable<VertexSource>>() {
                    @Override
                    public void release() {
                        steps[0]++;
                    }
                };
        // The child node's graphics group is where the view stores the projection settings read
        // after onSurfaceChanged.
        TransformableNode<VertexSource, TexturedBlendGroup> node = new TransformableNode<>();
        node.setGraphics(graphics);
        scene.getChildren().add(node);
        // The capture target is 64 x 32 with texture id 2, deliberately a different size from the
        // 320 x 240 view, so the captured frame's size shows where it came from.
        FrameBufferTexture capture =
                new FrameBufferTexture(2, GLES20.GL_LINEAR, GLES20.GL_LINEAR, 64, 32, false, false, device);

        SceneGLSurfaceView view = new SceneGLSurfaceView(RuntimeEnvironment.getApplication(), null);
        final List<Object> told = new ArrayList<>();
        // The initialization listener receives the view itself and the projection listener the
        // settings, so told records them in call order.
        view.setInitializationListener(told::add);
        view.setProjectionParametersChangeListener((settings, changed) -> told.add(settings));
        view.prepareRendering(scene, new float[]{0, 0, 0, 1}, false, false, true, 0.1f, 5000f, capture);

        // The callbacks are called directly with null GL arguments instead of from a GL thread.
        view.onSurfaceCreated(null, null);
        assertSame(view, told.get(0));
        // A width of 16 shows the sheet's bitmap was loaded during surface creation.
        assertEquals(16, sheet.getWidth());

        view.onSurfaceChanged(null, 320, 240);
        ProjectionSettings settings = graphics.getProjection();
        assertSame(settings, told.get(1));
        assertEquals(320, settings.referenceWidth);
        assertEquals(240, settings.referenceHeight);
        // right is 320 / 240 = 4/3, matching the view settings used in the scene rule tests.
        assertEquals(4f / 3, settings.right, 1e-6f);

        final boolean[] wants = {false};
        final List<RenderedFrame> frames = new ArrayList<>();
        view.setRenderedFrameReceiver(new RenderedFrameReceiver() {
            @Override
            public boolean wantsFrame() {
                return wants[0];
            }

            @Override
            public void onFrameRendered(RenderedFrame frame) {
                frames.add(frame);
            }
        });
        // With wantsFrame false the frame is drawn and the scene stepped, but nothing is captured.
        view.onDrawFrame(null);
        assertEquals(1, steps[0]);
        assertTrue(frames.isEmpty());

        wants[0] = true;
        view.onDrawFrame(null);
        assertEquals(2, steps[0]);
        assertEquals(1, frames.size());
        assertEquals(64, frames.get(0).getWidth());
        assertEquals(32, frames.get(0).getHeight());
        // 64 * 32 * 4 = 8192 bytes, one 4-byte pixel for each pixel of the capture texture.
        assertEquals(64 * 32 * 4, frames.get(0).getBuffer().capacity());
    }
}
