package com.evdenor.corelibrary.utils;

import com.evdenor.corelibrary.common.ViewportConfig;
import com.evdenor.corelibrary.scene.render.Texture;

/**
 * Matrix operations for preview transformations.
 * <p>
 * Support multiple image rotations, mirroring, aspect ratio fitting
 * and user defined crops.
 * <p>
 * The matrix holds the origin in row 0, the first axis in row 1 and
 * the second axis in row 2.
 */
public class PreviewTransform {

    /**
     * Compute the preview image transformation.
     * <p>
     * Fit the matrix to the image texture for the requested rotation and
     * mirroring, then apply the user crops.
     * <p>
     * The crop factors are normalized fractions of the image dimensions.
     * A crop around the center keeping 90% of each dimension would be
     * (0.05, 0.95, 0.05, 0.95). The order of the arguments is Left, Right,
     * Upper, Lower.
     *
     * @param matrix The matrix to store result in.
     * @param imageTexture Information about image textures.
     * @param viewportConfig Preview viewport configuration.
     * @param cropFactorL Normalised image crop factor for the left side of the image.
     * @param cropFactorR Normalised image crop factor for the right side of the image.
     * @param cropFactorU Normalised image crop factor for the upper side of the image.
     * @param cropFactorD Normalised image crop factor for the lower side of the image.
     */
    public static void computeTransform(
        final float[][] matrix,
        final Texture imageTexture,
        final ViewportConfig viewportConfig,
        final float cropFactorL,
        final float cropFactorR,
        final float cropFactorU,
        final float cropFactorD) {
        // Only the four right angles are accepted; any other value throws before the matrix is
        // touched. The flipped flag chooses between two fits per rotation. Each crop must run
        // after its fit because it reads the fitted origin and axes.
        switch (viewportConfig.rotation) {
            case 0:
                applyRotation0(
                    matrix, imageTexture, cropFactorL, cropFactorR, cropFactorU, cropFactorD, viewportConfig);
                break;
            case 90:
                applyRotation90(
                    matrix, imageTexture, cropFactorL, cropFactorR, cropFactorU, cropFactorD, viewportConfig);
                break;
            case 180:
                applyRotation180(
                    matrix, imageTexture, cropFactorL, cropFactorR, cropFactorU, cropFactorD, viewportConfig);
                break;
            case 270:
                applyRotation270(
                    matrix, imageTexture, cropFactorL, cropFactorR, cropFactorU, cropFactorD, viewportConfig);
                break;
            default:
                throw new IllegalStateException("Invalid preview image rotation.");
        }
    }

    /**
     * Compute the preview image transformation for a given texture with a given aspect ratio.
     * <p>
     * The displayed region of the texture is cropped around its center so that it matches
     * the given aspect ratio.
     *
     * @param matrix The matrix to store result in.
     * @param imageTexture Information about image textures.
     * @param viewportConfig Preview viewport configuration.
     * @param aspectRatio Target aspect ratio.
     * @param scaleFactorBuff Reusable buffer to store intermediate scale factor data.
     */
    public static void computeTransformForAspect(
        final float[][] matrix,
        final Texture imageTexture,
        final ViewportConfig viewportConfig,
        final float aspectRatio,
        final float[] scaleFactorBuff) {
        // An unsupported rotation throws here, through computeRotatedSize, before the switch below
        // is reached. scaleFactor is scaleFactorBuff itself, which needs at least two elements.
        final float[] scaleFactor =
            computeAspectScale(imageTexture, viewportConfig, aspectRatio, scaleFactorBuff);
        switch (viewportConfig.rotation) {
            case 0:
                applyRotation0Fit(
                    matrix, imageTexture, scaleFactor[0], scaleFactor[1], viewportConfig);
                break;
            case 90:
                applyRotation90Fit(
                    matrix, imageTexture, scaleFactor[0], scaleFactor[1], viewportConfig);
                break;
            case 180:
                applyRotation180Fit(
                    matrix, imageTexture, scaleFactor[0], scaleFactor[1], viewportConfig);
                break;
            case 270:
                applyRotation270Fit(
                    matrix, imageTexture, scaleFactor[0], scaleFactor[1], viewportConfig);
                break;
            default:
                throw new IllegalStateException("Invalid preview image rotation.");
        }
    }

