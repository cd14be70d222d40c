package com.evdenor.jellify.face;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.evdenor.corelibrary.common.Ellipse;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.utils.FloatMath;
import com.evdenor.corelibrary.utils.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines the base functionality for all specialized {@link FaceLocator} implementations.
 */
class BaseFaceDetector {

    /**
     * {@link DeviceInfo} implementation used for getting information about the current device.
     */
    protected final DeviceInfo deviceInfo;

    /**
     * Creates a new {@code BaseFaceDetector} instance.
     *
     * @param deviceInfo non-null {@link DeviceInfo} implementation to use.
     */
    BaseFaceDetector(DeviceInfo deviceInfo) {
        // Throws when deviceInfo is null. computeMaxScale reads the memory class from it.
        Preconditions.checkNotNull(deviceInfo, "deviceInfoProvider");

        this.deviceInfo = deviceInfo;
    }

    /**
     * Creates an {@link Ellipse} describing the properties of human face for the given detected {@code faceRegion}.
     *
     * @param faceRegion non-null {@link FaceRegion} to create the {@link Ellipse} for.
     * @return newly-created {@link Ellipse} describing human face.
     */
    private Ellipse createFaceEllipse(FaceRegion faceRegion) {
        PointF topLeft = faceRegion.topLeft;
        float faceWidth = faceRegion.width;
        float faceHeight = faceRegion.height;
        float roll = faceRegion.roll;
        float yaw = faceRegion.yaw;
        // The ellipse is centered on the bounding box before the roll-based offset is applied
        // below.
        float centerX = topLeft.x + faceWidth / 2.0f;
        float centerY = topLeft.y + faceHeight / 2.0f;
        // The radii are half the extents returned by calculateInscribedScale along the roll
        // direction and along the direction turned 90 degrees from it.
        float radiusX = FloatMath.calculateInscribedScale(faceWidth, faceHeight, roll) / 2.0f;
        float radiusY = FloatMath.calculateInscribedScale(faceWidth, faceHeight, roll + 90.0f) / 2.0f;
        float rollRad = (float)Math.toRadians(roll);
        float yawRad = (float)Math.toRadians(yaw);
        // This is 0 at roll 0 or 90 and largest at 45. The yaw term ranges from 0.5 at yaw 0 to 1
        // at yaw 90. Example: roll 45 and yaw 0 give 0.5, so radiusX loses one sixth and radiusY
        // one quarter.
        float rollDistortion =
                (float)Math.abs(Math.sin(2.0f * rollRad)) * (0.5f + (float)Math.abs(Math.sin(yawRad) / 2.0));
        radiusX -= radiusX / 3.0f * rollDistortion;
        radiusY -= rollDistortion * (radiusY / 2.0f);
        // After the 20% enlargement, radiusX is kept at least 1.075 times radiusY. For radiusY =
        // 100, radiusX becomes at least 107.5.
        radiusX *= 1.2f;
        radiusY *= 1.2f;
        if (radiusX / radiusY < 1.075f) {
            radiusX = radiusY * 1.075f;
        }
        // The center moves by radiusX / 15 along the roll direction. At roll 0 and radiusX 150,
        // that is 10 pixels toward larger y.
        float offsetRadius = radiusX / 15.0f;
        float xOffset = (float)Math.sin(rollRad) * offsetRadius;
        float yOffset = (float)Math.cos(rollRad) * offsetRadius;
        return new Ellipse(centerX + xOffset, centerY + yOffset, radiusX, radiusY, rollRad);
    }

    /**
     * Creates an {@link Ellipse} describing the properties of human nose for the given detected {@code faceRegion}.
     *
     * @param faceRegion non-null {@link FaceRegion} to create the {@link Ellipse} for.
     * @param faceEllipse {@link Ellipse} describing the properties of human face to align the nose {@link Ellipse} with.
     * @return newly-created {@link Ellipse} describing human nose, or {@code null} if the region has no nose point.
     */
    private Ellipse createNoseEllipse(FaceRegion faceRegion, Ellipse faceEllipse) {
        PointF nosePoint = faceRegion.nosePoint;
        if (nosePoint == null) {
            return null;
        }
        // The nose is one third of the face's a radius, with b = a / 1.075. It is shifted by a
        // third of its width opposite to the face ellipse's offset.
        float noseWidth = faceEllipse.a * 0.333f;
        float noseHeight = noseWidth / 1.075f;
        double rollRad = Math.toRadians(faceRegion.roll);
        float shift = noseWidth / 3.0f;
        float xOffset = (float)-Math.sin(rollRad) * shift;
        float yOffset = (float)-Math.cos(rollRad) * shift;
        return new Ellipse(nosePoint.x + xOffset, nosePoint.y + yOffset, noseWidth, noseHeight, (float)rollRad);
    }

