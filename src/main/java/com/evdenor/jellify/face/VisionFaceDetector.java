package com.evdenor.jellify.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.SparseArray;

import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.utils.BitmapTransformer;
import com.evdenor.corelibrary.utils.Preconditions;
import com.evdenor.effects.analytics.Tracker;

import java.util.List;

/**
 * Implementation of {@link BaseFaceDetector} that uses on-device google vision for face detection.
 */
class VisionFaceDetector extends BaseFaceDetector implements FaceLocator {

    /**
     * Object used to lock detector.
     */
    private final Object lock = new Object();

    /**
     * Analytics tracker.
     */
    private final Tracker analyticsTracker;

    /**
     * Application context.
     */
    private final Context applicationContext;

    /**
     * Provider of preferences.
     */
    private final PreferenceStore preferencesProvider;

    /**
     * {@code true} if detector is busy.
     */
    private boolean busy;

    /**
     * Constructor.
     * @param deviceInfo Passed to the base detector.
     * @param analyticsTracker Analytics tracker.
     * @param applicationContext Application context.
     * @param sharedPreferencesProvider Provider of shared preferences.
     * @throws IllegalArgumentException If any of the arguments is {@code null}.
     */
    public VisionFaceDetector(DeviceInfo deviceInfo, Tracker analyticsTracker,
                              Context applicationContext, PreferenceStore sharedPreferencesProvider) {
        // The same Tracker, Context and PreferenceStore are used for the whole life of the
        // detector; none of them is replaced later.
        super(deviceInfo);

        Preconditions.checkNotNull(analyticsTracker, "analyticsTracker");
        Preconditions.checkNotNull(applicationContext, "applicationContext");
        Preconditions.checkNotNull(sharedPreferencesProvider, "sharedPreferencesProvider");

        this.analyticsTracker = analyticsTracker;
        this.applicationContext = applicationContext;
        this.preferencesProvider = sharedPreferencesProvider;
    }

    /**
     * Extracts the position of the landmark of type 6 from the given {@code face}.
     *
     * @param face {@code com.google.android.gms.vision.face.Face} describing the face for which the landmark position
     *             needs to be extracted.
     * @return Position of the landmark, or {@code null} if not found.
     */
    private PointF getLandmarkPosition(com.google.android.gms.vision.face.Face face) {
        // The first landmark of type 6 wins. A null list or no match yields null, and FaceRegion
        // receives that null as it is.
        List<com.google.android.gms.vision.face.Landmark> landmarks = face.getLandmarks();

        if (landmarks == null) {
            // Landmarks list is null.
            return null;
        }

        for (com.google.android.gms.vision.face.Landmark landmark : landmarks) {
            if (landmark.getType() == 6) {
                // Found the wanted landmark.
                return landmark.getPosition();
            }
        }

        // Landmark not found.
        return null;
    }

    /**
     * Checks if the initialization time is within limit.
     * @param initStart Detector initialization start time.
     * @param initEnd Detector initialization end time.
     * @param tagFail If set, a description of the delay is built.
     * @return {@code true} if init delay is within limits.
     */
    private boolean isInitWithinLimit(long initStart, long initEnd, boolean tagFail) {
        long initDelay = initEnd - initStart;

        // The limit is exclusive, so 6000 ms passes and 6001 ms fails. For example, start 1000 and
        // end 7500 give 6500, so this returns false. tagFail never changes the return value.
        if (initDelay > 6000L) {
            return false;
        }

        return true;
    }

    /**
     * Detects faces in the provided {@code Bitmap} using the provided {@code faceDetector}.
     *
     * @param faceDetector {@code com.google.android.gms.vision.face.FaceDetector} to be used when performing the detection.
     * @param bitmap Bitmap source for the detection.
     * @return Array of detected regions if any, an empty array otherwise.
     */
    private FaceRegion[] detectFaces(com.google.android.gms.vision.face.FaceDetector faceDetector, Bitmap bitmap) {
        // valueAt walks the SparseArray in key order and ignores the keys. An empty SparseArray
        // gives a zero-length array.
        SparseArray<com.google.android.gms.vision.face.Face> aFaces =
                faceDetector.detect(new com.google.android.gms.vision.Frame.Builder().setBitmap(bitmap).build());
        FaceRegion[] faces = new FaceRegion[aFaces.size()]; // Array where to put the result.

        for (int i = 0; i < faces.length; i++) {
            com.google.android.gms.vision.face.Face face = aFaces.valueAt(i);
            faces[i] = new FaceRegion(
                    face.getPosition(), face.getWidth(),
                    face.getHeight(), face.getEulerY(),
                    face.getEulerZ(), getLandmarkPosition(face)
            );
        }

        return faces; // Return the detection result.
    }

