/*
 * Keeps the user's photos as files in an app-private photos folder and serves them, together with
 * the built-in samples, under one id space. An import starts with importPhoto, which reads a
 * picked image, checks its byte size, format and dimensions, and writes the bytes unchanged to
 * import.img in the cache; indexOfDescription then copies that file into the photos folder under a
 * new id, next to its description. getPhoto, getTextureInfo and getImageData decode these files
 * sampled to the device, while sample images come from assets and their descriptions are copied
 * into the photos folder on first use. Saving, deleting, listing and loading run under one lock,
 * and photosChanged tells callers whether the id list must be read again.
 */
package com.evdenor.jellify.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.effects.editro.R;
import com.evdenor.corelibrary.common.Cancellable;
import com.evdenor.corelibrary.data.ExifHelper;
import com.evdenor.corelibrary.data.FileManager;
import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.data.RotatedBitmap;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.imaging.BoundedSampler;
import com.evdenor.corelibrary.imaging.ImageFormatDetector;
import com.evdenor.corelibrary.imaging.MemoryAwareSampler;
import com.evdenor.corelibrary.imaging.Sampler;
import com.evdenor.corelibrary.imaging.ThumbnailResult;
import com.evdenor.corelibrary.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Verwaltet die Benutzerbilder: jedes Bild liegt unverändert als "id.img" mit seiner Beschreibung
 * "id.desc" im Foto-Verzeichnis. Die Beispielbilder kommen aus den Assets und belegen die
 * kleinsten Ids.
 *
 * Ungerade Ids sind Hochformat-, gerade Ids Querformat-Bilder.
 */
public class PhotoManagerImpl implements PhotoManager {
    private static final String TAG = "PhotoManager";

    // Import result codes, as the setup screen tells them to the user.
    private static final int IMPORT_OK = 0;
    private static final int IMPORT_OPEN_ERROR = 1;
    private static final int IMPORT_READ_ERROR = 2;
    private static final int IMPORT_WRITE_ERROR = 3;
    private static final int IMPORT_CANCELLED = 4;
    private static final int IMPORT_MIN_DIMENSION_ERROR = 7;
    private static final int IMPORT_FORMAT_ERROR = 10;
    /**
     * Returned when readStream gave no data and its callback reported the stream as too large,
     * rather than a plain read failure.
     */
    private static final int IMPORT_SIZE_ERROR = 11;

    /**
     * 32 MiB (33,554,432 bytes); caps both the bytes read from a picked image and the bytes loaded
     * for a sample asset.
     */
    private static final long MAX_IMAGE_BYTES = 32L * 1024L * 1024L;
    /**
     * Smallest width and height an import may have, checked on the encoded size before any EXIF
     * turn.
     */
    private static final int MIN_IMAGE_DIMENSION = 64;
    /**
     * Pixel budgets handed to MemoryAwareSampler in loadImage: 4,194,304 or 1,048,576 pixels, the
     * choice between them being the sampler's.
     */
    private static final int MAX_PIXELS_HIGH_MEMORY = 4 * 1024 * 1024;
    private static final int MAX_PIXELS_LOW_MEMORY = 1024 * 1024;
    /**
     * Bound in pixels for both sides of a saved photo's thumbnail, passed to BoundedSampler.
     */
    private static final int THUMBNAIL_SIZE = 256;

    private static final String IMAGE_EXTENSION = ".img";
    private static final String DESCRIPTION_EXTENSION = ".desc";
    /**
     * One file holds the latest import; it lies in the cache photos folder that clearCache
     * deletes, not in the photos folder.
     */
    private static final String IMPORT_FILE_NAME = "import.img";
    /**
     * Highest id handed out by indexOfDescription; nextPhotoId starts above it, so the id of a
     * deleted photo is not given again.
     */
    private static final String LAST_ID_KEY = "photo_last_id";
    /**
     * Prefix for one flag per sample index, e.g. sample_deleted_2; a value of 1 hides the sample,
     * a missing or 0 value keeps it listed.
     */
    private static final String SAMPLE_DELETED_KEY = "sample_deleted_";