    /**
     * Creates a {@link Ellipse} describing the properties of human head for the given detected {@code faceRegion} and aligned
     * with {@code faceEllipse}.
     *
     * @param faceRegion non-null {@link FaceRegion} to create the {@link Ellipse} for.
     * @param faceEllipse {@link Ellipse} describing the properties of human face to align the head {@link Ellipse} with.
     * @return newly-created {@link Ellipse} describing human head, or {@code null} if the yaw is below 3 degrees.
     */
    private Ellipse createHeadEllipse(FaceRegion faceRegion, Ellipse faceEllipse) {
        double yaw = faceRegion.yaw;
        // |yaw| under 3 gives no head ellipse. When reached through buildResult, yaw is at most
        // 65, so yawFactor stays between about 0.21 and 1.
        if (Math.abs(yaw) < 3.0) {
            return null;
        }

        float yawFactor = (float)Math.sqrt((float)Math.abs(yaw) / 65.0f);
        float minRadiusX = 0.9f * faceEllipse.a;
        float minRadiusY = 0.9f * faceEllipse.b;
        // radiusY moves from 0.9·b toward 0.9·a / 1.075 as yaw grows. At yaw 65, yawFactor is 1
        // and radiusY equals maxRadiusY.
        float maxRadiusY = minRadiusX / 1.075f;
        float radiusX = minRadiusX;
        float radiusY = minRadiusY + (maxRadiusY - minRadiusY) * yawFactor;

        double rollRad = Math.toRadians(faceRegion.roll);
        // The head is moved by 0.2·a against the roll direction. It is then moved sideways by
        // radiusY·yawFactor perpendicular to roll, on the side given by the sign of yaw.
        float mainOffset = 0.2f * faceEllipse.a;
        float xOffset = (float)-Math.sin(rollRad) * mainOffset;
        float yOffset = (float)-Math.cos(rollRad) * mainOffset;

        float subShift = radiusY * yawFactor;
        double subAngle = rollRad + (yaw > 0.0 ? 1 : -1) * Math.PI / 2.0;
        float xSubOffset = (float)-Math.sin(subAngle) * subShift;
        float ySubOffset = (float)-Math.cos(subAngle) * subShift;

        return new Ellipse(faceEllipse.centerX + xOffset + xSubOffset, faceEllipse.centerY + yOffset + ySubOffset, radiusX, radiusY, (float)rollRad);
    }

    /**
     * Creates a {@link Face} whose bounding box contains all three provided {@link Ellipse}s.
     *
     * @param faceEllipse non-null {@link Ellipse} describing the properties of human face.
     * @param noseEllipse {@link Ellipse} describing the properties of human nose. Can be {@code null}.
     * @param headEllipse {@link Ellipse} describing the properties of human head. Can be {@code null}.
     * @return newly-created {@link Face} holding the provided {@link Ellipse}s.
     */
    private Face combineEllipses(Ellipse faceEllipse, Ellipse noseEllipse, Ellipse headEllipse) {
        // The largest radius is used as the half-size of a square, so the box contains the ellipse
        // at any rotation.
        float faceHalfSize = faceEllipse.getMaxRadius();
        float faceLeft = faceEllipse.centerX - faceHalfSize;
        float faceTop = faceEllipse.centerY - faceHalfSize;
        float faceRight = faceEllipse.centerX + faceHalfSize;
        float faceBottom = faceEllipse.centerY + faceHalfSize;
        float left;
        float top;
        float right;
        float bottom;
        if (noseEllipse != null) {
            float noseHalfSize = noseEllipse.getMaxRadius();
            float noseLeft = noseEllipse.centerX - noseHalfSize;
            float noseTop = noseEllipse.centerY - noseHalfSize;
            float noseRight = noseEllipse.centerX + noseHalfSize;
            float noseBottom = noseEllipse.centerY + noseHalfSize;
            left = Math.min(faceLeft, noseLeft);
            top = Math.min(faceTop, noseTop);
            right = Math.max(faceRight, noseRight);
            bottom = Math.max(faceBottom, noseBottom);
        } else {
            left = faceLeft;
            top = faceTop;
            right = faceRight;
            bottom = faceBottom;
        }
        if (headEllipse != null) {
            float headHalfSize = headEllipse.getMaxRadius();
            float headLeft = headEllipse.centerX - headHalfSize;
            float headTop = headEllipse.centerY - headHalfSize;
            float headRight = headEllipse.centerX + headHalfSize;
            float headBottom = headEllipse.centerY + headHalfSize;
            left = Math.min(left, headLeft);
            top = Math.min(top, headTop);
            right = Math.max(right, headRight);
            bottom = Math.max(bottom, headBottom);
        }
        // Face throws if the resulting box has no positive width or height, for example when the
        // face ellipse's max radius is not positive.
        return new Face(left, top, right - left, bottom - top, faceEllipse, noseEllipse, headEllipse);
    }

