/*
 * Drives the portrait photo view under Robolectric from start to finish. A picture is imported
 * through the app's injected photo manager, the activity is opened with the returned id, and the
 * GL surface's renderer callbacks are called on the test thread so the scene loads. Shadows stand
 * in for the GL limit query and the native face finder, so loading and face marking run without a
 * device. Most helpers use the controller, activity and view fields that open sets, so they must
 * run after it. GL-thread work is awaited with a queued latch, and background saves by polling the
 * main looper.
 */
package com.evdenor.effects.activity.photoview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.FaceDetector;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.effects.editro.R;
import com.evdenor.corelibrary.scene.element.ElementScene;
import com.evdenor.corelibrary.scene.element.gl.Unprojector;
import com.evdenor.corelibrary.scene.view.SceneGLSurfaceView;
import com.evdenor.effects.EffectsComponentProvider;
import com.evdenor.effects.activity.photoview.scene.JellyUi;
import com.evdenor.effects.activity.photoview.scene.PhotoViewScene;
import com.evdenor.jellify.jelly.render.JellySurfaceImpl;
import com.evdenor.jellify.photo.PhotoDescription;
import com.evdenor.jellify.photo.PhotoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.FloatBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The photo view as the gallery opens it, with the GL thread's renderer callbacks called by hand.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhotoViewActivityTest.GlLimitsShadow.class, PhotoViewActivityTest.FaceFinderShadow.class})
public class PhotoViewActivityTest {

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

    /** The device's face finder (native in android.media.FaceDetector): one face in the middle of the picture. */
    @Implements(FaceDetector.class)
    public static class FaceFinderShadow {
        /**
         * The size of the last bitmap given to fft_detect, kept so that fft_get_face can place the
         * face relative to it.
         */
        private int width, height;

        @Implementation
        protected int fft_detect(Bitmap bitmap) {
            // fft_detect must run before fft_get_face, because the face position is derived from
            // the size stored here.
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            // Reports one face, so fft_get_face is asked for index 0 only.
            return 1;
        }

        @Implementation
        protected void fft_get_face(FaceDetector.Face face, int index) {
            // For a 300 x 400 bitmap this puts the midpoint at (150, 180) with an eye distance of
            // 50; the fields are set by reflection because Face has no public setters.
            ReflectionHelpers.setField(face, "mConfidence", 0.9f);
            ReflectionHelpers.setField(face, "mMidPointX", width / 2f);
            ReflectionHelpers.setField(face, "mMidPointY", height * 0.45f);
            ReflectionHelpers.setField(face, "mEyesDist", width / 6f);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    // photoManager is set by savePhoto, and the other three fields are set by open; each call to
    // open replaces them.
    private PhotoManager photoManager;
    private ActivityController<PhotoViewActivityPortrait> controller;
    private PhotoViewActivityPortrait activity;
    private SceneGLSurfaceView view;

    // Polls up to 1000 times, idling the main looper and then sleeping 10 ms each time, so it
    // waits roughly ten seconds before failing the assertion.
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Saves a 300 x 400 picture as the setup screen does, with the app's own photo manager. */
    private int savePhoto() throws Exception {
        // A throwaway activity instance is used only as an injection target, which gives the test
        // the same photo manager object the app injects.
        PhotoViewActivityPortrait holder = new PhotoViewActivityPortrait();
        ((EffectsComponentProvider) context).getComponent().inject(holder);
        photoManager = holder.photoGalleryManager;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri picked = Uri.parse("content://media.test/picked.png");
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        // The import reads the bytes registered for the content uri below and must report format
        // code 0; the lambda is passed to importPhoto and always answers false.
        assertEquals(0, photoManager.importPhoto(picked, () -> false).formatCode);
        // The index of a description built with the picture's extents is returned and used as the
        // image id that open passes to the activity.
        return photoManager.indexOfDescription(new PhotoDescription(false, 0, 299, 0, 399, 0));
    }

    /** Opens the photo as the gallery does and brings the GL surface up, as the GL thread would. */
    private void open(int id) throws InterruptedException {
        // The media-mounted state is set before the activity starts, so its storage check passes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(context, PhotoViewActivityPortrait.class).putExtra(PhotoViewActivity.EXTRA_IMAGE_ID, id);
        // setup() runs create, start, resume and the first layout, so the toolbar menu and the
        // scene view exist afterwards.
        controller = Robolectric.buildActivity(PhotoViewActivityPortrait.class, intent).setup();
        activity = controller.get();
        view = activity.findViewById(R.id.activity_photo_view_scene_view);
        // The renderer callbacks take no GL10 or EGLConfig here; calling them by hand lets the
        // scene start with a 720 x 1000 portrait surface.
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 720, 1000);
        // The test waits for the share item to become visible as its sign that the photo has
        // finished loading.
        waitFor(() -> item(R.id.action_view_share).isVisible());
    }

