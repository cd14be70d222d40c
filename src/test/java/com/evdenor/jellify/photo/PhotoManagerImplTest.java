/*
 * Robolectric tests that build the photo manager from the data and photo modules' providers and
 * feed it pictures through a shadowed content resolver. Each test gets a fresh manager from setUp.
 * The tests check import results and refusal codes, EXIF-driven rotation, the parity of the ids
 * that descriptions are indexed under, and how the photo list and loaded state change as photos
 * are fetched. They also check the one sample photo present before any import.
 */
package com.evdenor.jellify.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;
import android.opengl.GLES20;
import android.view.WindowManager;

import com.evdenor.corelibrary.common.Cancellable;
import com.evdenor.corelibrary.data.DataModule;
import com.evdenor.corelibrary.data.FileManager;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.data.RotatedBitmap;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.device.DeviceInfoFactory;
import com.evdenor.corelibrary.logging.Logger;
import com.evdenor.corelibrary.logging.LoggerFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * The shadow named in Config replaces GLES20.glGetIntegerv for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = PhotoManagerImplTest.MaxTextureSizeShadow.class)
public class PhotoManagerImplTest {

    /** The GL driver's answer for the maximum texture size, which Robolectric's GL lacks. */
    @Implements(GLES20.class)
    public static class MaxTextureSizeShadow extends ShadowGLES20 {
        @Implementation
        protected static void glGetIntegerv(int pname, int[] params, int offset) {
            // pname is ignored, so any integer query through this call reads 2048 at the caller's
            // offset.
            params[offset] = 2048;
        }
    }

    /**
     * Never reports cancellation, so every import here runs to its end.
     */
    private static final Cancellable NEVER = new Cancellable() {
        @Override
        public boolean isCancelled() {
            return false;
        }
    };

