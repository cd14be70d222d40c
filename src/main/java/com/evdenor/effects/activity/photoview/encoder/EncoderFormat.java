/*
 * Caps a video format's frame rate and bit rate using the encoder's reported capabilities. The
 * format must already hold width and height. The frame rate becomes the smaller of fps and the
 * highest rate supported at that size, truncated to an int. The bit rate shrinks as the frame gets
 * smaller than the largest supported frame.
 */
package com.evdenor.effects.activity.photoview.encoder;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * Rather than requesting perfect parameters from the codec, we adjust them so
 * that they're somewhat sensible given the hardware capabilities.
 */
public class EncoderFormat {

    public static void configureFormat(final MediaCodecInfo.VideoCapabilities videoCapabilities,
            final MediaFormat format, final int fps) {
        final int width = format.getInteger(MediaFormat.KEY_WIDTH);
        final int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        final int maxWidth = videoCapabilities.getSupportedWidths().getUpper();
        final int maxHeight = videoCapabilities.getSupportedHeightsFor(maxWidth).getUpper();
        final int fpsToUse = Math.min(fps,
                videoCapabilities.getSupportedFrameRatesFor(width, height).getUpper().intValue());
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fpsToUse);
        final int bitrateRatio = videoCapabilities.getBitrateRange().getUpper();
        // Example: a largest size of 1920x1080 and a 960x540 frame give a ratio of 4. The top bit
        // rate is divided by its square root, 2, and clamp keeps the result inside the supported
        // range.
        final double totalPixelRatio = (double) maxWidth * maxHeight / width / height;
        final int bitrate = (int) (bitrateRatio / Math.sqrt(totalPixelRatio));
        format.setInteger(MediaFormat.KEY_BIT_RATE,
                videoCapabilities.getBitrateRange().clamp(bitrate));
    }
}
