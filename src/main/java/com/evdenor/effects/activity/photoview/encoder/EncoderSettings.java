/*
 * Creates the named encoder to read its capabilities for a MIME type and size, and returns the
 * frame rate and bit rate that EncoderFormat derives from them. The codec is released before
 * returning and before any runtime exception, such as an unsupported type, is rethrown. It returns
 * null if the codec cannot be created or lists no color formats.
 */
package com.evdenor.effects.activity.photoview.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;

public class EncoderSettings {

    /**
     * Both fields stay 0 until findSettings copies in the values configureFormat wrote into the
     * format.
     */
    public int bitrate = 0;
    public int frameRate = 0;

    public static EncoderSettings findSettings(final String encoderName,
            final String mimeType, final int width, final int height, final int fps) {
        MediaCodec codec;
        try {
            codec = MediaCodec.createByCodecName(encoderName);
        } catch (IOException ignored) {
            return null;
        }
        try {
            final MediaCodecInfo codecInfo = codec.getCodecInfo();
            final MediaCodecInfo.CodecCapabilities codecCapabilities =
                    codecInfo.getCapabilitiesForType(mimeType);
            if (codecCapabilities.colorFormats.length == 0) {
                codec.release();
                return null;
            }
            final EncoderSettings settings = new EncoderSettings();
            final MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
            EncoderFormat.configureFormat(codecCapabilities.getVideoCapabilities(), format, fps);
            settings.frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
            settings.bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
            codec.release();
            return settings;
        } catch (RuntimeException e) {
            codec.release();
            throw e;
        }
    }
}