    /**
     * Determines if the given {@code candidate} is a valid candidate for use with the underlying morphing algorithm.
     *
     * @param candidate non-null {@link FaceRegion} describing the detected candidate.
     * @param imageWidth Image width.
     * @param imageHeight Image height.
     * @return {@code true} if given {@code candidate} is a valid candidate for use with the underlying morphing algorithm,
     * {@code false} otherwise.
     */
    private boolean isValidCandidate(FaceRegion candidate, int imageWidth, int imageHeight) {
        // NaN and infinite yaw are rejected first. Any comparison with NaN is false, so NaN would
        // otherwise pass the 65-degree test.
        if (Float.isNaN(candidate.yaw)) {
            return false;
        }
        if (Float.isInfinite(candidate.yaw)) {
            return false;
        }
        if (Math.abs(candidate.yaw) > 65.0f) {
            return false;
        }
        if (!hasVisibleArea(candidate, imageWidth, imageHeight)) {
            return false;
        }
        return true;
    }

    /**
     * Verifies that more than half of the width and height of given {@code candidate} is visible in the image.
     *
     * @param candidate non-null {@link FaceRegion} to verify.
     * @param imageWidth Image width.
     * @param imageHeight Image height.
     * @return {@code true} if enough of the given {@code candidate} is visible, {@code false} otherwise.
     */
    private boolean hasVisibleArea(FaceRegion candidate, int imageWidth, int imageHeight) {
        PointF bottomRight = new PointF(candidate.topLeft.x + candidate.width, candidate.topLeft.y + candidate.height);
        // The box is clipped to the image at [0, size - 1]. At least 2 pixels and 51% of the width
        // and of the height must remain. A 100-wide candidate with left = -60 keeps 40 and is
        // rejected.
        float topLeftVisX = Math.max(0, candidate.topLeft.x);
        float bottomRightVisX = Math.min(imageWidth - 1, bottomRight.x);
        float topLeftVisY = Math.max(0, candidate.topLeft.y);
        float bottomRightVisY = Math.min(imageHeight - 1, bottomRight.y);
        float widthVisible = bottomRightVisX - topLeftVisX;
        float heightVisible = bottomRightVisY - topLeftVisY;
        if (widthVisible < 2) {
            return false;
        }
        if (heightVisible < 2) {
            return false;
        }
        final float fractionVisible = 0.51f;
        if (widthVisible / candidate.width < fractionVisible) {
            return false;
        }
        if (heightVisible / candidate.height < fractionVisible) {
            return false;
        }
        return true;
    }