    /**
     * Compute aspect scale for a given texture and target aspect ratio.
     *
     * @param imageTexture Information about image textures.
     * @param viewportConfig Preview viewport configuration.
     * @param aspectRatio Target aspect ratio.
     * @param buffer Buffer to store result into.
     * @return Computed scale factor.
     */
    private static float[] computeAspectScale(
        final Texture imageTexture,
        final ViewportConfig viewportConfig,
        final float aspectRatio,
        final float[] buffer) {
        final float[] rotatedSize = computeRotatedSize(imageTexture, viewportConfig, buffer);
        // Both sizes are copied to locals because the same buffer is overwritten with the scale
        // factors below. Reading rotatedSize after that would return the factors instead.
        final float rotatedWidth = rotatedSize[0];
        final float rotatedHeight = rotatedSize[1];
        // A zero height gives an infinite or NaN ratio.
        final float textureAspectRatio = rotatedWidth / rotatedHeight;
        // For a positive target ratio both results lie in (0, 1]: one dimension is kept whole and
        // the other shrinks. For a 1920 x 1080 texture rotated 90 degrees, the rotated size is
        // 1080 x 1920 (ratio 0.5625). A target of 1.0 gives (1, 0.5625), and a target of 0.5 gives
        // about (0.889, 1).
        if (aspectRatio > textureAspectRatio) {
            // Aspect ratio is larger: crop top and bottom.
            buffer[0] = 1.0f;
            // This equals textureAspectRatio / aspectRatio, the fraction of the height that is
            // kept.
            buffer[1] = (rotatedWidth / aspectRatio) / rotatedHeight;
        } else {
            // Aspect ratio is smaller: crop left and right.
            buffer[0] = (rotatedHeight * aspectRatio) / rotatedWidth;
            buffer[1] = 1.0f;
        }
        // The caller's buffer is returned, so a later call with the same buffer overwrites these
        // factors.
        return buffer;
    }

    /**
     * Compute the texture dimensions according to the image orientation.
     * <p>
     * 90 degree rotation and 270 degree rotation will swap the height
     * and the width with respect to the original image texture.
     *
     * @param imageTexture Original image texture info.
     * @param viewportConfig Current viewport configuration.
     * @param buff Buffer to store results in.
     * @return Target buffer containing result.
     */
    private static float[] computeRotatedSize(
        final Texture imageTexture,
        final ViewportConfig viewportConfig,
        final float[] buff) {
        switch (viewportConfig.rotation) {
            case 0:
            case 180:
                buff[0] = imageTexture.getWidth();
                buff[1] = imageTexture.getHeight();
                break;
            case 90:
            case 270:
                buff[0] = imageTexture.getHeight();
                buff[1] = imageTexture.getWidth();
                break;
            default:
                throw new IllegalStateException("Invalid preview image rotation.");
        }
        return buff;
    }


