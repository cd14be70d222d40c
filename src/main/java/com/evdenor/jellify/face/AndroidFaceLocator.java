package com.evdenor.jellify.face;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.os.SystemClock;

import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.utils.BitmapTransformer;
import com.evdenor.corelibrary.utils.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link FaceLocator} implementation based on the Android inbuilt {@link android.media.FaceDetector}.
 */
class AndroidFaceLocator extends BaseFaceDetector implements FaceLocator {

    /**
     * Creates a new {@code AndroidFaceLocator} instance which will use the given arguments.
     *
     * @param deviceInfo {@link DeviceInfo} implementation to use.
     */
    AndroidFaceLocator(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    /**
     * Transforms and scales a bitmap and converts the result to {@link Bitmap.Config#RGB_565}.
     *
     * @param sourceBitmap      Source bitmap to scale.
     * @param imageOrientation  Orientation of the image in which the faces should be detected.
     * @param flipHorizontal    true if the sourceBitmap should be horizontally flipped
     * @param finalScale        scale of the final size to which the sourceBitmap should be scaled
     * @param sourceBitmapRegion region of the sourceBitmap to apply the scaling to
     * @return resulting bitmap, or {@code null} if the transformation failed
     */
    private Bitmap applyScaling(
            Bitmap sourceBitmap,
            int imageOrientation,
            boolean flipHorizontal,
            float finalScale,
            int[] sourceBitmapRegion
    ) {

        // Call transformBitmap to create a transformed bitmap:
        Bitmap result = BitmapTransformer.createTransformedBitmap(
                sourceBitmap,
                imageOrientation,
                flipHorizontal,
                finalScale,
                sourceBitmapRegion
        );

        // Success = we will work with the result:
        if (result != null) {
            // android.media.FaceDetector works on RGB_565 bitmaps. The intermediate bitmap is
            // recycled unless it is the caller's source or the same object as the copy.
            Bitmap convertedResult = result.copy(Bitmap.Config.RGB_565, false);
            if (result != sourceBitmap && result != convertedResult) {
                result.recycle();
            }
            result = convertedResult;
        }

        return result;
    }

    /**
     * Detects possible face candidates within an image.
     *
     * @param sourceBitmap non-null source {@link Bitmap} to detect face candidates in.
     * @return array of detected face candidates.
     */
    private FaceRegion[] detectFaceCandidates(Bitmap sourceBitmap) {
        // Up to 20 faces are reported. The output array must be at least as long as this limit.
        FaceDetector faceDetector = new FaceDetector(sourceBitmap.getWidth(), sourceBitmap.getHeight(), 20);
        FaceDetector.Face[] detectedFaces = new FaceDetector.Face[20];
        final int detectedFacesCount = faceDetector.findFaces(sourceBitmap, detectedFaces);
        List<FaceRegion> result = new ArrayList<>();
        PointF midPoint = new PointF();
        for (int i = 0; i < detectedFacesCount; ++i) {
            final FaceDetector.Face face = detectedFaces[i];
            // Faces below 0.4 confidence are skipped. A zero eye distance is also skipped, because
            // the box size is derived from it.
            if (face.confidence() < 0.4f) {
                continue;
            }
            face.getMidPoint(midPoint);
            final float eyesDistance = face.eyesDistance();
            if (eyesDistance <= 0.0f + 1e-6f) {
                continue;
            }
            // Example: eye distance 40 gives width 108, height 140.4 and a nose point 31.2 below
            // the midpoint. Yaw and roll are 0, so no head ellipse is created.
            final float faceWidth = eyesDistance * 2.7f;
            final float faceHeight = faceWidth * 1.3f;
            final PointF topLeft = new PointF(midPoint.x - faceWidth / 2.0f, midPoint.y - faceHeight / 2.0f);
            final FaceRegion faceRegion = new FaceRegion(
                    topLeft,
                    faceWidth,
                    faceHeight,
                    0.0f,
                    0.0f,
                    new PointF(midPoint.x, midPoint.y + faceHeight / 4.5f)
            );
            result.add(faceRegion);
        }
        return result.toArray(new FaceRegion[result.size()]);
    }

    /**
     * Detects faces within an image and measures the detection time.
     *
     * @param transformedImage non-null source {@link Bitmap} to detect faces in.
     * @return {@link DetectionResult} describing the detection result.
     */
    private DetectionResult detectWithTiming(Bitmap transformedImage) {
        // Only candidate detection is timed; scaling and result building are excluded.
        long startTime = SystemClock.uptimeMillis();
        FaceRegion[] faceRegions = detectFaceCandidates(transformedImage);
        long endTime = SystemClock.uptimeMillis();
        long detectionTime = endTime - startTime;
        // The transformed image's size is used, so the faces are relative to the scaled, rotated
        // image.
        return buildResult(
                faceRegions,
                transformedImage.getWidth(),
                transformedImage.getHeight(),
                detectionTime,
                "m"
        );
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
        Preconditions.checkNotNull(sourceBitmap, "source");
        Preconditions.checkNotNull(bitmapRegion, "sourceRegion");
        validateRegion(sourceBitmap, bitmapRegion);

        //Process the bitmap on the specific scale:
        final float maxDetectScale = computeMaxScale(sourceBitmap, bitmapRegion, 1.5f);

        DetectionResult result;
        // -1 from computeMaxScale, meaning too little memory or a too-small region, gives status
        // 8.
        if (maxDetectScale > 0.0f) {
            Bitmap transformedImage = applyScaling(
                    sourceBitmap,
                    imageOrientation,
                    flipHorizontal,
                    maxDetectScale,
                    bitmapRegion
            );

            if (transformedImage != null
                    && transformedImage.getWidth() >= 64
                    && transformedImage.getHeight() >= 64) {
                result = detectWithTiming(transformedImage);
            } else {
                // Status 9 covers a failed transformation or a result that is too small.
                result = new DetectionResult(
                        9,
                        "m"
                );
            }
            // The caller's own bitmap is never recycled here. After any other bitmap is released,
            // a collection is requested.
            if (transformedImage != sourceBitmap) {
                if (transformedImage != null) {
                    transformedImage.recycle();
                }
                System.gc();
            }

        } else {
            result = new DetectionResult(
                    8,
                    "m"
            );
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAvailable() {
        // The platform detector is treated as present on every device.
        return true;
    }
}