    /**
     * Performs face detection on the provided {@code source} within the specified {@code sourceRegion}, using
     * on device vision.
     *
     * @param source Bitmap where to perform face detection.
     * @param sourceRotation Rotation of the source bitmap.
     * @param sourceGlMirrored Mirroring flag of the source bitmap.
     * @param sourceRegion Region of the source where to perform detection.
     * @return DetectionResult.
     * @throws IllegalArgumentException If any of the provided argument is invalid/null.
     */
    private DetectionResult runDetection(Bitmap source, int sourceRotation, boolean sourceGlMirrored,
                                         int[] sourceRegion) {
        Preconditions.checkNotNull(source, "source");
        Preconditions.checkNotNull(sourceRegion, "sourceRegion");

        // The region is validated before the initialized check, so bad arguments throw even when
        // detection would be refused.
        validateRegion(source, sourceRegion);

        // Only isAvailable sets this flag, so detect returns 11 until isAvailable has succeeded
        // once on this device.
        if (!isDetectorInitialized()) {
            // Vision was not marked as initialized yet.
            return new DetectionResult(11, "p");
        }

        // The timer covers the status check plus detector creation. uptimeMillis is monotonic, so
        // wall-clock changes don't affect the difference.
        long initStart = SystemClock.uptimeMillis(); // Grab detection time.

        // Make sure the given device supports on device vision for face detection.
        int visionStatus = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(applicationContext);

        // Initialization end.
        long initEnd;

        // Flag indicating if detection resources were initialized.
        boolean initialized;

        if (visionStatus == 0) {
            // Create the on device face detector from google vision.
            com.google.android.gms.vision.face.FaceDetector faceDetector = createDetector();
            try {
                initialized = faceDetector.isOperational();
                initEnd = SystemClock.uptimeMillis(); // End time.

                // Face detection temporary result. Used to hold the result
                // until the detector is closed.
                DetectionResult result;

                // The delay is checked before the initialized flag, so a slow but successful init
                // still reports 6, carrying the delay in ms.
                if (!isInitWithinLimit(initStart, initEnd, false)) {
                    // Excessive initialization delay.
                    result = new DetectionResult(
                            6,
                            initEnd - initStart,
                            "p"
                    );
                } else if (initialized) {
                    // Calculate the max scale to be applied.
                    float maxScale = computeMaxScale(source, sourceRegion, 1.0f);

                    // A scale of zero or less means the region can't be used. Scaled bitmaps under 64
                    // px on either side give 9 instead of a detection.
                    if (maxScale > 0.0f) {
                        // Create the scaled bitmap to be processed.
                        Bitmap scaled = BitmapTransformer.createTransformedBitmap(
                                source, sourceRotation, sourceGlMirrored, maxScale, sourceRegion
                        );

                        // Check if scaling was smooth.
                        if (scaled == null || scaled.getWidth() < 64 ||
                                scaled.getHeight() < 64) {
                            // Unable to scale to a valid region.
                            result = new DetectionResult(9, "p");
                        } else {
                            result = createResult(faceDetector, scaled);
                        }

                        // The transformer may hand back the source itself. The identity check keeps
                        // the caller's bitmap from being recycled.
                        if (scaled != null && scaled != source) {
                            // Recycle the scaled bitmap.
                            scaled.recycle();
                            System.gc();
                        }
                    } else {
                        // Unable to calculate max scale or source is too small.
                        result = new DetectionResult(8, "p");
                    }
                } else {
                    // Vision face detector failed to initialize.
                    result = new DetectionResult(5, "p");
                }

                // Every branch above stores into result instead of returning, and the finally block
                // below releases the detector for each of those outcomes.
                return result;
            } finally {
                faceDetector.release(); // Release resources.
            }
        } else {
            initEnd = SystemClock.uptimeMillis();

            // The delay is checked before the status value, so a slow status check reports 6,
            // without a delay value, even when the status is 2.
            if (!isInitWithinLimit(initStart, initEnd, false)) {
                // Excessive delay.
                return new DetectionResult(6, "p");
            }
            if (visionStatus == 2) {
                // Vision needs update.
                return new DetectionResult(4, "p");
            }

            // Vision not supported.
            return new DetectionResult(3, "p");
        }
    }