    /**
     * Apply rotation 0 transformation with crops.
     *
     * @param matrix Matrix to apply rotation 0 on.
     * @param imageTexture Image texture info.
     * @param cropFactorL Normalised left crop factor.
     * @param cropFactorR Normalised right crop factor.
     * @param cropFactorU Normalised upper crop factor.
     * @param cropFactorD Normalised lower crop factor.
     * @param viewportConfig Viewport configuration.
     */
    private static void applyRotation0(
        final float[][] matrix,
        final Texture imageTexture,
        final float cropFactorL,
        final float cropFactorR,
        final float cropFactorU,
        final float cropFactorD,
        final ViewportConfig viewportConfig) {
        // The flipped case uses the fit whose first axis runs right to left, which mirrors the
        // preview horizontally.
        if (!viewportConfig.flipped) {
            // Resize to fit texture.
            fitToRect(matrix, imageTexture);

            // Perform crop.
            final float originX = matrix[0][0];
            final float originY = matrix[0][1];
            final float axisXCenteredW = matrix[1][0];
            final float axisYCenteredH = matrix[2][1];

            // In every branch of these crop methods, L and R act as positions measured from the
            // texture's left edge, and U and D from its top edge. The branches differ only in
            // which end of the fitted axis each factor lands on. Here both axes run forward, so
            // with W = 100, L = 0.05 and R = 0.95 the origin moves in by 5 and the width becomes
            // 90.
            matrix[0][0] = originX + cropFactorL * axisXCenteredW;
            matrix[0][1] = originY + cropFactorU * axisYCenteredH;
            // This subtracts the already updated origin, so the new extent is (R - L) * W. The
            // origin line must stay first. R below L reverses the axis, and equal values give zero
            // width.
            matrix[1][0] =
                originX + cropFactorR * axisXCenteredW - matrix[0][0];
            matrix[2][1] =
                originY + cropFactorD * axisYCenteredH - matrix[0][1];
        } else {
            // Resize to fit texture.
            fitToRectRotated90(matrix, imageTexture);

            // Perform crop.
            final float originX = matrix[0][0];
            final float originY = matrix[0][1];
            final float axisXCenteredW = matrix[1][0];
            final float axisYCenteredH = matrix[2][1];

            // The fitted x axis runs right to left, so a position p from the left edge sits at 1 -
            // p along it, and R, not L, sets the origin. For a texture spanning 0 to 100, R = 0.95
            // puts the origin at 95 and L = 0.05 ends the axis at 5.
            matrix[0][0] = originX + (1.0f - cropFactorR) * axisXCenteredW;
            matrix[0][1] = originY + cropFactorU * axisYCenteredH;
            matrix[1][0] =
                originX + (1.0f - cropFactorL) * axisXCenteredW - matrix[0][0];
            matrix[2][1] =
                originY + cropFactorD * axisYCenteredH - matrix[0][1];
        }
    }

    /**
     * Apply rotation 90 degree transformation with crops.
     *
     * @param matrix Matrix to apply rotation 90 on.
     * @param imageTexture Image texture info.
     * @param cropFactorL Normalised left crop factor.
     * @param cropFactorR Normalised right crop factor.
     * @param cropFactorU Normalised upper crop factor.
     * @param cropFactorD Normalised lower crop factor.
     * @param viewportConfig Viewport configuration.
     */
    private static void applyRotation90(
        final float[][] matrix,
        final Texture imageTexture,
        final float cropFactorL,
        final float cropFactorR,
        final float cropFactorU,
        final float cropFactorD,
        final ViewportConfig viewportConfig) {
        if (!viewportConfig.flipped) {
            // Resize to fit texture.
            fitToRectRotated180(matrix, imageTexture);

            // Perform crop.
            final float originX = matrix[0][0];
            final float originY = matrix[0][1];
            // In the 90 and 270 degree fits, the horizontal extent is the second axis (row 2) and
            // the vertical extent is the first axis (row 1), so the crop writes matrix[2][0] and
            // matrix[1][1] instead.
            final float axisXCenteredW = matrix[2][0];
            final float axisYCenteredH = matrix[1][1];

            matrix[0][0] = originX + cropFactorL * axisXCenteredW;
            // This fit's vertical axis runs bottom to top, so D picks the origin through 1 - D and
            // U sets the far end.
            matrix[0][1] = originY + (1.0f - cropFactorD) * axisYCenteredH;
            matrix[1][1] =
                originY + (1.0f - cropFactorU) * axisYCenteredH - matrix[0][1];
            matrix[2][0] =
                originX + cropFactorR * axisXCenteredW - matrix[0][0];
        } else {
            // Resize to fit texture.
            fitToRectRotated270(matrix, imageTexture);

            // Perform crop.
            final float originX = matrix[0][0];
            final float originY = matrix[0][1];
            final float axisXCenteredW = matrix[2][0];
            final float axisYCenteredH = matrix[1][1];

            // Both axes of this fit run backwards, so every factor is taken as 1 - p and the
            // origin comes from R and D.
            matrix[0][0] = originX + (1.0f - cropFactorR) * axisXCenteredW;
            matrix[0][1] = originY + (1.0f - cropFactorD) * axisYCenteredH;
            matrix[1][1] =
                originY + (1.0f - cropFactorU) * axisYCenteredH - matrix[0][1];
            matrix[2][0] =
                originX + (1.0f - cropFactorL) * axisXCenteredW - matrix[0][0];
        }
    }