    private Context context;
    private PhotoManager photoManager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Logger logger = new LoggerFactory().createLogger();
        DataModule dataModule = new DataModule();
        FileManager fileManager = dataModule.provideFileManager(logger);
        ResourceProvider resourceProvider = dataModule.provideDataProvider(logger, context, fileManager);
        // Device info is built before initMaxTextureSize, which reads its value through the
        // shadowed GL call above.
        DeviceInfo deviceInfo = new DeviceInfoFactory().createDeviceInfo(
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE), context, resourceProvider);
        // As the GL surface does when it comes up.
        deviceInfo.initMaxTextureSize();
        PhotoModule photoModule = new PhotoModule();
        photoManager = photoModule.providePhotoManager(logger, fileManager, dataModule.provideExifProcessor(logger), context,
                deviceInfo, resourceProvider, dataModule.providePreferences(context),
                photoModule.provideFileStore(fileManager, photoModule.provideSerializer(logger)), photoModule.provideGpuInfo());
    }

    /** A picture file made here, handed out by a content uri as a gallery app does. */
    private Uri picture(String name, byte[] data) throws Exception {
        // The bytes live in the app's cache directory, and the uri only points the resolver at
        // them.
        final File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), data);
        Uri uri = Uri.parse("content://media.test/" + name);
        // Each open of the uri gets a new FileInputStream, so the manager may read the picture
        // more than once. The IOException is wrapped because the supplier cannot throw checked
        // exceptions.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        return uri;
    }

    private static byte[] image(int width, int height, String format) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A new TYPE_INT_RGB image has all pixels zero, so only size and format vary between
        // pictures.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }

    @Test
    public void importedPhotoIsSavedFoundByIdOfItsOrientationAndDeleted() throws Exception {
        // Code 0 with name "png" is what a successful import of a PNG reports.
        ExportFormat imported = photoManager.importPhoto(picture("picked.png", image(300, 200, "png")), NEVER);
        assertEquals(0, imported.formatCode);
        assertEquals("png", imported.formatName);
        RotatedBitmap image = photoManager.getImageData();

        // The first argument is read back as isLandscape and the second as leftPixelIndex. The
        // landscape id must be even and the portrait id odd, both above zero.
        int landscapeId = photoManager.indexOfDescription(new PhotoDescription(true, 10, 289, 0, 199, image));
        int portraitId = photoManager.indexOfDescription(new PhotoDescription(false, 100, 199, 0, 199, image));
        assertTrue(landscapeId > 0 && landscapeId % 2 == 0);
        assertTrue(portraitId > 0 && portraitId % 2 == 1);
        // The manager reports busy after the two descriptions are indexed and idle once
        // getPhotoIds has answered, so this order of assertions matters.
        assertTrue(photoManager.isBusy());
        assertTrue(photoManager.getPhotoIds().contains(landscapeId));
        assertFalse(photoManager.isBusy());

        // The loaded photo keeps the description it was indexed with and the 300-pixel width of
        // the imported picture.
        PhotoLoadResult loaded = photoManager.getPhoto(landscapeId);
        assertEquals(0, loaded.errorCode);
        assertTrue(loaded.loadedPhoto.getPhotoDescription().isLandscape);
        assertEquals(10, loaded.loadedPhoto.getPhotoDescription().leftPixelIndex);
        assertEquals(300, loaded.loadedPhoto.getImageData().getOriginalWidth());

        // Once fetched, the landscape id counts as loaded and leaves the id list, while the
        // unfetched portrait id stays.
        assertTrue(photoManager.isPhotoLoaded(landscapeId));
        assertFalse(photoManager.getPhotoIds().contains(landscapeId));
        assertTrue(photoManager.getPhotoIds().contains(portraitId));
    }

    @Test
    public void importTurnsThePictureAsItsExifSays() throws Exception {
        // A JPEG with an EXIF block (APP1) whose one tag is the orientation: rotate by 90 degrees.
        byte[] jpeg = image(300, 200, "jpg");
        byte[] app1 = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) ExifInterface.ORIENTATION_ROTATE_90, 0, 0, 0, 0, 0, 0};
        ByteArrayOutputStream exifJpeg = new ByteArrayOutputStream();
        // The segment goes right after the two-byte JPEG start marker, ahead of the encoder's own
        // segments.
        exifJpeg.write(jpeg, 0, 2);
        exifJpeg.write(app1);
        exifJpeg.write(jpeg, 2, jpeg.length - 2);

        assertEquals(0, photoManager.importPhoto(picture("camera.jpg", exifJpeg.toByteArray()), NEVER).formatCode);
        RotatedBitmap image = photoManager.getImageData();
        // A 90-degree rotation swaps the display sizes: a picture stored 300 by 200 shows 200 wide
        // and 300 high.
        assertEquals(90, image.getRotation());
        assertEquals(200, image.getDisplayOriginalWidth());
        assertEquals(300, image.getDisplayOriginalHeight());
    }

    @Test
    public void tooSmallOrUnknownPicturesAreRefusedWithTheirCodes() throws Exception {
        // A 40 by 300 PNG is refused with code 7, and text bytes under a .txt name with code 10.
        assertEquals(7, photoManager.importPhoto(picture("small.png", image(40, 300, "png")), NEVER).formatCode);
        assertEquals(10, photoManager.importPhoto(picture("notes.txt", "not a picture".getBytes("UTF-8")), NEVER).formatCode);
        // Neither refused picture leaves a photo loaded.
        assertFalse(photoManager.isLoaded());
    }

    @Test
    public void samplePhotoIsListedAndLoadable() {
        // With nothing imported, the manager lists exactly one photo, whose id is odd and whose
        // texture info comes from the cache.
        assertEquals(1, photoManager.getPhotoCount());
        int sampleId = photoManager.getPhotoIds().iterator().next();
        assertEquals(1, sampleId % 2);
        assertTrue(photoManager.getTextureInfo(sampleId).fromCache);

        PhotoLoadResult loaded = photoManager.getPhoto(sampleId);
        assertEquals(0, loaded.errorCode);
        // The sample loads as a portrait photo whose image is 360 pixels wide.
        assertFalse(loaded.loadedPhoto.getPhotoDescription().isLandscape);
        assertEquals(360, loaded.loadedPhoto.getImageData().getWidth());
    }
}
