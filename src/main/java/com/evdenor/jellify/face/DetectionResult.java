package com.evdenor.jellify.face;

import com.evdenor.corelibrary.utils.Preconditions;

/**
 * Holds information about the result of detecting faces in an image.
 */
public class DetectionResult {

    /**
     * Status code of the detection operation.
     */
    public final int status;

    /**
     * Collection of the detected faces.
     */
    public final Face[] faces;

    /**
     * How long it took for the detection operation to complete.
     */
    public final long timeMillis;

    /**
     * Detector tag describing which of the available implementations was used for the detection. Never {@code null}.
     */
    public final String detectorTag;

    /**
     * {@link DetectionResult} of a successive face locator that was used as a fall-back when the primary result of this
     * run of the {@link FaceLocator} was unsuccessful. Can be {@code null}.
     */
    public final DetectionResult fallback;

    /**
     * Creates a new {@code DetectionResult} instance without any faces.
     *
     * @param status Status code describing the detection result.
     * @param timeMillis Detection time in milliseconds.
     * @param detectorTag Detector tag describing which of the available implementations was used for the detection. Cannot be {@code null}.
     */
    public DetectionResult(int status, long timeMillis, String detectorTag) {
        // Results without faces carry an empty array, never null, so callers can iterate faces
        // without a null check.
        this(status, new Face[0], timeMillis, detectorTag);
    }

    /**
     * Creates a new {@code DetectionResult} instance without detection time and any faces.
     *
     * @param status Status code describing the detection result.
     * @param detectorTag Detector tag describing which of the available implementations was used for the detection. Cannot be {@code null}.
     */
    public DetectionResult(int status, String detectorTag) {
        // timeMillis is 0 for results where no timed detection ran.
        this(status, new Face[0], 0, detectorTag);
    }

    /**
     * Creates a new {@code DetectionResult} instance.
     *
     * @param status Status code describing the detection result.
     * @param faces Collection of the detected faces. Cannot be {@code null}.
     * @param timeMillis Detection time in milliseconds.
     * @param detectorTag Detector tag describing which of the available implementations was used for the detection. Cannot be {@code null}.
     */
    public DetectionResult(int status, Face[] faces, long timeMillis, String detectorTag) {
        this(status, faces, timeMillis, detectorTag, null);
    }

    /**
     * Creates a new {@code DetectionResult} instance.
     *
     * @param status Status code describing the detection result.
     * @param faces Collection of the detected faces. Cannot be {@code null}.
     * @param timeMillis Detection time in milliseconds.
     * @param detectorTag Detector tag describing which of the available implementations was used for the detection. Cannot be {@code null}.
     * @param fallback {@link DetectionResult} of a successive face locator that was used as a fall-back when the primary
     *                           result of this run of the {@link FaceLocator} was unsuccessful. Can be {@code null}.
     */
    public DetectionResult(int status, Face[] faces, long timeMillis, String detectorTag, DetectionResult fallback) {
        Preconditions.checkNotNull(faces, "faces");
        Preconditions.checkNotNull(detectorTag, "detectorTag");

        this.status = status;
        // The array is copied, so later changes to the caller's array do not alter this result.
        // The Face objects themselves are shared.
        final Face[] facesCopy = new Face[faces.length];
        System.arraycopy(faces, 0, facesCopy, 0, facesCopy.length);
        this.faces = facesCopy;
        this.timeMillis = timeMillis;
        this.detectorTag = detectorTag;
        this.fallback = fallback;
    }

    /**
     * Creates a new {@code DetectionResult} instance.
     *
     * @param primaryResult The {@link DetectionResult} that is used as the primary result. Cannot be {@code null}.
     * @param fallback {@link DetectionResult} of a successive face locator that was used as a fall-back when the primary
     *                 result of this run of the {@link FaceLocator} was unsuccessful. Can be {@code null}.
     */
    public DetectionResult(DetectionResult primaryResult, DetectionResult fallback) {
        // Every field except fallback is taken from primaryResult, and primaryResult's own
        // fallback is dropped. A null primaryResult throws NullPointerException on field access.
        this(primaryResult.status, primaryResult.faces, primaryResult.timeMillis, primaryResult.detectorTag, fallback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Example: tag "m", status 1 and a fallback with tag "m", status 8 give
        // "face_detection_m_res_1-m_8".
        String result = "face_detection_" + detectorTag + "_res_" + status;
        if (fallback != null) {
            result += "-" + fallback.detectorTag + "_" + fallback.status;
        }
        return result;
    }
}