    /**
     * Apply rotation 180 degree transformation with crops.
     *
     * @param matrix Matrix to apply rotation 180 on.
     * @param imageTexture Image texture info.
     * @param cropFactorL Normalised left crop factor.
     * @param cropFactorR Normalised right crop factor.
     * @param cropFactorU Normalised upper crop factor.
     * @param cropFactorD Normalised lower crop factor.
     * @param viewportConfig Viewport configuration.
     */
    private static void applyRotation180(
        final float[][] matrix,
        final Texture imageTexture,
        final float cropFactorL,
        final float cropFactorR,
        final float cropFactorU,
        final float cropFactorD,
        final ViewportConfig viewportConfig) {
        if (!viewportConfig.flipped) {
            // Resize to fit texture.
            fitToRectFlipped(matrix, imageTexture);

            // Perform crop.
            final float originX = matrix[0][0];
            final float originY = matrix[0][1];
            final float axisXCenteredW = matrix[1][0];
            final float axisYCenteredH = matrix[2][1];

            // Both axes run backwards from (right, bottom), so R and D set the origin through
            // their complements.
            matrix[0][0] = originX + (1.0f - cropFactorR) * axisXCenteredW;
            matrix[0][1] = originY + (1.0f - cropFactorD) * axisYCenteredH;
            matrix[1][0] =
                originX + (1.0f - cropFactorL) * axisXCenteredW - matrix[0][0];
            matrix[2][1] =
                originY + (1.0f - cropFactorU) * axisYCenteredH - matrix[0][1];
        } else {
            // Resize to fit texture.
            fitToRectFlippedAlt(matrix, imageTexture);

            // Perform crop.
            final float originX = matrix[0][0];
            final float originY = matrix[0][1];
            final float axisXCenteredW = matrix[1][0];
            final float axisYCenteredH = matrix[2][1];

            // Only the vertical axis runs backwards here: x takes L and R directly, while y takes
            // D and U through their complements.
            matrix[0][0] = originX + cropFactorL * axisXCenteredW;
            matrix[0][1] = originY + (1.0f - cropFactorD) * axisYCenteredH;
            matrix[1][0] =
                originX + cropFactorR * axisXCenteredW - matrix[0][0];
            matrix[2][1] =
                originY + (1.0f - cropFactorU) * axisYCenteredH - matrix[0][1];
        }
    }