    /**
     * Computes the scale by which the image, with given {@code imageWidth} and {@code imageHeight} has to be downscaled
     * for detection.
     *
     * @param imageWidth image width
     * @param imageHeight image height
     * @return scale by which the image has to be downscaled for detection (it will be <= 1).
     */
    protected float computeDownscale(int imageWidth, int imageHeight) {
        // The longer side is capped at 1022. For example, 2044 x 1000 gives 0.5. Equal sides take
        // the height branch, with the same result.
        int maxDetectableDimension = 1022;
        float ratio;
        if (imageWidth > imageHeight) {
            if (imageWidth <= maxDetectableDimension) {
                return 1.0f;
            } else {
                ratio = maxDetectableDimension / (float)imageWidth;
            }
        } else {
            if (imageHeight <= maxDetectableDimension) {
                return 1.0f;
            } else {
                ratio = maxDetectableDimension / (float)imageHeight;
            }
        }
        return ratio;
    }

    /**
     * Calculates the scale for the region of {@code sourceBitmap} so that the scaled result fits into the
     * currently available memory. To be called before {@link com.evdenor.corelibrary.utils.BitmapTransformer#createTransformedBitmap(Bitmap, int, boolean, float, int[])}.
     *
     * @param sourceBitmap non-null {@link Bitmap} for which we need to determine the maximum scale.
     * @param bitmapRegion 4-element int array that describes the source bitmap region in bitmap coordinates:
     *                     [left, right, top, bottom].
     * @param resultingRatio multiplier applied to the memory needed by the scaled region. This has to be >= 1.
     * @return calculated maximum scale, or -1 if the memory is insufficient or the scaled region would be smaller
     * than 64 pixels in either dimension.
     */
    protected float computeMaxScale(Bitmap sourceBitmap, int[] bitmapRegion, float resultingRatio) {
        if (resultingRatio < 1.0f) {
            throw new IllegalArgumentException("multiplier cannot be < 1");
        }

        // Account for image size reduction for detection:
        int workingImageWidth = bitmapRegion[1] - bitmapRegion[0];
        int workingImageHeight = bitmapRegion[3] - bitmapRegion[2];
        // The region is [left, right, top, bottom], so width is right - left and height is bottom
        // - top.
        float maxScaleReduction = computeDownscale(workingImageWidth, workingImageHeight);

        // Calculate the current memory allocated by the bitmap, in bytes:
        long currentlyAllocatedMemory = sourceBitmap.getWidth() * sourceBitmap.getHeight() * 4L;
        // The source is counted at 4 bytes per pixel. A zero-sized bitmap throws.
        if (currentlyAllocatedMemory < 1) {
            throw new IllegalArgumentException("sourceBitmap cannot be empty");
        }

        // Calculate the memory allocated by the bitmap of the region, in bytes, after detection scaling:
        long maxAllocatedMemory = (long)(workingImageWidth * maxScaleReduction) * (long)(workingImageHeight * maxScaleReduction) * 4L;
        if (maxAllocatedMemory < 1) {
            throw new IllegalArgumentException("bitmap after ratio and region application cannot be empty");
        }

        // Find the maximal amount of memory (in bytes) we might be able to allocate:
        long maxAllocableMemory = deviceInfo.getMemoryClassMb() * 1024L * 1024L - currentlyAllocatedMemory;

        // Keep a buffer of 5 MB:
        long bufferMem = 5 * 1024L * 1024L;

        // Example: a 64 MB memory class minus an 8 MB source leaves 56 MB. With the 5 MB buffer
        // kept free, 51 MB may be used. If nothing is left after the buffer, the result is -1.
        if (maxAllocableMemory - bufferMem <= 0L) {
            return -1.0f;
        }

        // Calculate the maximum amount of memory that we will allow:
        long maxAllocatableMemWithBuffer = maxAllocableMemory - bufferMem;

        // Scale factor by which the region fits into the allowed memory:
        double maxAllocableMemRatio = Math.sqrt(maxAllocatableMemWithBuffer / Math.ceil(maxAllocatedMemory * resultingRatio));

        // Reduce the scale only if the region does not fit:
        if (maxAllocableMemRatio <= 1.0) {
            // Memory grows with the square of the linear scale, hence the square root. If the
            // region needs 102 MB after the multiplier and 51 MB is allowed, the scale shrinks by
            // about 0.707. A ratio above 1 never raises the scale past computeDownscale.
            maxScaleReduction = (float)(maxAllocableMemRatio * maxScaleReduction);
        }
        // A scaled region under 64 pixels on either side gives -1, just as a lack of memory does.
        if ((int)(workingImageWidth * maxScaleReduction) < 64 || (int)(workingImageHeight * maxScaleReduction) < 64) {
            return -1.0f;
        }
        return maxScaleReduction;
    }