    private final Logger logger;
    private final FileManager fileManager;
    private final ExifHelper exifHelper;
    /**
     * Used for the files and cache folders, the content resolver and the media scanner.
     */
    private final Context context;
    private final DeviceInfo deviceInfo;
    private final ResourceProvider resourceProvider;
    private final PreferenceStore preferenceStore;
    private final PhotoDescriptionStore descriptionStore;
    private final Sampler sampler;

    /**
     * Guards the photos and cache folders, the saved last id and photosChanged; listPhotoIds,
     * nextPhotoId and loadSampleDescription are only called while it is held.
     */
    private final Object lock = new Object();

    // Set when a photo is saved or deleted, cleared when the photo ids are read again.
    private boolean photosChanged;

    /**
     * Handed to resourceProvider.loadBytes so that sample asset loads never stop early.
     */
    private final Cancellable notCancellable = new Cancellable() {
        @Override
        public boolean isCancelled() {
            return false;
        }
    };

    /**
     * Every dependency is required; a null one throws IllegalArgumentException before any field is
     * set.
     */
    public PhotoManagerImpl(Logger logger, FileManager fileManager, ExifHelper exifHelper, Context applicationContext,
                            DeviceInfo deviceInfo, ResourceProvider resourceProvider, PreferenceStore preferenceStore,
                            PhotoDescriptionStore photoDescriptionStore, Sampler sampler) {
        if (logger == null) {
            throw new IllegalArgumentException("logger cannot be null.");
        }
        if (fileManager == null) {
            throw new IllegalArgumentException("fileManager cannot be null.");
        }
        if (exifHelper == null) {
            throw new IllegalArgumentException("exifHelper cannot be null.");
        }
        if (applicationContext == null) {
            throw new IllegalArgumentException("applicationContext cannot be null.");
        }
        if (deviceInfo == null) {
            throw new IllegalArgumentException("deviceInfo cannot be null.");
        }
        if (resourceProvider == null) {
            throw new IllegalArgumentException("resourceProvider cannot be null.");
        }
        if (preferenceStore == null) {
            throw new IllegalArgumentException("preferenceStore cannot be null.");
        }
        if (photoDescriptionStore == null) {
            throw new IllegalArgumentException("photoDescriptionStore cannot be null.");
        }
        if (sampler == null) {
            throw new IllegalArgumentException("sampler cannot be null.");
        }
        this.logger = logger;
        this.fileManager = fileManager;
        this.exifHelper = exifHelper;
        this.context = applicationContext;
        this.deviceInfo = deviceInfo;
        this.resourceProvider = resourceProvider;
        this.preferenceStore = preferenceStore;
        this.descriptionStore = photoDescriptionStore;
        this.sampler = sampler;
    }

    /**
     * Counts the same set getPhotoIds returns, but leaves photosChanged as it is.
     */
    @Override
    public int getPhotoCount() {
        synchronized (lock) {
            return listPhotoIds().size();
        }
    }

    @Override
    public Set<Integer> getPhotoIds() {
        synchronized (lock) {
            // Cleared before listing, so only a save or delete after this call sets it again.
            photosChanged = false;
            return listPhotoIds();
        }
    }

    /**
     * Saves the imported image with the given description.
     *
     * @return The new photo id, or -1 if nothing could be saved.
     */
    @Override
    public int indexOfDescription(PhotoDescription description) {
        if (description == null) {
            throw new IllegalArgumentException("description cannot be null.");
        }
        synchronized (lock) {
            File importFile = getImportFile();
            File photosDir = getPhotosDir();
            // Nothing can be saved without a prior successful importPhoto, or when the photos
            // folder cannot be created.
            if (!importFile.isFile() || photosDir == null) {
                return -1;
            }

            // The description's orientation picks an odd (portrait) or even (landscape) id, see
            // nextPhotoId.
            int photoId = nextPhotoId(photosDir, description.isLandscape);
            File imageFile = new File(photosDir, photoId + IMAGE_EXTENSION);
            // If either the copy or the description write fails, the image file is removed so that
            // no id.img stays without its id.desc; the import file is kept.
            if (!fileManager.copyFile(importFile, imageFile)
                    || !descriptionStore.saveDescription(description, new File(photosDir, photoId + DESCRIPTION_EXTENSION))) {
                imageFile.delete();
                return -1;
            }

            // Stored only after both files are written, so a failed save does not advance the id
            // sequence.
            preferenceStore.putInt(LAST_ID_KEY, photoId);
            photosChanged = true;
            return photoId;
        }
    }