    /**
     * Apply rotation 270 degree transformation with crops.
     *
     * @param matrix Matrix to apply rotation 270 on.
     * @param imageTexture Image texture info.
     * @param cropFactorL Normalised left crop factor.
     * @param cropFactorR Normalised right crop factor.
     * @param cropFactorU Normalised upper crop factor.
     * @param cropFactorD Normalised lower crop factor.
     * @param viewportConfig Viewport configuration.
     */
    private static void applyRotation270(
        final float[][] matrix,
        final Texture imageTexture,
        final float cropFactorL,
        final float cropFactorR,
        final float cropFactorU,
        final float cropFactorD,
        final ViewportConfig viewportConfig) {
        if (!viewportConfig.flipped) {
            // Resize to fit texture.
            fitToRectMirrored(matrix, imageTexture);

            // Perform crop.
            final float originX = matrix[0][0];
            final float originY = matrix[0][1];
            final float axisXCenteredW = matrix[2][0];
            final float axisYCenteredH = matrix[1][1];

            // Here x runs right to left and y runs top to bottom, so only the horizontal factors
            // are complemented.
            matrix[0][0] = originX + (1.0f - cropFactorR) * axisXCenteredW;
            matrix[0][1] = originY + cropFactorU * axisYCenteredH;
            matrix[1][1] =
                originY + cropFactorD * axisYCenteredH - matrix[0][1];
            matrix[2][0] =
                originX + (1.0f - cropFactorL) * axisXCenteredW - matrix[0][0];
        } else {
            // Resize to fit texture.
            fitToRectMirroredAlt(matrix, imageTexture);

            // Perform crop.
            final float originX = matrix[0][0];
            final float originY = matrix[0][1];
            final float axisXCenteredW = matrix[2][0];
            final float axisYCenteredH = matrix[1][1];

            // Both axes run forward from (left, top), so the factors apply directly, as in the
            // unflipped 0 degree case.
            matrix[0][0] = originX + cropFactorL * axisXCenteredW;
            matrix[0][1] = originY + cropFactorU * axisYCenteredH;
            matrix[1][1] =
                originY + cropFactorD * axisYCenteredH - matrix[0][1];
            matrix[2][0] =
                originX + cropFactorR * axisXCenteredW - matrix[0][0];
        }
    }

    // -----------------
    // Resize to fit.
    // -----------------

    /**
     * Apply rotation 0 transformation to fit given texture.
     * <p>
     * The matrix is fitted to the texture and then scaled
     * about its center by the given factors.
     *
     * @param matrix Matrix to apply rotation 0 on.
     * @param imageTexture Image texture info.
     * @param scaleFactorWidth Width scale factor.
     * @param scaleFactorHeight Height scale factor.
     * @param viewportConfig Viewport configuration.
     */
    private static void applyRotation0Fit(
        final float[][] matrix,
        final Texture imageTexture,
        final float scaleFactorWidth,
        final float scaleFactorHeight,
        final ViewportConfig viewportConfig) {
        if (!viewportConfig.flipped) {
            // Resize to fit texture.
            fitToRect(matrix, imageTexture);
        } else {
            // Resize to fit texture.
            fitToRectRotated90(matrix, imageTexture);
        }

        // Scale about the center.
        scaleWidthCentered(matrix, scaleFactorWidth);
        // The width factor scales the first axis's x component and the height factor the second
        // axis's y, because at 0 and 180 degrees the rotated width is the texture width.
        scaleBottomCentered(matrix, scaleFactorHeight);
    }

    /**
     * Apply rotation 90 degree transformation to fit given texture.
     * <p>
     * The matrix is fitted to the texture and then scaled
     * about its center by the given factors.
     *
     * @param matrix Matrix to apply rotation 90 on.
     * @param imageTexture Image texture info.
     * @param scaleFactorWidth Width scale factor.
     * @param scaleFactorHeight Height scale factor.
     * @param viewportConfig Viewport configuration.
     */
    private static void applyRotation90Fit(
        final float[][] matrix,
        final Texture imageTexture,
        final float scaleFactorWidth,
        final float scaleFactorHeight,
        final ViewportConfig viewportConfig) {
        // In these fits the first axis is vertical and carries the texture height, which is the
        // rotated width. So the width factor goes to the first axis's y component and the height
        // factor to the second axis's x component.
        if (!viewportConfig.flipped) {
            // Resize to fit texture.
            fitToRectRotated180(matrix, imageTexture);
        } else {
            // Resize to fit texture.
            fitToRectRotated270(matrix, imageTexture);
        }

        // Scale about the center.
        scaleHeightCentered(matrix, scaleFactorWidth);
        scaleLeftCentered(matrix, scaleFactorHeight);
    }