    /**
     * Detects faces in the given bitmap, and returns the result, using the provided {@code faceDetector}.
     *
     * @param faceDetector {@code com.google.android.gms.vision.face.FaceDetector} to be used when performing the detection.
     * @param scaled Bitmap scaled according to the calculated maximum scale.
     * @return DetectionResult.
     */
    private DetectionResult createResult(com.google.android.gms.vision.face.FaceDetector faceDetector, Bitmap scaled) {
        // The measured time covers only detectFaces, not init or scaling.
        long detectionStart = SystemClock.uptimeMillis();

        FaceRegion[] faceRegions = detectFaces(faceDetector, scaled); // Detect the face regions.

        long detectionTime = SystemClock.uptimeMillis() - detectionStart;

        // Regions come from the scaled bitmap, so its size is passed along with them.
        if (faceRegions.length == 0) {
            // No faces detected.
            return new DetectionResult(7, detectionTime, "p");
        }

        // Build the result describing the detection.
        return buildResult(faceRegions, scaled.getWidth(), scaled.getHeight(), detectionTime,
                "p");
    }

    /**
     * Tries acquiring the lock. if already busy, returns {@code false}, {@code true} otherwise.
     * @return {@code true} if lock was acquired. {@code false} otherwise.
     */
    private boolean tryAcquire() {
        // This never blocks: a second caller gets false at once instead of waiting. busy is read
        // and written only under lock.
        synchronized (lock) {
            if (busy) {
                // Detector already busy.
                return false;
            }

            busy = true; // Flag detector as busy.
            return true;
        }
    }

    /**
     * Releases the lock.
     * @throws IllegalStateException If the lock is already released.
     */
    private void release() {
        synchronized (lock) {
            // Each release must follow a successful tryAcquire, so calling it twice in a row
            // throws.
            if (!busy) {
                throw new IllegalStateException("Broken etry locks.");
            }
            busy = false;
        }
    }

    /**
     * Returns {@code true} if Google Vision is marked as initialized.
     * @return {@code true} if Google Vision is marked as initialized.
     */
    private boolean isDetectorInitialized() {
        // The flag is stored as an int. A missing key reads 0, and any value other than 1 counts
        // as not initialized.
        return preferencesProvider.getInt(
                        "play_face_detection_initialized", 0
                ) == 1;
    }

    /**
     * Marks Google Vision as initialized.
     */
    private void markInitialized() {
        // Nothing in this class clears the flag, so once written it stays set.
        preferencesProvider.putInt("play_face_detection_initialized", 1);
    }

    /**
     * Returns {@code true} if Google Vision is available and ready.
     * @return {@code true} if Google Vision is available and ready.
     */
    private boolean isVisionAvailable() {
        // A status other than 0 gives false without building a detector. The probe detector has
        // release() called on it right after isOperational().
        boolean initialized = false;
        long initStart = SystemClock.uptimeMillis();

        // Check if vision is available on the device.
        int status = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(applicationContext);

        if (status == 0) {
            com.google.android.gms.vision.face.FaceDetector faceDetector = createDetector();
            initialized = faceDetector.isOperational();
            faceDetector.release();
        }

        long initEnd = SystemClock.uptimeMillis();

        // The return value is ignored, so slow init doesn't make vision unavailable here.
        isInitWithinLimit(initStart, initEnd, true);

        return initialized;
    }

    /**
     * Creates a new Google vision face detector.
     */
    private com.google.android.gms.vision.face.FaceDetector createDetector() {
        // Each call builds a new detector. Both callers call release() on it before leaving the
        // branch that created it.
        return new com.google.android.gms.vision.face.FaceDetector.Builder(applicationContext)
                .setTrackingEnabled(false)
                .setClassificationType(0)
                .setLandmarkType(1)
                .setMode(1)
                .setProminentFaceOnly(false).build();
    }

    @Override
    public DetectionResult detect(Bitmap source, int sourceRotation, boolean sourceGlMirrored,
                                  int[] sourceRegion) {
        // A concurrent call gets 10 immediately; detection never waits for the lock.
        if (!tryAcquire()) {
            // Detector busy.
            return new DetectionResult(10, "p");
        }

        // Run the detection.
        DetectionResult result;
        try {
            result = runDetection(source, sourceRotation, sourceGlMirrored, sourceRegion);
        } finally {
            release(); // Release the lock.
        }

        return result;
    }

    @Override
    public boolean isAvailable() {
        // While busy this reports false, even if vision is actually available.
        if (!tryAcquire()) {
            // Detector busy.
            return false;
        }
        // Whether vision was already marked as initialized.
        boolean initBefore = isDetectorInitialized();
        boolean available = isVisionAvailable(); // availability state of google vision.

        // The flag is read before the probe, so it is written only on the first success. A later
        // failed probe leaves it set.
        if (available && !initBefore) {
            // Vision is available for the first time. Save vision as initialized.
            markInitialized();
        }

        release(); // Release the lock.

        return available; // Return availability state of vision.
    }
}