    private void openAndCloseHelp() throws Exception {
        open(savePhoto());
        // The help dialog appears on the first run, so closing it leaves later dialog() calls free
        // for the dialogs under test.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
    }

    private MenuItem item(int id) {
        return ((Toolbar) activity.findViewById(R.id.activity_photo_view_toolbar)).getMenu().findItem(id);
    }

    private AlertDialog dialog() {
        // Only the most recently shown dialog is returned, so this must be called after the action
        // that opens the dialog it expects.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a dialog button; the dialog tells its listener through the main looper. */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Without this idle the click listener would not yet have run when the caller checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(Dialog dialog) {
        // The title is read from the support library's title view, which this AlertDialog uses.
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits until the GL thread has run the events queued before this one. */
    private void waitForGlThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The GL thread runs queued events in order, so once the latch counts down every earlier
        // event has run; the wait fails after 10 seconds.
        view.queueEvent(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** Frames as the GL thread draws them, one scene step (33 ms) apart. */
    private void drawFrames(int count) {
        for (int i = 0; i < count; i++) {
            // Each frame moves the clock by 34 ms, one millisecond more than a 33 ms step, so
            // every frame crosses at least one step boundary.
            ShadowSystemClock.advanceBy(Duration.ofMillis(34));
            view.onDrawFrame(null);
        }
    }

    private void touch(int action, float x, float y) {
        // The down time is 0 and the meta state is 0; only the action and the position matter to
        // the scene.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private float[] vertices() {
        // The scene is private, so it is read by reflection.
        PhotoViewScene scene = ReflectionHelpers.getField(view, "scene");
        // Locking on the scene gives a consistent snapshot while the GL thread may be writing the
        // geometry.
        synchronized (scene) {
            FloatBuffer buffer = ((JellySurfaceImpl) scene.getModel()).getGeometry().getVertexBuffer();
            float[] values = new float[buffer.limit()];
            // duplicate() reads through a separate position, so the renderer's own buffer position
            // is left unchanged.
            buffer.duplicate().get(values);
            return values;
        }
    }

    // Returns the largest absolute change across corresponding components; both arrays must have
    // the same length.
    private static float mostMoved(float[] before, float[] after) {
        float most = 0;
        for (int i = 0; i < before.length; i++) {
            most = Math.max(most, Math.abs(after[i] - before[i]));
        }
        return most;
    }

    /** Marks the found faces (the face-detect item) and drags across the middle of the photo. */
    private float[] markFacesAndPoke() throws InterruptedException {
        activity.onOptionsItemSelected(item(R.id.action_view_face_detect));
        // Face marking runs on the GL thread, so the rest pose is captured only after it has
        // finished.
        waitForGlThread();
        float[] rest = vertices();
        // The drag starts at the centre of the 720 x 1000 surface and moves right in six steps of
        // 10 px, to x = 420, drawing one frame after each move.
        touch(MotionEvent.ACTION_DOWN, 360, 500);
        for (int x = 370; x <= 420; x += 10) {
            touch(MotionEvent.ACTION_MOVE, x, 500);
            drawFrames(1);
        }
        return rest;
    }

    /** Share, then Export with the pattern selected and the normal GIF quality; returns the export dialog. */
    private AlertDialog startGifExport() {
        activity.onOptionsItemSelected(item(R.id.action_view_share));
        // The share item's handler posts its menu change, so the looper is idled before the
        // confirm item is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(item(R.id.action_view_confirm_share).isVisible());
        activity.onOptionsItemSelected(item(R.id.action_view_confirm_share));
        assertEquals(context.getString(R.string.export_gif_quality_caption), title(dialog()));
        // Accepting the quality dialog with its default choice starts the export and opens the
        // export dialog that is returned.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        return dialog();
    }

    // On the first run the help dialog opens; once it is closed, no popup shows until about two
    // seconds have passed on the main looper, and then the face tip appears.
    @Test
    public void savedPhotoLoadsAndTheFirstRunShowsTheHelpThenTheFaceTip() throws Exception {
        open(savePhoto());
        assertTrue(item(R.id.action_view_reset).isVisible());
        assertTrue(item(R.id.action_view_face_detect).isVisible());
        assertFalse(item(R.id.action_view_confirm_share).isVisible());
        assertEquals(context.getString(R.string.photo_view_help_title), title(dialog()));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void pokeOnTheMarkedFaceMovesItsVertices() throws Exception {
        openAndCloseHelp();
        float[] rest = markFacesAndPoke();
        // A drag over the marked face should move at least one vertex component by more than 0.01.
        assertTrue(mostMoved(rest, vertices()) > 0.01f);
    }

    @Test
    public void resetAsksThenPutsTheJellyAtRest() throws Exception {
        openAndCloseHelp();
        float[] rest = markFacesAndPoke();
        activity.onOptionsItemSelected(item(R.id.action_view_reset));
        assertEquals(context.getString(R.string.jelly_reset_question), message(dialog()));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForGlThread();
        // The reset runs on the GL thread, and after it every vertex must match the rest pose
        // exactly, with zero tolerance.
        assertArrayEquals(rest, vertices(), 0);
    }

    private JellyUi jellyUi() {
        return ReflectionHelpers.<PhotoViewScene>getField(view, "scene").getUi().getJellyUi();
    }

    /** Taps the jelly strength button (scene button 12) where the jelly screen shows it. */
    @SuppressWarnings("unchecked")
    private void tapJellyButton() throws InterruptedException {
        // The cast is needed to reach getGraphics and getButton2, which this test uses through the
        // ElementScene type.
        ElementScene<Unprojector> jellyUi = (ElementScene<Unprojector>) jellyUi();
        float[] at = new float[4];
        // Scans the surface on a 10 px grid, row by row, unprojecting each point at depth 0.1 into
        // scene coordinates; the first grid point inside button 12 is tapped with a down and an
        // up, and the method returns.
        for (int y = 0; y < 1000; y += 10) {
            for (int x = 0; x < 720; x += 10) {
                ((Unprojector) jellyUi.getGraphics()).unproject(x, y, 0.1f, at);
                if (jellyUi.getButton2(12).containsPoint(at[0], at[1])) {
                    touch(MotionEvent.ACTION_DOWN, x, y);
                    touch(MotionEvent.ACTION_UP, x, y);
                    waitForGlThread();
                    return;
                }
            }
        }
        throw new AssertionError("no jelly button on the screen");
    }

    // Changes the jelly strength, pauses, then reopens the same id and expects the strength to be
    // restored and the face tip no longer to appear.
    @Test
    public void leavingKeepsTheJellyStrengthAndFindFacesEndsTheFaceTip() throws Exception {
        int id = savePhoto();
        open(id);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.onOptionsItemSelected(item(R.id.action_view_face_detect));
        // Reading the state before and after the tap proves that the tap changed it.
        int before = jellyUi().getJellyState();
        tapJellyButton();
        int strength = jellyUi().getJellyState();
        assertTrue(strength != before);
        // Pausing triggers the save; both the description file and the tip preference are written
        // off the main thread, so the test polls for them.
        controller.pause();
        File description = new File(context.getFilesDir(), "photos/" + id + ".desc");
        // The saved description is expected to contain the strength as a scaleDegree JSON field.
        String saved = "\"scaleDegree\":" + strength;
        waitFor(() -> readText(description).contains(saved)
                && PreferenceManager.getDefaultSharedPreferences(context).getInt("photo_view_face_detection_tip_shown", 0) == 1);

        // Reopening the same id builds a new controller and activity, so the restored value can
        // only come from the saved state.
        open(id);
        assertEquals(strength, jellyUi().getJellyState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    // A missing or unreadable file gives an empty string, so waitFor keeps polling rather than
    // throwing.
    private static String readText(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** Backs out of the photo view, which asks for a rating first; the rating request state's save runs on another thread. */
    private void backOut(int savedState) throws InterruptedException {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // A plain back press finishes the activity when no rating dialog is due.
        assertTrue(activity.isFinishing());
        waitForRatingState(savedState);
    }

    private void waitForRatingState(int state) throws InterruptedException {
        // The 2 is only the default this read uses when the preference is absent.
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(context).getInt("rating_request_state", 2) == state);
    }

    // Starting with no preference, the first three back-outs store 3, 4 and 5. The fourth back
    // press leaves the activity open and shows the rating notice, and accepting it starts the
    // market uri and finishes.
    @Test
    public void theFourthBackOutAsksForARatingAndRateNowOpensTheMarket() throws Exception {
        int id = savePhoto();
        open(id);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        backOut(3);
        open(id);
        backOut(4);
        open(id);
        backOut(5);
        open(id);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(context.getString(R.string.rating_notice_caption), title(dialog()));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=com.effects.editro"), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratingLaterCountsAgainAndNoThanksStopsTheRequest() throws Exception {
        int id = savePhoto();
        // Setting state 5 directly makes the very next back press show the rating notice.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("rating_request_state", 5).commit();
        open(id);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        activity.onBackPressed();
        // The neutral button resets the count to 0, and the next back-out then stores 1.
        click(dialog(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());
        waitForRatingState(0);
        open(id);
        backOut(1);

        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("rating_request_state", 5).commit();
        open(id);
        activity.onBackPressed();
        // The negative button stores -1, and a later back-out leaves it at -1 without showing the
        // notice again.
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        waitForRatingState(-1);
        open(id);
        backOut(-1);
    }

    @Test
    public void deleteAsksThenRemovesThePhotoAndCloses() throws Exception {
        int id = savePhoto();
        open(id);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        activity.onOptionsItemSelected(item(R.id.action_view_delete));
        assertEquals(context.getString(R.string.image_delete_question), message(dialog()));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // The deleted id must no longer be listed by the manager that imported it.
        assertFalse(photoManager.getPhotoIds().contains(id));
    }

    @Test
    public void gifExportWritesTheFramesThenSharesSavesAndClosesBackToPlaying() throws Exception {
        // FileProvider caches another test's cache folder statically in the shared sandbox.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // The FileProvider cache is cleared before opening, so the share uri is built from this
        // test's own cache folder.
        openAndCloseHelp();
        AlertDialog export = startGifExport();
        final View loaded = export.findViewById(R.id.view_photo_gif_loaded_layout);
        // The export is driven by drawing frames; the loop allows up to 3000 frames and idles the
        // looper after each one so progress updates reach the dialog.
        for (int i = 0; i < 3000 && loaded.getVisibility() != View.VISIBLE; i++) {
            drawFrames(1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, loaded.getVisibility());

        // The GIF holds as many frames as the progress counted.
        File[] gifs = new File(context.getCacheDir(), "photos").listFiles((dir, name) -> name.endsWith(".gif"));
        // Exactly one .gif file may exist in the cache photos folder, so the file found here is
        // the export.
        assertEquals(1, gifs.length);
        byte[] gif = Files.readAllBytes(gifs[0].toPath());
        // The first six bytes are the GIF89a signature.
        assertEquals("GIF89a", new String(gif, 0, 6, "US-ASCII"));
        String progress = ((TextView) export.findViewById(R.id.view_photo_gif_progress_text_view)).getText().toString();
        // The total is taken two characters after the slash; for example, the text "12 / 30" gives
        // 30.
        int frames = Integer.parseInt(progress.substring(progress.indexOf('/') + 2));
        assertTrue(frames > 1);
        // The number of image descriptors counted in the file must equal that total.
        assertEquals(frames, countImages(gif));
        // GL reads back nothing here, so the only light pixels are the unpaid user's watermark (watermark_small, 80 x 20).
        BufferedImage first = ImageIO.read(new ByteArrayInputStream(gif));
        // A pixel counts as light when its lowest byte, the blue channel, is above 100; the
        // expected 80 * 20 gives 1600.
        int light = 0;
        for (int y = 0; y < first.getHeight(); y++) {
            for (int x = 0; x < first.getWidth(); x++) {
                light += (first.getRGB(x, y) & 0xFF) > 100 ? 1 : 0;
            }
        }
        assertEquals(80 * 20, light);

        // Share: a send intent with the file's content uri.
        click(export, DialogInterface.BUTTON_POSITIVE);
        // Sharing starts a chooser, and the real send intent is carried inside its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.effects.editro.fileprovider", uri.getAuthority());
        // The uri must name the same cache file that was checked above.
        assertEquals(gifs[0].getName(), uri.getLastPathSegment());

        // Save: the storage permission first, the copy once it is granted.
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name));
        // Saving without the permission only requests it, so the pictures folder must not exist
        // yet, and list() returns null.
        click(export, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(pictures.list());
        // The permission is granted in the shadow before the result callback, so the activity's
        // permission check passes when the copy runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        // The copy runs off the main thread; the test waits until one file appears and then
        // compares its bytes with the export.
        waitFor(() -> pictures.list() != null && pictures.list().length == 1);
        assertArrayEquals(gif, Files.readAllBytes(pictures.listFiles()[0].toPath()));

        // Close: back to playing with the jelly.
        click(export, DialogInterface.BUTTON_NEUTRAL);
        // After close, the menu returns to the share item and hides the confirm item.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(export.isShowing());
        assertTrue(item(R.id.action_view_share).isVisible());
        assertFalse(item(R.id.action_view_confirm_share).isVisible());
    }

    /** A device that can hold the video export (MediaVideoExportController over MuxerFrameEncoder). */
    private void giveTheVideoExportMemory() {
        // Sets the memory class to 256 so the memory check for the video export passes.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(256);
    }

    // With enough memory but no encoder registered, share must open the GIF quality dialog
    // directly; startGifExport asserts that dialog's title.
    @Test
    public void withoutAnH264EncoderShareGoesStraightToTheGif() throws Exception {
        giveTheVideoExportMemory();
        openAndCloseHelp();
        startGifExport();
    }

    @Test
    public void withAnH264EncoderShareOffersVideoOrGif() throws Exception {
        giveTheVideoExportMemory();
        // The shadow codec list gains one AVC encoder with a flexible YUV420 color format,
        // supporting up to 1920 x 1080.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("OMX.google.h264.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080)).build())
                .build());
        openAndCloseHelp();
        activity.onOptionsItemSelected(item(R.id.action_view_share));
        assertEquals(context.getString(R.string.export_format_dialog_title), title(dialog()));
        // The format dialog offers exactly two list entries.
        assertEquals(2, dialog().getListView().getCount());
    }

    /** Image descriptors (0x2C) of a GIF, walking its blocks. */
    private static int countImages(byte[] gif) {
        // Skips the 6-byte signature and the 7-byte logical screen descriptor; byte 10 is that
        // descriptor's packed field.
        int at = 13;
        if ((gif[10] & 0x80) != 0) {
            // A color table holds 3 bytes for each of 2^(n+1) entries; for example n = 7 gives 3
            // << 8 = 768 bytes.
            at += 3 << ((gif[10] & 7) + 1);
        }
        int images = 0;
        // Walks the blocks until the 0x3B trailer, and assumes the file is well formed, with no
        // bounds checks.
        while (gif[at] != 0x3B) {
            if (gif[at] == 0x21) {
                // For an extension block, the 0x21 introducer and the label byte are skipped, and
                // its data sub-blocks are read by the loop below.
                at += 2;
            } else {
                images++;
                // The image descriptor is 10 bytes, with the separator at offset 0 and its packed
                // field at offset 9.
                int flags = gif[at + 9];
                at += 10;
                if ((flags & 0x80) != 0) {
                    at += 3 << ((flags & 7) + 1);
                }
                // Skips the LZW minimum code size byte that comes before the image data
                // sub-blocks.
                at++;
            }
            // Each sub-block starts with its length byte, so the walk jumps over length + 1 bytes
            // until a zero-length terminator.
            while (gif[at] != 0) {
                at += (gif[at] & 0xFF) + 1;
            }
            // Steps past the zero terminator to the next block's first byte.
            at++;
        }
        return images;
    }
}