    /**
     * Apply rotation 180 degree transformation to fit given texture.
     * <p>
     * The matrix is fitted to the texture and then scaled
     * about its center by the given factors.
     *
     * @param matrix Matrix to apply rotation 180 on.
     * @param imageTexture Image texture info.
     * @param scaleFactorWidth Width scale factor.
     * @param scaleFactorHeight Height scale factor.
     * @param viewportConfig Viewport configuration.
     */
    private static void applyRotation180Fit(
        final float[][] matrix,
        final Texture imageTexture,
        final float scaleFactorWidth,
        final float scaleFactorHeight,
        final ViewportConfig viewportConfig) {
        if (!viewportConfig.flipped) {
            // Resize to fit texture.
            fitToRectFlipped(matrix, imageTexture);
        } else {
            // Resize to fit texture.
            fitToRectFlippedAlt(matrix, imageTexture);
        }

        // Scale about the center.
        scaleWidthCentered(matrix, scaleFactorWidth);
        scaleBottomCentered(matrix, scaleFactorHeight);
    }

    /**
     * Apply rotation 270 degree transformation to fit given texture.
     * <p>
     * The matrix is fitted to the texture and then scaled
     * about its center by the given factors.
     *
     * @param matrix Matrix to apply rotation 270 on.
     * @param imageTexture Image texture info.
     * @param scaleFactorWidth Width scale factor.
     * @param scaleFactorHeight Height scale factor.
     * @param viewportConfig Viewport configuration.
     */
    private static void applyRotation270Fit(
        final float[][] matrix,
        final Texture imageTexture,
        final float scaleFactorWidth,
        final float scaleFactorHeight,
        final ViewportConfig viewportConfig) {
        // This uses the same factor-to-axis mapping as the 90 degree case.
        if (!viewportConfig.flipped) {
            // Resize to fit texture.
            fitToRectMirrored(matrix, imageTexture);
        } else {
            // Resize to fit texture.
            fitToRectMirroredAlt(matrix, imageTexture);
        }

        // Scale about the center.
        scaleHeightCentered(matrix, scaleFactorWidth);
        scaleLeftCentered(matrix, scaleFactorHeight);
    }

    // -----------------
    // Fit Functions
    // -----------------

    /**
     * Fit the matrix to the texture with the origin at (left, top), the first axis
     * running from left to right and the second axis from top to bottom.
     *
     * @param matrix The matrix to modify.
     * @param imageTexture The texture to display without cropping.
     */
    private static void fitToRect(final float[][] matrix, final Texture imageTexture) {
        // Every fit writes all six entries, so nothing from a previous use of the matrix carries
        // into the crop or scale steps.
        matrix[0][0] = imageTexture.getLeft();  // Origin X.
        matrix[0][1] = imageTexture.getTop();  // Origin Y.
        matrix[1][0] = imageTexture.getRight() - imageTexture.getLeft();  // Axis X dimension W.
        matrix[1][1] = 0.0f;
        matrix[2][0] = 0.0f;
        matrix[2][1] = imageTexture.getBottom() - imageTexture.getTop();  // Axis Y dimension H.
    }

    /**
     * Fit the matrix to the texture with the origin at (right, bottom), the first axis
     * running from right to left and the second axis from bottom to top.
     *
     * @param matrix The matrix to modify.
     * @param imageTexture The texture to display without cropping.
     */
    private static void fitToRectFlipped(final float[][] matrix, final Texture imageTexture) {
        matrix[0][0] = imageTexture.getRight();  // Origin X.
        matrix[0][1] = imageTexture.getBottom();  // Origin Y.
        matrix[1][0] = imageTexture.getLeft() - imageTexture.getRight();  // Axis X dimension W.
        // These are differences of one edge with itself, so they are zero for finite coordinates
        // and keep both axes aligned to the texture edges.
        matrix[1][1] = imageTexture.getBottom() - imageTexture.getBottom();
        matrix[2][0] = imageTexture.getRight() - imageTexture.getRight();
        matrix[2][1] = imageTexture.getTop() - imageTexture.getBottom();  // Axis Y dimension H.
    }

