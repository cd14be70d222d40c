/*
 * Exercises the setup screen under Robolectric: loading a picture from the gallery or from a
 * camera app, saving it, and moving on to the photo view whose orientation matches the picture.
 * start() builds the activity from SetupActivity's own intent factory and calls the GL surface
 * callbacks by hand. Each test feeds an activity result through the shadow, and then polls the
 * main looper until the background save shows the next button. It also follows that button until
 * the activity finishes.
 */
package com.evdenor.effects.activity.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.effects.editro.R;
import com.evdenor.corelibrary.common.Size;
import com.evdenor.corelibrary.scene.view.SceneGLSurfaceView;
import com.evdenor.effects.activity.photoview.PhotoViewActivityLandscape;
import com.evdenor.effects.activity.photoview.PhotoViewActivityPortrait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SetupActivityTest.GlLimitsShadow.class)
public class SetupActivityTest {

    /** The GL driver's answer for its limits (texture size, texture units), which Robolectric's GL lacks. */
    @Implements(GLES20.class)
    public static class GlLimitsShadow extends ShadowGLES20 {
        /**
         * Every integer query gets the same answer, whatever pname asks for, so any limit the app
         * reads comes back as 2048.
         */
        @Implementation
        protected static void glGetIntegerv(int pname, int[] params, int offset) {
            params[offset] = 2048;
        }
    }

    /** Runs the main looper until the condition holds; the import and the save run on other threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the setup screen and brings its GL surface up, as the device's GL thread would tell it. */
    private static SetupActivity start() {
        // SetupActivity's own factory builds the intent with these two sizes, so the test starts
        // the screen with the same extras that factory sets.
        Intent start = SetupActivity.createIntent(new Size(480, 700), new Size(800, 400), RuntimeEnvironment.getApplication());
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class, start).setup().get();
        SceneGLSurfaceView sceneView = activity.findViewById(R.id.activity_setup_scene_view);
        sceneView.onSurfaceCreated(null, null);
        // A 480 x 640 surface is reported, as the GL thread would report it after creation.
        sceneView.onSurfaceChanged(null, 480, 640);
        return activity;
    }

    @Test
    public void pickedImageIsSavedAndOpenedInThePhotoViewOfItsOrientation() throws Exception {
        final SetupActivity activity = start();
        final ShadowActivity shadowActivity = shadowOf(activity);


        // A landscape picture from the gallery.
        activity.findViewById(R.id.activity_setup_load_floating_button).performClick();
        activity.findViewById(R.id.activity_setup_load_from_gallery_floating_button).performClick();
        ShadowActivity.IntentForResult picker = shadowActivity.getNextStartedActivityForResult();
        // The gallery picker must be started for result with request code 101.
        assertEquals(101, picker.requestCode);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri picked = Uri.parse("content://media.test/picked.png");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked,
                () -> new ByteArrayInputStream(png.toByteArray()));
        // The result carries the picked uri as its data, and the import reads the bytes registered
        // for that uri.
        shadowActivity.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));

        final View next = activity.findViewById(R.id.activity_setup_next_floating_button);
        // The next button appears only once the import has finished on another thread.
        waitFor(() -> next.getVisibility() == View.VISIBLE);
        next.performClick();
        waitFor(activity::isFinishing);

        Intent photoView = shadowActivity.getNextStartedActivity();
        assertEquals(PhotoViewActivityLandscape.class.getName(), photoView.getComponent().getClassName());
        int imageId = photoView.getIntExtra("image_id", 0);
        // The id must be positive and even; a wider-than-tall 300 x 200 picture must open the
        // landscape photo view.
        assertTrue(imageId > 0 && imageId % 2 == 0);
        // The photo view must be told that the picture is new from setup.
        assertTrue(photoView.getBooleanExtra("is_new_from_setup_extra", false));
    }

    @Test
    public void cameraPictureIsSavedAndOpenedInThePhotoViewOfItsOrientation() throws Exception {
        final SetupActivity activity = start();
        final ShadowActivity shadowActivity = shadowOf(activity);
        View load = activity.findViewById(R.id.activity_setup_load_floating_button);
        View camera = activity.findViewById(R.id.activity_setup_load_from_camera_floating_button);

        // No camera app: the error message.
        load.performClick();
        camera.performClick();
        // With no activity resolving ACTION_IMAGE_CAPTURE, the camera button shows this toast
        // rather than starting an activity.
        assertEquals(activity.getString(R.string.camera_image_error), ShadowToast.getTextOfLatestToast());

        // FileProvider caches its roots statically; in the shared sandbox another test's app (its
        // own cache folder) may have filled it, so each test that shares a file empties it first.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());

        // A camera app takes a portrait picture into the EXTRA_OUTPUT file.
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.test.camera";
        cameraApp.activityInfo.name = "com.test.camera.Capture";
        // Registers a resolver for the capture intent, so the second tap finds a camera app and
        // starts it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        load.performClick();
        camera.performClick();
        ShadowActivity.IntentForResult capture = shadowActivity.getNextStartedActivityForResult();
        // The camera must be started for result with request code 102.
        assertEquals(102, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.effects.editro.fileprovider", output.getAuthority());
        File picture = new File(activity.getCacheDir(), "photos/" + output.getLastPathSegment());
        // The output file already exists in the cache photos folder before the camera app runs.
        assertTrue(picture.isFile());
        // Writing a taller-than-wide 200 x 300 JPEG into that file plays the part of the camera
        // app.
        ImageIO.write(new BufferedImage(200, 300, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        // The result has no data, because the picture was written to the EXTRA_OUTPUT file.
        shadowActivity.receiveResult(capture.intent, Activity.RESULT_OK, null);

        final View next = activity.findViewById(R.id.activity_setup_next_floating_button);
        waitFor(() -> next.getVisibility() == View.VISIBLE);
        next.performClick();
        waitFor(activity::isFinishing);
        // A 200 x 300 picture must open the portrait photo view.
        assertEquals(PhotoViewActivityPortrait.class.getName(),
                shadowActivity.getNextStartedActivity().getComponent().getClassName());
    }
}
