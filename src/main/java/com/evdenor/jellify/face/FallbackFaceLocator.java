package com.evdenor.jellify.face;

import android.graphics.Bitmap;

import com.evdenor.corelibrary.utils.Preconditions;

/**
 * {@link FaceLocator} implementation that delegates the face detection first to a primary
 * {@link FaceLocator}, and if needed, to a backup {@link FaceLocator}.
 */
class FallbackFaceLocator implements FaceLocator {

    /**
     * Primary {@link FaceLocator}.
     */
    private final FaceLocator primaryLocator;

    /**
     * Backup {@link FaceLocator}.
     */
    private final FaceLocator backupLocator;

    /**
     * Creates a new {@code FallbackFaceLocator} instance.
     *
     * @param primaryLocator non-null primary {@link FaceLocator}.
     * @param backupLocator non-null backup {@link FaceLocator}.
     */
    FallbackFaceLocator(FaceLocator primaryLocator, FaceLocator backupLocator) {
        Preconditions.checkNotNull(primaryLocator, "primaryFaceDetector");
        Preconditions.checkNotNull(backupLocator, "backupFaceDetector");

        this.primaryLocator = primaryLocator;
        this.backupLocator = backupLocator;
    }

    /**
     * Determines if the use of the backup {@link FaceLocator} is required for a specific {@link DetectionResult}.
     *
     * @param detectionResult the non-null {@link DetectionResult} for which a decision must be made.
     * @return {@code true} if the backup {@link FaceLocator} should be used for images on which detection resulted in
     * given {@code result}, {@code false} otherwise.
     */
    private boolean needsBackup(DetectionResult detectionResult) {
        // Status codes for which the primary detection is retried with the backup locator
        switch (detectionResult.status) {
            // Any other status returns the primary result as it is. This includes 7, which
            // buildResult uses when no candidate survives, so an empty primary result is not
            // retried.
            case 3:
            case 4:
            case 5:
            case 10:
            case 11:
                return true;
            default:
                return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DetectionResult detect(
            Bitmap sourceBitmap,
            int imageOrientation,
            boolean flipHorizontal,
            int[] bitmapRegion
    ) {
        DetectionResult primaryResult =
                primaryLocator.detect(sourceBitmap, imageOrientation, flipHorizontal, bitmapRegion);
        if (needsBackup(primaryResult)) {
            DetectionResult backupResult =
                    backupLocator.detect(sourceBitmap, imageOrientation, flipHorizontal, bitmapRegion);
            // The backup result becomes the main result, and the primary result is attached as its
            // fallback. toString therefore lists the backup's tag first.
            return new DetectionResult(backupResult, primaryResult);
        }
        return primaryResult;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAvailable() {
        // Both locators are always queried, primary first, because the primary is called before
        // the &&. The wrapper is available only when both are.
        boolean primaryAvailable = primaryLocator.isAvailable();
        return backupLocator.isAvailable() && primaryAvailable;
    }
}