    /**
     * Fit the matrix to the texture with the origin at (left, bottom), the first axis
     * running from left to right and the second axis from bottom to top.
     *
     * @param matrix The matrix to modify.
     * @param imageTexture The texture to display without cropping.
     */
    private static void fitToRectFlippedAlt(final float[][] matrix, final Texture imageTexture) {
        matrix[0][0] = imageTexture.getLeft();  // Origin X.
        matrix[0][1] = imageTexture.getBottom();  // Origin Y.
        matrix[1][0] = imageTexture.getRight() - imageTexture.getLeft();  // Axis X dimension W.
        matrix[1][1] = imageTexture.getBottom() - imageTexture.getBottom();
        matrix[2][0] = imageTexture.getLeft() - imageTexture.getLeft();
        matrix[2][1] = imageTexture.getTop() - imageTexture.getBottom();  // Axis Y dimension H.
    }

    /**
     * Fit the matrix to the texture with the origin at (right, top), the first axis
     * running from right to left and the second axis from top to bottom.
     *
     * @param matrix The matrix to modify.
     * @param imageTexture The texture to display without cropping.
     */
    private static void fitToRectRotated90(final float[][] matrix, final Texture imageTexture) {
        matrix[0][0] = imageTexture.getRight();  // Origin X.
        matrix[0][1] = imageTexture.getTop();  // Origin Y.
        matrix[1][0] = imageTexture.getLeft() - imageTexture.getRight();  // Axis X dimension W.
        matrix[1][1] = 0.0f;
        matrix[2][0] = 0.0f;
        matrix[2][1] = imageTexture.getBottom() - imageTexture.getTop();  // Axis Y dimension H.
    }

    /**
     * Fit the matrix to the texture with the origin at (left, bottom), the first axis
     * running from bottom to top and the second axis from left to right.
     *
     * @param matrix The matrix to modify.
     * @param imageTexture The texture to display without cropping.
     */
    private static void fitToRectRotated180(final float[][] matrix, final Texture imageTexture) {
        // Here the first axis runs from bottom to top and holds the vertical extent, while the
        // second axis holds the horizontal extent.
        matrix[0][0] = imageTexture.getLeft();  // Origin X.
        matrix[0][1] = imageTexture.getBottom();  // Origin Y.
        matrix[1][0] = imageTexture.getLeft() - imageTexture.getLeft();
        matrix[1][1] = imageTexture.getTop() - imageTexture.getBottom();
        matrix[2][0] = imageTexture.getRight() - imageTexture.getLeft();
        matrix[2][1] = imageTexture.getBottom() - imageTexture.getBottom();
    }

    /**
     * Fit the matrix to the texture with the origin at (right, bottom), the first axis
     * running from bottom to top and the second axis from right to left.
     *
     * @param matrix The matrix to modify.
     * @param imageTexture The texture to display without cropping.
     */
    private static void fitToRectRotated270(final float[][] matrix, final Texture imageTexture) {
        matrix[0][0] = imageTexture.getRight();  // Origin X.
        matrix[0][1] = imageTexture.getBottom();  // Origin Y.
        matrix[1][0] = imageTexture.getRight() - imageTexture.getRight();
        matrix[1][1] = imageTexture.getTop() - imageTexture.getBottom();
        matrix[2][0] = imageTexture.getLeft() - imageTexture.getRight();
        matrix[2][1] = imageTexture.getBottom() - imageTexture.getBottom();
    }

