package com.evdenor.corelibrary.imaging;

import android.support.annotation.NonNull;

/**
 * Utility class for detecting image formats.
 */
public class ImageFormatDetector {

    /**
     * Format is JPEG.
     */
    public static final String FORMAT_JPEG = "jpeg";

    /**
     * Format is PNG.
     */
    public static final String FORMAT_PNG = "png";

    /**
     * Format is WEBP.
     */
    public static final String FORMAT_WEBP = "webp";

    /**
     * Format is GIF.
     */
    public static final String FORMAT_GIF = "gif";

    /**
     * Format is unknown.
     */
    public static final String FORMAT_UNKNOWN = "unknown";

    /**
     * @param data Image data.
     * @return True if data represents JPEG image, False otherwise.
     */
    private static boolean isJpeg(@NonNull byte[] data) {
        // Only the first two bytes are compared, but data shorter than 4 bytes is never treated as
        // JPEG.
        final byte[] JPEG_SIGNATURE = {(byte) 0xFF, (byte) 0xD8};
        return (data.length >= 4) &&
                (data[0] == JPEG_SIGNATURE[0]) &&
                (data[1] == JPEG_SIGNATURE[1]);
    }

    /**
     * @param data Image data.
     * @return True if data represents PNG image, False otherwise.
     */
    private static boolean isPng(@NonNull byte[] data) {
        final byte[] PNG_SIGNATURE = {(byte) 0x89, (byte) 'P', (byte) 'N', (byte) 'G'};
        // Exactly the four signature bytes are compared. Bytes after them are not checked.
        return (data.length >= PNG_SIGNATURE.length) &&
                (data[0] == PNG_SIGNATURE[0]) &&
                (data[1] == PNG_SIGNATURE[1]) &&
                (data[2] == PNG_SIGNATURE[2]) &&
                (data[3] == PNG_SIGNATURE[3]);
    }

    /**
     * @param data Image data.
     * @return True if data represents GIF image, False otherwise.
     */
    private static boolean isGif(@NonNull byte[] data) {

        // Two six-byte headers are accepted. The char literals are constants that fit in a byte,
        // so no cast is needed.
        final byte[] GIF_GIF89_SIGNATURE = {'G', 'I', 'F', '8', '9', 'a'};
        if ((data.length >= GIF_GIF89_SIGNATURE.length) &&
                (data[0] == GIF_GIF89_SIGNATURE[0]) &&
                (data[1] == GIF_GIF89_SIGNATURE[1]) &&
                (data[2] == GIF_GIF89_SIGNATURE[2]) &&
                (data[3] == GIF_GIF89_SIGNATURE[3]) &&
                (data[4] == GIF_GIF89_SIGNATURE[4]) &&
                (data[5] == GIF_GIF89_SIGNATURE[5])) {
            return true;
        }

        final byte[] GIF_GIF87_SIGNATURE = {'G', 'I', 'F', '8', '7', 'a'};
        if ((data.length >= GIF_GIF87_SIGNATURE.length) &&
                (data[0] == GIF_GIF87_SIGNATURE[0]) &&
                (data[1] == GIF_GIF87_SIGNATURE[1]) &&
                (data[2] == GIF_GIF87_SIGNATURE[2]) &&
                (data[3] == GIF_GIF87_SIGNATURE[3]) &&
                (data[4] == GIF_GIF87_SIGNATURE[4]) &&
                (data[5] == GIF_GIF87_SIGNATURE[5])) {
            return true;
        }

        return false;
    }

    /**
     * @param data Image data.
     * @return True if data represents WEBP image, False otherwise.
     */
    private static boolean isWebp(@NonNull byte[] data) {
        final byte[] WEBP_SIGNATURE = {
                (byte) 'R', (byte) 'I', (byte) 'F', (byte) 'F',
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 'W', (byte) 'E', (byte) 'B', (byte) 'P'};
        // This needs at least 12 bytes. Bytes 4 to 7 are never compared, so the zeros in the table
        // are placeholders and any value there matches.
        return ((data.length >= WEBP_SIGNATURE.length) &&
                (data[0] == WEBP_SIGNATURE[0]) &&
                (data[1] == WEBP_SIGNATURE[1]) &&
                (data[2] == WEBP_SIGNATURE[2]) &&
                (data[3] == WEBP_SIGNATURE[3]) &&
                (data[8] == WEBP_SIGNATURE[8]) &&
                (data[9] == WEBP_SIGNATURE[9]) &&
                (data[10] == WEBP_SIGNATURE[10]) &&
                (data[11] == WEBP_SIGNATURE[11]));
    }

    /**
     * Detects image format.
     *
     * @param data Image data.
     * @return One of detected formats: {@link #FORMAT_GIF}, {@link #FORMAT_JPEG},
     * {@link #FORMAT_PNG}, {@link #FORMAT_WEBP} or {@link #FORMAT_UNKNOWN}.
     */
    @NonNull
    public static String detectFormat(@NonNull byte[] data) {
        // The four checks differ in their first byte, so their order does not change the result.
        // Empty or too-short data falls through to FORMAT_UNKNOWN. A null array throws
        // NullPointerException.
        if (isJpeg(data)) {
            return FORMAT_JPEG;
        }
        if (isPng(data)) {
            return FORMAT_PNG;
        }
        if (isGif(data)) {
            return FORMAT_GIF;
        }
        if (isWebp(data)) {
            return FORMAT_WEBP;
        }
        return FORMAT_UNKNOWN;
    }
}