    /**
     * Converts the provided {@code candidate} region to a {@link Face} instance, that defines all the regions for morphing.
     *
     * @param candidate non-null {@link FaceRegion} to convert to a {@link Face}.
     * @param imageWidth Image width.
     * @param imageHeight Image height.
     * @return {@link Face} instance relative to the image size that defines all regions to morph.
     */
    protected Face toFace(FaceRegion candidate, int imageWidth, int imageHeight) {
        // The face ellipse must come first because the nose and head ellipses are derived from it.
        // The combined Face is then normalized to the image size.
        Ellipse faceEllipse = createFaceEllipse(candidate);
        Ellipse noseEllipse = createNoseEllipse(candidate, faceEllipse);
        Ellipse headEllipse = createHeadEllipse(candidate, faceEllipse);
        Face absoluteFace = combineEllipses(faceEllipse, noseEllipse, headEllipse);
        return new Face(absoluteFace, imageWidth, imageHeight);
    }

    /**
     * Converts the provided list of {@code candidates} to a {@link DetectionResult} instance. The post-detection tests are performed
     * to ensure that the detected candidate can be used for morphing.
     *
     * @param candidates non-null array of detected candidates.
     * @param imageWidth Image width.
     * @param imageHeight Image height.
     * @param timeMillis Detection time in milliseconds.
     * @param detectorTag Detector tag describing which of the available implementations was used for the detection. Cannot be {@code null}.
     * @return New {@link DetectionResult} instance.
     */
    protected DetectionResult buildResult(FaceRegion[] candidates, int imageWidth, int imageHeight, long timeMillis, String detectorTag) {
        List<Face> detectedFaces = new ArrayList<>();
        for (FaceRegion candidate : candidates) {
            if (isValidCandidate(candidate, imageWidth, imageHeight)) {
                Face face = toFace(candidate, imageWidth, imageHeight);
                detectedFaces.add(face);
            }
        }
        // Invalid candidates are dropped silently. If none remain, the status is 7 with an empty
        // faces array; otherwise it is 1.
        if (detectedFaces.size() == 0) {
            return new DetectionResult(7, timeMillis, detectorTag);
        }
        Face[] detectedFacesArr = detectedFaces.toArray(new Face[detectedFaces.size()]);
        return new DetectionResult(1, detectedFacesArr, timeMillis, detectorTag);
    }

    /**
     * Validates that {@code bitmapRegion} contains valid values.
     *
     * @param sourceBitmap non-null {@link Bitmap} with which the {@link FaceLocator} was called.
     * @param bitmapRegion non-null {@code bitmapRegion} to validate.
     */
    protected void validateRegion(Bitmap sourceBitmap, int[] bitmapRegion) {
        // Every edge must be a pixel index inside the bitmap. The later checks require right >
        // left and bottom > top.
        if (bitmapRegion.length < 4) {
            throw new IllegalArgumentException("bitmapRegion needs at least 4 elements");
        }
        int bitmapWidth = sourceBitmap.getWidth();
        int bitmapHeight = sourceBitmap.getHeight();
        if (bitmapRegion[0] < 0 || bitmapRegion[0] >= bitmapWidth) {
            throw new IllegalArgumentException("bitmapRegion left illegal");
        }
        if (bitmapRegion[1] < 0 || bitmapRegion[1] >= bitmapWidth) {
            throw new IllegalArgumentException("bitmapRegion right illegal");
        }
        if (bitmapRegion[2] < 0 || bitmapRegion[2] >= bitmapHeight) {
            throw new IllegalArgumentException("bitmapRegion top illegal");
        }
        if (bitmapRegion[3] < 0 || bitmapRegion[3] >= bitmapHeight) {
            throw new IllegalArgumentException("bitmapRegion bottom illegal");
        }
        if (bitmapRegion[1] - bitmapRegion[0] < 1) {
            throw new IllegalArgumentException("bitmapRegion width illegal");
        }
        if (bitmapRegion[3] - bitmapRegion[2] < 1) {
            throw new IllegalArgumentException("bitmapRegion height illegal");
        }
    }
}