    /**
     * Fit the matrix to the texture with the origin at (right, top), the first axis
     * running from top to bottom and the second axis from right to left.
     *
     * @param matrix The matrix to modify.
     * @param imageTexture The texture to display without cropping.
     */
    private static void fitToRectMirrored(final float[][] matrix, final Texture imageTexture) {
        matrix[0][0] = imageTexture.getRight();  // Origin X.
        matrix[0][1] = imageTexture.getTop();  // Origin Y.
        matrix[1][0] = imageTexture.getRight() - imageTexture.getRight();
        matrix[1][1] = imageTexture.getBottom() - imageTexture.getTop();
        matrix[2][0] = imageTexture.getLeft() - imageTexture.getRight();
        matrix[2][1] = imageTexture.getTop() - imageTexture.getTop();
    }

    /**
     * Fit the matrix to the texture with the origin at (left, top), the first axis
     * running from top to bottom and the second axis from left to right.
     *
     * @param matrix The matrix to modify.
     * @param imageTexture The texture to display without cropping.
     */
    private static void fitToRectMirroredAlt(float[][] matrix, final Texture imageTexture) {
        matrix[0][0] = imageTexture.getLeft();  // Origin X.
        matrix[0][1] = imageTexture.getTop();  // Origin Y.
        matrix[1][0] = imageTexture.getLeft() - imageTexture.getLeft();
        matrix[1][1] = imageTexture.getBottom() - imageTexture.getTop();
        matrix[2][0] = imageTexture.getRight() - imageTexture.getLeft();
        matrix[2][1] = imageTexture.getTop() - imageTexture.getTop();
    }

    // -----------------
    // Scale and crop
    // -----------------

    /**
     * Scale the x component of the first axis about the matrix center.
     *
     * @param matrix Matrix to modify.
     * @param cropFactorHorizontal Horizontal crop factor.
     */
    private static void scaleWidthCentered(
        final float[][] matrix, final float cropFactorHorizontal) {
        // Only this component is scaled. The fits set the other component to zero, and only then
        // is the center preserved.
        final float initW = matrix[1][0];
        final float newW = initW * cropFactorHorizontal;
        // The origin moves by half the removed length so the midpoint stays put. With W = 100 and
        // factor 0.8, the width becomes 80 and the origin moves by 10. With W = -100 the origin
        // moves by -10, still toward the axis direction.
        final float offsetX = (initW - newW) / 2.0f;
        matrix[1][0] = newW;
        matrix[0][0] += offsetX;
    }

    /**
     * Scale the y component of the first axis about the matrix center.
     *
     * @param matrix Matrix to modify.
     * @param cropFactorVertical Vertical crop factor.
     */
    private static void scaleHeightCentered(
        final float[][] matrix, final float cropFactorVertical) {
        // This is the same centering as scaleWidthCentered, applied to the first axis's y
        // component and the origin's y.
        final float initH = matrix[1][1];
        final float newH = initH * cropFactorVertical;
        final float offsetY = (initH - newH) / 2.0f;
        matrix[1][1] = newH;
        matrix[0][1] += offsetY;
    }

    /**
     * Scale the x component of the second axis about the matrix center.
     *
     * @param matrix Matrix to modify.
     * @param cropFactorHorizontal Horizontal crop factor.
     */
    private static void scaleLeftCentered(
        final float[][] matrix, final float cropFactorHorizontal) {
        // This shifts the origin's x because the second axis is horizontal in the 90 and 270
        // degree fits.
        final float initW = matrix[2][0];
        final float newW = initW * cropFactorHorizontal;
        final float offsetX = (initW - newW) / 2.0f;
        matrix[2][0] = newW;
        matrix[0][0] += offsetX;
    }

    /**
     * Scale the y component of the second axis about the matrix center.
     *
     * @param matrix Matrix to modify.
     * @param cropFactorVertical Vertical crop factor.
     */
    private static void scaleBottomCentered(
        final float[][] matrix, final float cropFactorVertical) {
        // This is the same centering along the second axis's y component.
        final float initH = matrix[2][1];
        final float newH = initH * cropFactorVertical;
        final float offsetY = (initH - newH) / 2.0f;
        matrix[2][1] = newH;
        matrix[0][1] += offsetY;
    }
}