    @Override
    public ExportFormat importPhoto(Uri uri, Cancellable cancellable) {
        if (uri == null) {
            throw new IllegalArgumentException("uri cannot be null.");
        }
        if (cancellable == null) {
            throw new IllegalArgumentException("cancellable cannot be null.");
        }

        // Opening can fail by exception or by a null stream; both end as IMPORT_OPEN_ERROR.
        InputStream inputStream;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
        } catch (IOException | SecurityException e) {
            logger.verbose(TAG, "Unable to open image '" + uri + "'.", e);
            inputStream = null;
        }
        if (inputStream == null) {
            return new ExportFormat(IMPORT_OPEN_ERROR, ImageFormatDetector.FORMAT_UNKNOWN);
        }

        // One-element array so that the anonymous callback can hand a value back; it stays false
        // if readStream never calls onInterrupted.
        final boolean[] tooLarge = new boolean[1];
        // The callback keeps only the too-large flag; cancellation is read from cancellable
        // afterwards, and any other interruption counts as a read error.
        byte[] data = fileManager.readStream(inputStream, cancellable, MAX_IMAGE_BYTES, new FileManager.ReadCallback() {
            @Override
            public void onInterrupted(boolean cancelled, boolean isTooLarge, boolean ioError) {
                tooLarge[0] = isTooLarge;
            }
        });
        // Checked before the null test, so a cancelled read reports IMPORT_CANCELLED even when it
        // also returned no data.
        if (cancellable.isCancelled()) {
            return new ExportFormat(IMPORT_CANCELLED, ImageFormatDetector.FORMAT_UNKNOWN);
        }
        if (data == null) {
            return new ExportFormat(tooLarge[0] ? IMPORT_SIZE_ERROR : IMPORT_READ_ERROR, ImageFormatDetector.FORMAT_UNKNOWN);
        }

        // The detected format goes back with every later result, failures included.
        String format = ImageFormatDetector.detectFormat(data);
        if (format.equals(ImageFormatDetector.FORMAT_UNKNOWN)) {
            return new ExportFormat(IMPORT_FORMAT_ERROR, format);
        }

        // Decodes only the header: with inJustDecodeBounds no pixels are allocated and only
        // outWidth and outHeight are filled.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        // Bytes that pass format detection but cannot be decoded leave the size non-positive and
        // count as a format error.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return new ExportFormat(IMPORT_FORMAT_ERROR, format);
        }
        // Both sides must reach 64 pixels: 800x50 fails although it holds more pixels than 64x64.
        if (bounds.outWidth < MIN_IMAGE_DIMENSION || bounds.outHeight < MIN_IMAGE_DIMENSION) {
            return new ExportFormat(IMPORT_MIN_DIMENSION_ERROR, format);
        }

        // The picked bytes are kept as they are, so EXIF and the original size go with them.
        synchronized (lock) {
            // Only the write holds the lock; the read and the checks above run without it, so
            // other photo calls are not held up during a long read.
            File cacheDir = getCacheDir();
            if (cacheDir == null || !fileManager.writeBytes(cacheDir, IMPORT_FILE_NAME, data)) {
                return new ExportFormat(IMPORT_WRITE_ERROR, format);
            }
        }
        return new ExportFormat(IMPORT_OK, format);
    }

    /**
     * Saves the serialized description (the jelly state) of the photo again.
     */
    @Override
    public boolean exportPhoto(int photoId, String descriptionJson) {
        synchronized (lock) {
            // For a sample this is sample_<index>.desc; for a saved photo it is null unless id.img
            // exists, so no description is written for an unknown id.
            File descriptionFile = getDescriptionFile(photoId);
            if (descriptionFile == null) {
                return false;
            }
            return descriptionStore.saveDescriptionString(descriptionJson, descriptionFile);
        }
    }

    /**
     * @return A new file for the camera to write its picture into, or null.
     */
    @Override
    public File createCameraFile() {
        // createTempFile puts a unique part between prefix and suffix, so each call gets a fresh
        // file in the cache photos folder.
        return createCacheFile("camera_", ".jpg");
    }

    /**
     * @return A new temporary GIF file, or null.
     */
    @Override
    public File createGifFile() {
        return createCacheFile("jelly_", ".gif");
    }

    /**
     * @return A new temporary video file, or null.
     */
    @Override
    public File createVideoFile() {
        return createCacheFile("jelly_", ".mp4");
    }

    /**
     * Copies the exported GIF into the device's pictures.
     */
    @Override
    public boolean isValidPhotoFile(File gifFile) {
        return copyToPictures(gifFile, ".gif", "image/gif");
    }

    /**
     * Copies the exported video into the device's pictures.
     */
    @Override
    public boolean isValidExportFile(File videoFile) {
        return copyToPictures(videoFile, ".mp4", "video/mp4");
    }

    @Override
    public PhotoLoadResult getPhoto(int photoId) {
        synchronized (lock) {
            RotatedBitmap image = null;
            PhotoDescription description;
            // Ids from 1 to twice the sample count belong to samples whatever their parity; any
            // other id is looked up as a saved photo.
            int sampleIndex = getSampleIndex(photoId);
            if (sampleIndex >= 0) {
                // Sample assets are decoded at full size with no rotation, and their own width and
                // height stand as the original size.
                Bitmap bitmap = decodeAsset(SamplePhotos.getSamples().get(sampleIndex).imagePath);
                if (bitmap != null) {
                    image = new RotatedBitmap(bitmap, 0, false, bitmap.getWidth(), bitmap.getHeight());
                }
                // With no usable photos folder this is null, and the sample ends as status 4 after
                // its image was decoded.
                description = loadSampleDescription(sampleIndex);
            } else {
                File photosDir = getPhotosDir();
                if (photosDir == null) {
                    // Status codes: 1 no photos folder, 2 no image file, 3 image not decodable, 4
                    // description missing or not valid for the image, 0 success.
                    return new PhotoLoadResult(null, 1);
                }
                File imageFile = new File(photosDir, photoId + IMAGE_EXTENSION);
                if (!imageFile.isFile()) {
                    return new PhotoLoadResult(null, 2);
                }
                image = loadImage(imageFile);
                description = descriptionStore.loadDescription(new File(photosDir, photoId + DESCRIPTION_EXTENSION));
            }
            if (image == null) {
                return new PhotoLoadResult(null, 3);
            }
            // A description that fails for this image is treated like a missing one; the decoded
            // bitmap is recycled because the result carries no image.
            if (description == null || !description.isValidFor(image)) {
                image.recycle();
                return new PhotoLoadResult(null, 4);
            }
            return new PhotoLoadResult(new LoadedPhoto(image, description), 0);
        }
    }

    /**
     * Deletes the photo.
     *
     * @return True if the photo is gone.
     */
    @Override
    public boolean isPhotoLoaded(int photoId) {
        synchronized (lock) {
            int sampleIndex = getSampleIndex(photoId);
            // Resolved before deleting: for a saved photo getDescriptionFile returns null once
            // id.img is gone, which would leave id.desc behind.
            File descriptionFile = getDescriptionFile(photoId);
            boolean deleted;
            if (sampleIndex >= 0) {
                // Samples come from assets and cannot be removed, so a preference flag hides them
                // from listPhotoIds.
                preferenceStore.putInt(SAMPLE_DELETED_KEY + sampleIndex, 1);
                deleted = true;
            } else {
                File photosDir = getPhotosDir();
                // A saved photo counts as deleted only when deleteFile reports success for its
                // image; only then is the description removed too.
                deleted = photosDir != null && fileManager.deleteFile(new File(photosDir, photoId + IMAGE_EXTENSION), false);
            }
            if (deleted) {
                if (descriptionFile != null && descriptionFile.exists()) {
                    // For a sample this removes sample_<index>.desc, so its saved jelly state goes
                    // with it.
                    fileManager.deleteFile(descriptionFile, false);
                }
                photosChanged = true;
            }
            return deleted;
        }
    }

    /**
     * @return A new copy of the last imported image, or null.
     */
    @Override
    public RotatedBitmap getImageData() {
        synchronized (lock) {
            File importFile = getImportFile();
            // Goes through loadImage, so the result carries the EXIF rotation as values rather
            // than turned pixels.
            return importFile.isFile() ? loadImage(importFile) : null;
        }
    }

    /**
     * @return The photo's thumbnail, marked when it is a sample; null if it cannot be read.
     */
    @Override
    public ThumbnailResult getTextureInfo(int photoId) {
        synchronized (lock) {
            int sampleIndex = getSampleIndex(photoId);
            if (sampleIndex >= 0) {
                // The sample thumbnail asset is decoded as stored, without sampling or EXIF
                // handling.
                Bitmap thumb = decodeAsset(SamplePhotos.getSamples().get(sampleIndex).thumbImagePath);
                return thumb != null ? new ThumbnailResult(thumb, true) : null;
            }

            File photosDir = getPhotosDir();
            if (photosDir == null) {
                return null;
            }
            File imageFile = new File(photosDir, photoId + IMAGE_EXTENSION);
            if (!imageFile.isFile()) {
                return null;
            }
            // Reading the bounds first lets BoundedSampler pick a sample size for the 256-pixel
            // box before any pixels are decoded.
            BitmapFactory.Options bounds = readBounds(imageFile);
            if (bounds == null) {
                return null;
            }
            Bitmap thumb = decodeFile(imageFile, new BoundedSampler(THUMBNAIL_SIZE, THUMBNAIL_SIZE).calculate(bounds.outWidth, bounds.outHeight));
            if (thumb == null) {
                return null;
            }
            ExifInterface exif = fileManager.readExif(imageFile);
            if (exif != null) {
                // Unlike loadImage, the thumbnail's pixels are turned here, so callers get it
                // upright.
                Bitmap oriented = exifHelper.applyOrientation(thumb, exif);
                // applyOrientation may hand back the same bitmap; recycling only a different one
                // frees the unturned copy and keeps the result usable.
                if (oriented != thumb) {
                    thumb.recycle();
                    thumb = oriented;
                }
            }
            return new ThumbnailResult(thumb, false);
        }
    }

    /**
     * Deletes the temporary files (camera pictures, exports, the last import).
     */
    @Override
    public void clearCache() {
        synchronized (lock) {
            File cacheDir = getCacheDir();
            if (cacheDir != null) {
                // Removes the cache photos folder, which holds import.img and every file from
                // createCacheFile.
                fileManager.deleteFile(cacheDir, true);
            }
        }
    }

    /**
     * @return True if photos were saved or deleted since the ids were last read.
     */
    @Override
    public boolean isBusy() {
        synchronized (lock) {
            return photosChanged;
        }
    }

    /**
     * @return True while an imported image is kept for {@link #getImageData()}.
     */
    @Override
    public boolean isLoaded() {
        synchronized (lock) {
            // getImportFile does not create the folder, so this check leaves the disk untouched.
            return getImportFile().isFile();
        }
    }

    @Override
    public boolean isVisible() {
        // Always false; no state in this class affects it.
        return false;
    }

    /**
     * Saved photos, newest first, then the samples that were not deleted.
     */
    private Set<Integer> listPhotoIds() {
        // LinkedHashSet keeps insertion order, which is the listed order, and drops a repeated id.
        Set<Integer> ids = new LinkedHashSet<>();
        File photosDir = getPhotosDir();
        if (photosDir != null) {
            // list() returns null when the folder cannot be read; then only samples are listed.
            String[] names = photosDir.list();
            List<Integer> savedIds = new ArrayList<>();
            if (names != null) {
                for (String name : names) {
                    // Only names ending in .img count, so id.desc and sample_<index>.desc files
                    // are passed over.
                    if (name.endsWith(IMAGE_EXTENSION)) {
                        try {
                            // 12.img yields 12; a name whose stem is not a number is logged and
                            // skipped.
                            savedIds.add(Integer.parseInt(name.substring(0, name.length() - IMAGE_EXTENSION.length())));
                        } catch (NumberFormatException e) {
                            logger.verbose(TAG, "Unexpected file '" + name + "' in photos.");
                        }
                    }
                }
            }
            // Descending order: with 7, 9 and 8 saved, the list starts 9, 8, 7.
            Collections.sort(savedIds, Collections.<Integer>reverseOrder());
            ids.addAll(savedIds);
        }

        List<SamplePhotos.SamplePhoto> samples = SamplePhotos.getSamples();
        for (int i = 0; i < samples.size(); ++i) {
            // A sample's id depends on its description's orientation, so a sample whose
            // description cannot be loaded is left out; loading it copies the asset description on
            // first listing.
            if (preferenceStore.getInt(SAMPLE_DELETED_KEY + i, 0) == 0) {
                PhotoDescription description = loadSampleDescription(i);
                if (description != null) {
                    ids.add(getSampleId(i, description.isLandscape));
                }
            }
        }
        return ids;
    }

    /**
     * Sample i takes id 2i + 1 in portrait and 2i + 2 in landscape, so saved photos start after them.
     */
    private static int getSampleId(int sampleIndex, boolean isLandscape) {
        // Sample 0 in portrait is 1, sample 2 in landscape is 6.
        return 2 * sampleIndex + (isLandscape ? 2 : 1);
    }

    /**
     * @return The index of the sample that has the id, or -1.
     */
    private static int getSampleIndex(int photoId) {
        // With 3 samples, ids 1 to 6 map to (id - 1) / 2: 5 and 6 both give 2, 7 gives -1. Parity
        // is not checked, so both ids of a sample resolve to it.
        if (photoId <= 0 || photoId > 2 * SamplePhotos.getSamples().size()) {
            return -1;
        }
        return (photoId - 1) / 2;
    }

    /**
     * Next free id after the last one given, with the parity of the orientation.
     */
    private int nextPhotoId(File photosDir, boolean isLandscape) {
        // Starts above both the last saved id and the sample range: with 3 samples and no saved id
        // this gives 7.
        int photoId = Math.max(preferenceStore.getInt(LAST_ID_KEY, 0), 2 * SamplePhotos.getSamples().size()) + 1;
        // Moves up by one when the parity disagrees: 7 stays for portrait, 8 is used for
        // landscape.
        if ((photoId % 2 == 0) != isLandscape) {
            ++photoId;
        }
        // Steps by two to keep the parity while skipping ids whose image file already exists: with
        // 8 taken, landscape gets 10.
        while (new File(photosDir, photoId + IMAGE_EXTENSION).exists()) {
            photoId += 2;
        }
        return photoId;
    }

    /**
     * A sample's description is copied from the assets into the photos folder at first use, where
     * its saved jelly state then goes.
     */
    private PhotoDescription loadSampleDescription(int sampleIndex) {
        // The orientation passed does not matter: getSampleIndex maps both ids of the sample to
        // the same index and file.
        File descriptionFile = getDescriptionFile(getSampleId(sampleIndex, false));
        if (descriptionFile == null) {
            return null;
        }
        if (!descriptionFile.isFile()) {
            String description = resourceProvider.loadText(SamplePhotos.getSamples().get(sampleIndex).descriptionPath);
            // An empty or missing asset text, or a failed copy, gives null, which hides the sample
            // from listPhotoIds and makes getPhoto report status 4.
            if (description == null || description.equals("")
                    || !descriptionStore.saveDescriptionString(description, descriptionFile)) {
                return null;
            }
        }
        // Once the file exists it is read from the photos folder, so a state saved by exportPhoto
        // replaces the asset's text.
        return descriptionStore.loadDescription(descriptionFile);
    }

    /**
     * @return The description file of the photo (one per sample, whatever its orientation), or null.
     */
    private File getDescriptionFile(int photoId) {
        File photosDir = getPhotosDir();
        if (photosDir == null) {
            return null;
        }
        int sampleIndex = getSampleIndex(photoId);
        if (sampleIndex >= 0) {
            return new File(photosDir, "sample_" + sampleIndex + DESCRIPTION_EXTENSION);
        }
        // A saved photo's description is resolved only while its image file exists.
        if (!new File(photosDir, photoId + IMAGE_EXTENSION).isFile()) {
            return null;
        }
        return new File(photosDir, photoId + DESCRIPTION_EXTENSION);
    }

    private File getPhotosDir() {
        // Created on first access; null when the folder neither exists nor can be made, which
        // callers turn into failures.
        return ensureDirectory(new File(context.getFilesDir(), "photos"));
    }

    private File getCacheDir() {
        // Same folder name, but under the cache folder; it holds import.img and the temporary
        // files.
        return ensureDirectory(new File(context.getCacheDir(), "photos"));
    }

    private File getImportFile() {
        // Builds the path without creating the folder, unlike getCacheDir.
        return new File(new File(context.getCacheDir(), "photos"), IMPORT_FILE_NAME);
    }

    private File ensureDirectory(File directory) {
        // An existing folder is returned as it is; mkdirs is tried only when it is missing.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            logger.verbose(TAG, "Unable to create folder '" + directory.getAbsolutePath() + "'.");
            return null;
        }
        return directory;
    }

    private File createCacheFile(String prefix, String suffix) {
        synchronized (lock) {
            File cacheDir = getCacheDir();
            if (cacheDir == null) {
                return null;
            }
            try {
                return File.createTempFile(prefix, suffix, cacheDir);
            } catch (IOException e) {
                logger.verbose(TAG, "Unable to create a temporary file.", e);
                return null;
            }
        }
    }

    private boolean copyToPictures(File source, String extension, String mimeType) {
        // A null or missing source, or unmounted external storage, ends with false before any
        // folder is made.
        if (source == null || !source.isFile() || !deviceInfo.isExternalStorageMounted()) {
            return false;
        }
        // Copies go to a subfolder of the public Pictures folder named after the app_name string.
        File picturesDir = ensureDirectory(new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                resourceProvider.getString(R.string.app_name)));
        if (picturesDir == null) {
            return false;
        }
        // The current time in milliseconds keeps the names of successive exports apart, as in
        // jelly_<millis>.gif.
        File destination = new File(picturesDir, "jelly_" + System.currentTimeMillis() + extension);
        if (!fileManager.copyFile(source, destination)) {
            return false;
        }
        // Hands the new file and its MIME type to the media scanner so that galleries can list it;
        // with no callback, the result does not wait for the scan.
        MediaScannerConnection.scanFile(context, new String[]{destination.getAbsolutePath()}, new String[]{mimeType}, null);
        return true;
    }

    /**
     * Decodes the image within the device's texture size and memory, turned as its EXIF says.
     */
    private RotatedBitmap loadImage(File imageFile) {
        // Bounds come first, so the sampler can size the decode from the full image size without
        // decoding pixels.
        BitmapFactory.Options bounds = readBounds(imageFile);
        if (bounds == null) {
            return null;
        }
        // Which of the two pixel limits applies is decided by MemoryAwareSampler from deviceInfo.
        BitmapFactory.Options options = new MemoryAwareSampler(deviceInfo, MAX_PIXELS_HIGH_MEMORY, MAX_PIXELS_LOW_MEMORY)
                .calculate(bounds.outWidth, bounds.outHeight);
        Bitmap bitmap = decodeFile(imageFile, options);
        if (bitmap == null) {
            return null;
        }

        // Without readable EXIF the image is taken as unturned and unmirrored.
        int rotation = 0;
        boolean mirrored = false;
        ExifInterface exif = fileManager.readExif(imageFile);
        if (exif != null) {
            rotation = exifHelper.getRotationDegrees(exif);
            mirrored = exifHelper.isMirrored(exif);
        }
        // The bitmap keeps its stored orientation; rotation and mirroring go along as values, with
        // the full encoded size even when the bitmap was sampled down.
        return new RotatedBitmap(bitmap, rotation, mirrored, bounds.outWidth, bounds.outHeight);
    }

    private Bitmap decodeAsset(String assetPath) {
        // Assets load with a cancellable that never cancels and the same byte cap as imports; the
        // decode is not sampled.
        byte[] data = resourceProvider.loadBytes(assetPath, notCancellable, MAX_IMAGE_BYTES);
        return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
    }

    private BitmapFactory.Options readBounds(File imageFile) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bounds);
        // A file that is not a decodable image leaves both sizes non-positive, which gives null.
        return (bounds.outWidth > 0 && bounds.outHeight > 0) ? bounds : null;
    }

    private Bitmap decodeFile(File imageFile, BitmapFactory.Options options) {
        try {
            return BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        } catch (OutOfMemoryError e) {
            logger.verbose(TAG, "Not enough memory to decode '" + imageFile.getAbsolutePath() + "'.", e);
            return null;
        }
    }
}
