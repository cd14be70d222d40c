/*
 * Encodes rendered frames into an MPEG-4 file with an AVC encoder found by name, which start()
 * configures at the largest accepted size under a pixel limit. Each addFrame() call queues at most
 * one frame, converted to YUV 4:2:0 by native code into a codec input buffer. It then drains at
 * most one output buffer into a MediaMuxer, whose single track is added when the codec reports its
 * output format. Mutable state is read and written under one lock. Callers run start(), then
 * addFrame() until the end-of-stream output is written, then reset() before another start().
 */
package com.evdenor.effects.activity.photoview.encoder;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import com.evdenor.corelibrary.common.Size;
import com.evdenor.corelibrary.data.BitmapArgb;
import com.evdenor.corelibrary.data.BitmapSelector;
import com.evdenor.corelibrary.data.FileManager;
import com.evdenor.corelibrary.scene.view.RenderedFrame;
import com.evdenor.corelibrary.utils.BitmapUtilsNative;
import com.evdenor.corelibrary.utils.ImageSizeCalculator;
import com.evdenor.corelibrary.utils.Preconditions;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes frames to an H.264 MP4 video using MediaCodec and MediaMuxer.
 */
public class MuxerFrameEncoder implements FrameEncoder {

    /**
     * Dequeue wait in microseconds (2 ms), so addFrame returns quickly when the codec has no
     * buffer ready instead of blocking.
     */
    private static final int TIMEOUT_US = 2000;

    static {
        // The native library must be loaded before the queue helpers call resizeYUV420Flexible or
        // resizeYUV420Planar.
        BitmapUtilsNative.loadNativeLibrary();
    }

    /**
     * Guards every mutable field. releaseCodecAndMuxer and isInProgress take it again from inside
     * locked code, which Java's reentrant monitors allow.
     */
    private final Object lock = new Object();
    private final FileManager fileManager;
    private final BitmapSelector waterMarkProvider;

    /**
     * True from start() until reset(). It stays true after the end-of-stream drain releases codec
     * and muxer, so reset() is needed before the next start().
     */
    private boolean recording;
    /**
     * Set when drainOutput writes a sample; releaseCodecAndMuxer uses it to decide whether a muxer
     * stop or release failure is rethrown.
     */
    private boolean samplesWritten;
    private MediaFormat format;
    private BitmapArgb watermark;
    private MediaCodec codec;
    private MediaMuxer muxer;
    /**
     * width and height start as the base size and are replaced in initCodec by the scaled size the
     * codec accepts. frameRate is the divisor in presentationTimeUs.
     */
    private int pixelLimit, width, height, frameRate;

    /**
     * Once true, addFrame stops dequeuing input buffers and only drains output.
     */
    private boolean lastFrameQueued;
    private boolean muxerStarted;
    private int trackIndex = -1;

    /**
     * null means no layout chosen yet, so addFrame calls detectPlanarLayout. true selects
     * queuePlanarFrame and false selects queueFlexibleFrame.
     */
    private Boolean usePlanarInput = null;

    public MuxerFrameEncoder(FileManager fileManager, BitmapSelector waterMarkProvider) {
        Preconditions.checkNotNull(waterMarkProvider, "waterMarkProvider");
        Preconditions.checkNotNull(fileManager, "fileManager");
        this.waterMarkProvider = waterMarkProvider;
        this.fileManager = fileManager;
    }

    /**
     * Returns 0 after queuing a non-final frame, or once the end-of-stream output is written and
     * codec and muxer are released. Returns 1 when no input buffer was free (retry the same frame)
     * or while the last frame's output is still draining. Codec exceptions give 2, output before
     * the muxer track gives 3 and a second format change gives 4. Codes from the queue helpers,
     * drainOutput and addMuxerTrack pass through unchanged.
     */
    @Override
    public int addFrame(RenderedFrame frameData, int frameDelay, boolean isLast) {
        if (frameData == null) {
            throw new IllegalArgumentException("frameData cannot be null.");
        }
        final int draining;
        synchronized (lock) {
            if (!isInProgress()) {
                throw new IllegalStateException("Unable to add frame - GIF creation is not in progress.");
            }
            if (!lastFrameQueued) {
                final int inputIndex;
                try {
                    inputIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                } catch (MediaCodec.CodecException ex) {
                    return 2;
                }
                // With no free input buffer the frame is not queued, but output is still polled so
                // the codec can free buffers for the next call.
                if (inputIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (usePlanarInput == null) {
                        detectPlanarLayout(inputIndex);
                    }
                    final int errorCode;
                    if (usePlanarInput) {
                        errorCode = queuePlanarFrame(frameData, inputIndex, frameDelay, isLast);
                    } else {
                        errorCode = queueFlexibleFrame(frameData, inputIndex, frameDelay, isLast);
                    }
                    if (errorCode != 0) {
                        return errorCode;
                    }
                    // After the end-of-stream flag is queued, later calls skip input and keep
                    // draining until drainOutput sees that flag.
                    if (isLast) {
                        lastFrameQueued = true;
                        draining = 1;
                    } else {
                        draining = 0;
                    }
                } else {
                    draining = 1;
                }
            } else {
                draining = 1;
            }
            final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            final int outIndex;
            try {
                outIndex = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            } catch (MediaCodec.CodecException ex) {
                return 2;
            }
            if (outIndex >= 0) {
                if (muxerStarted) {
                    final int status = drainOutput(bufferInfo, outIndex);
                    // Status 1 means the end-of-stream buffer was handled; releasing the muxer
                    // finishes the file and the call reports success.
                    if (status == 1) {
                        releaseCodecAndMuxer();
                        return 0;
                    } else if (status != 0) {
                        return status;
                    }
                } else {
                    return 3;
                }
            } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (!muxerStarted) {
                    final int status = addMuxerTrack();
                    if (status != 0) {
                        return status;
                    }
                } else {
                    return 4;
                }
            }
        }
        return draining;
    }

    /**
     * Above API 22 the flexible path is used. Otherwise planar is chosen when the U plane has
     * pixel stride 1, a row stride narrower than width, and the layout is not exactly luma stride
     * width with chroma stride width/2. For width 640 with strides 640 and 320 that last test
     * fails, so the flexible path is kept. A null image or a CodecException also keeps it.
     */
    private void detectPlanarLayout(final int inputIndex) {
        final boolean use;
        if (Build.VERSION.SDK_INT > 22) {
            use = false;
        } else {
            Image image = null;
            try {
                image = codec.getInputImage(inputIndex);
            } catch (MediaCodec.CodecException ignored) { }
            if (image != null) {
                Image.Plane[] planes = image.getPlanes();
                use = planes[1].getPixelStride() == 1 &&
                        planes[1].getRowStride() < width &&
                        (planes[1].getRowStride() != width / 2 || planes[0].getRowStride() != width);
            } else {
                use = false;
            }
        }
        usePlanarInput = use;
    }

    /**
     * Arguments are checked before any state changes, and an existing output file is deleted first
     * (7 if that fails). On a codec or muxer failure, reset() undoes the partial setup and the
     * helper's code is returned.
     */
    @Override
    public int start(File videoFile, int baseWidth, int baseHeight, int outMinSizePixels, int fps, boolean addWatermark) {
        if (videoFile == null) {
            throw new IllegalArgumentException("videoFile cannot be null.");
        }
        if (baseWidth <= 0) {
            throw new IllegalArgumentException("baseWidth cannot be <= 0.");
        }
        if (baseHeight <= 0) {
            throw new IllegalArgumentException("baseHeight cannot be <= 0.");
        }
        // outMinSizePixels is the pixel count the size search in initCodec starts from.
        if (outMinSizePixels <= 100) {
            throw new IllegalArgumentException("pixelLimit cannot be <= 100.");
        }
        if (fps <= 0) {
            throw new IllegalArgumentException("fps cannot be <= 0.");
        }
        if (!prepareOutputFile(videoFile)) {
            return 7;
        }
        synchronized (lock) {
            if (isInProgress()) {
                throw new IllegalStateException("Unable to initialize - video creation is already in progress.");
            }
            // Set before initCodec because reset() only clears state while isInProgress() is true.
            // Without it, a later failure would leave a created codec unreleased.
            recording = true;
            pixelLimit = outMinSizePixels;
            width = baseWidth;
            height = baseHeight;
            final int codecStatus = initCodec(fps);
            if (codecStatus != 0) {
                reset();
                return codecStatus;
            }
            if (addWatermark) {
                // Requested after initCodec, so the watermark matches the scaled size the frames
                // are encoded at.
                watermark = waterMarkProvider.pickBitmap(width, height, false);
            } else {
                watermark = null;
            }
            // Only creates the muxer. addFrame adds its track and starts it when the codec
            // announces its output format.
            final int track = startMuxer(videoFile);
            if (track != 0) {
                reset();
                return track;
            }
            if (usePlanarInput != null && usePlanarInput) {
                // started, but frames go through the planar YUV path
                return 1074;
            } else {
                return 0;
            }
        }
    }

    /**
     * True only if a regular encoder with exactly this name, compared case-insensitively, reports
     * AVC capabilities. getCapabilitiesForType throws IllegalArgumentException for an unsupported
     * type, which counts as unsupported.
     */
    @Override
    public boolean isSupported() {
        final MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        final MediaCodecInfo[] infoList = list.getCodecInfos();
        for(MediaCodecInfo info : infoList) {
            if (info.isEncoder() && info.getName().toLowerCase().
                    equals("OMX.google.h264.encoder".toLowerCase())) {
                try {
                    info.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                    return true;
                } catch (IllegalArgumentException ignored) { }
            }
        }
        return false;
    }

    /**
     * Returns 8 when the output file cannot be opened.
     */
    private int startMuxer(File videoFile) {
        try {
            muxer = new MediaMuxer(videoFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException ignored) {
            return 8;
        }
        return 0;
    }

    /**
     * Finds the same named encoder as isSupported and searches for a size it accepts. Each try
     * asks ImageSizeCalculator for a size from the pixel count, the base dimensions and
     * getAlignment(). The count starts at pixelLimit and is multiplied by 0.9f and truncated until
     * it drops below 40000. Returns 1 for no encoder, 12 for no size, 2 for no settings, and 3, 4
     * or 5 for create, configure or start failures.
     */
    private int initCodec(int fps) {
        String encoderName = null;
        final MediaCodecList codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        for(MediaCodecInfo codecInfo : codecList.getCodecInfos()) {
            if (codecInfo.isEncoder() && codecInfo.getName().toLowerCase().
                    equals("OMX.google.h264.encoder".toLowerCase())) {
                final MediaCodecInfo.CodecCapabilities codecCapabilities;
                try {
                    codecCapabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                } catch (IllegalArgumentException ignored) {
                    continue;
                }
                for (int dim = this.pixelLimit; dim >= 40000; dim = (int) (dim * 0.9f)) {
                    final Size scaledSize = ImageSizeCalculator.calculateScaledSize(dim, this.width, this.height, getAlignment());
                    final MediaFormat testFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, scaledSize.width, scaledSize.height);
                    if (codecCapabilities.isFormatSupported(testFormat)) {
                        encoderName = codecInfo.getName();
                        this.width = scaledSize.width;
                        this.height = scaledSize.height;
                        break;
                    }
                }
                if (encoderName == null) {
                    return 12;
                }
                break;
            }
        }
        if (encoderName == null) {
            return 1;
        }
        // Fixes the flexible YUV_420_888 input path for this session, so addFrame does not call
        // detectPlanarLayout.
        this.usePlanarInput = false;
        // Opens and releases a separate instance of the encoder to derive frame rate and bit rate
        // for the chosen size.
        final EncoderSettings configParams = EncoderSettings.findSettings(encoderName, MediaFormat.MIMETYPE_VIDEO_AVC, width, height, fps);
        if (configParams == null) {
            return 2;
        }
        this.format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, configParams.bitrate);
        format.setInteger(MediaFormat.KEY_WIDTH, width);
        format.setInteger(MediaFormat.KEY_HEIGHT, height);
        // With the flexible color format the codec offers input as a YUV_420_888 Image through
        // getInputImage, which queueFlexibleFrame checks.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        // Kept so timestamps follow the rate actually configured rather than the requested fps.
        format.setInteger(MediaFormat.KEY_FRAME_RATE, configParams.frameRate);
        this.frameRate = configParams.frameRate;
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5); // key frame every 5 seconds
        try {
            codec = MediaCodec.createByCodecName(encoderName);
        } catch (IOException ignored) {
            return 3;
        }
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (MediaCodec.CodecException ex) {
            codec.release();
            codec = null;
            return 4;
        }
        try {
            codec.start();
        } catch (MediaCodec.CodecException ex) {
            codec.release();
            codec = null;
            return 5;
        }
        return 0;
    }

    /**
     * Checks that the codec's input image has the configured size, no crop offset and large enough
     * planes before the resize writes into it. Returns codes 3 to 12.
     */
    private int queueFlexibleFrame(RenderedFrame frame, int inputIndex, int frameDelay, boolean isLast) {
        // Byte count later passed to queueInputBuffer; a non-positive result gives 10.
        final int inputSize = getInputSize(inputIndex);
        if (inputSize <= 0) {
            return 10;
        }
        final Image image;
        try {
            image = codec.getInputImage(inputIndex);
        } catch (MediaCodec.CodecException ex) {
            return 3;
        }
        if (image == null) {
            return 4;
        }
        if (image.getFormat() != ImageFormat.YUV_420_888) {
            return 5;
        }
        final Image.Plane[] planes = image.getPlanes();
        if (planes == null || planes.length != 3) {
            return 6;
        }
        if (this.width != image.getWidth() || this.height != image.getHeight()) {
            return 12;
        }
        Rect crop = image.getCropRect();
        if (crop.left != 0 ||
                crop.top != 0 ||
                crop.width() != image.getWidth() ||
                crop.height() != image.getHeight()) {
            return 7;
        }
        // The last byte the writer touches must lie inside each plane's buffer. For Y at 640x480
        // with row stride 640 that index is 640*479+639 = 307199, so the limit must be at least
        // 307200. The chroma checks cover width/2 by height/2 samples spaced by the pixel stride.
        if (planes[0].getBuffer().limit() <= planes[0].getRowStride() * (height - 1) + width - 1) {
            return 9;
        }
        if (planes[1].getBuffer().limit() <= planes[1].getRowStride() * (height / 2 - 1) + (width / 2 - 1) * planes[1].getPixelStride()) {
            return 9;
        }
        if (planes[2].getBuffer().limit() <= planes[2].getRowStride() * (height / 2 - 1) + (width / 2 - 1) * planes[2].getPixelStride()) {
            return 9;
        }
        // Pixel and row stride of Y, U and V in that order, so the native code can write planar or
        // interleaved chroma.
        int[] strides = new int[] {
                planes[0].getPixelStride(),
                planes[0].getRowStride(),
                planes[1].getPixelStride(),
                planes[1].getRowStride(),
                planes[2].getPixelStride(),
                planes[2].getRowStride(),
        };
        // Scales and rotates the rendered frame into the three planes, adding the watermark if
        // start() picked one.
        if (!BitmapUtilsNative.resizeYUV420Flexible(frame.getBuffer(),
                frame.getWidth(), frame.getHeight(), frame.getRotation(), planes[0].getBuffer(),
                planes[1].getBuffer(), planes[2].getBuffer(), strides, crop.left, crop.top,
                width, height, watermark)) {
            return 8;
        } else {
            final long presentationTime = presentationTimeUs(frameDelay);
            try {
                // The end-of-stream flag on the last frame is what later makes drainOutput return
                // 1.
                codec.queueInputBuffer(inputIndex, 0, inputSize,
                        presentationTime, isLast ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
            } catch (MediaCodec.CodecException ex) {
                return 11;
            }
        }
        return 0;
    }

    /**
     * Writes into the plain input buffer with Y row stride width and chroma row stride width/2,
     * queuing width*height*3/2 bytes, e.g. 460800 for 640x480. Returns 13 to 16 on failure.
     */
    private int queuePlanarFrame(final RenderedFrame frame, final int inputIndex, final int frameDelay, final boolean isLast) {
        final ByteBuffer buffer;
        try {
            buffer = codec.getInputBuffer(inputIndex);
        } catch (MediaCodec.CodecException ex) {
            return 13;
        }
        if (buffer == null) {
            return 13;
        }
        // The buffer limit must be at least width*height*3/2, the byte count queued below.
        if (buffer.limit() <= width * height * 3 / 2 - 1) {
            return 14;
        }
        int[] strides = new int[] {
                1, width,
                1, width / 2,
                1, width / 2,
        };
        if (!BitmapUtilsNative.resizeYUV420Planar(frame.getBuffer(), frame.getWidth(),
                frame.getHeight(), frame.getRotation(), buffer, strides, 0, 0, width, height, watermark)) {
            return 15;
        } else {
            final long presentationTime = presentationTimeUs(frameDelay);
            try {
                codec.queueInputBuffer(inputIndex, 0, width * height * 3 / 2, presentationTime, isLast ?
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
            } catch (MediaCodec.CodecException ex) {
                return 16;
            }
        }
        return 0;
    }

    /**
     * Writes one output buffer to the muxer and gives it back to the codec. Returns 1 if it
     * carried the end-of-stream flag, 0 otherwise, and 5 to 7 on failures.
     */
    private int drainOutput(MediaCodec.BufferInfo bufferInfo, int outIndex) {
        final ByteBuffer outBuffer;
        try {
            outBuffer = codec.getOutputBuffer(outIndex);
        } catch (MediaCodec.CodecException ex) {
            return 5;
        }
        final boolean isEos = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        // Codec-config buffers are not written as samples, because the muxer gets that data from
        // the output format passed to addTrack. Empty buffers are skipped too.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && bufferInfo.size != 0) {
            if (outBuffer == null) {
                return 6;
            }
            // Limits the buffer to the valid region in bufferInfo so only encoded bytes reach the
            // muxer.
            outBuffer.position(bufferInfo.offset);
            outBuffer.limit(bufferInfo.offset + bufferInfo.size);
            muxer.writeSampleData(trackIndex, outBuffer, bufferInfo);
            samplesWritten = true;
        }
        try {
            // Released even when nothing was written, so the codec can reuse the buffer.
            codec.releaseOutputBuffer(outIndex, false);
        } catch (MediaCodec.CodecException ex) {
            return 7;
        }
        return isEos ? 1 : 0;
    }

    /**
     * MediaMuxer needs addTrack before start and start before writeSampleData, so both happen here
     * together. Returns 9 or 10 on failure.
     */
    private int addMuxerTrack() {
        final MediaFormat newFormat;
        try {
            newFormat = codec.getOutputFormat();
        } catch (MediaCodec.CodecException ex) {
            return 9;
        }
        try {
            trackIndex = muxer.addTrack(newFormat);
        } catch (IllegalArgumentException ex) {
            return 10;
        }
        muxer.start();
        muxerStarted = true;
        return 0;
    }

    /**
     * Returns false only when an existing file could not be deleted.
     */
    private boolean prepareOutputFile(File videoFile) {
        if (videoFile.exists()) {
            return fileManager.deleteFile(videoFile, false);
        }
        return true;
    }

    /**
     * Releases the codec, then the muxer, nulling each so a later call skips them. A failed muxer
     * stop is rethrown only if samples were written, and only after the muxer fields are cleared.
     * A failed release is rethrown if samples were written or the muxer never started.
     */
    private void releaseCodecAndMuxer() {
        synchronized (lock) {
            if (codec != null) {
                codec.stop();
                codec.release();
                codec = null;
            }
            if (muxer != null) {
                IllegalStateException stopFailure = null;
                if (muxerStarted) {
                    try {
                        muxer.stop();
                    } catch (IllegalStateException ex) {
                        // Ignore, unless we were expecting samples to have been written.
                        if (samplesWritten) {
                            stopFailure = ex;
                        }
                    }
                }
                try {
                    muxer.release();
                } catch (IllegalStateException ex) {
                    // Ignore, unless we were expecting samples to have been written.
                    if (samplesWritten || !muxerStarted) {
                        throw ex;
                    }
                }
                samplesWritten = false;
                muxerStarted = false;
                muxer = null;
                if (stopFailure != null) {
                    throw stopFailure;
                }
            }
        }
    }

    /**
     * Remaining bytes of the input buffer, or -1 when it is null or the codec throws.
     */
    private int getInputSize(final int inputIndex) {
        try {
            final ByteBuffer buffer = codec.getInputBuffer(inputIndex);
            if (buffer != null) {
                return buffer.remaining();
            }
        } catch (MediaCodec.CodecException ignored) { }
        return -1;
    }

    /**
     * Frame position to microseconds at the configured rate, plus a constant 132. Position 3 at 30
     * fps gives 3*1000000/30 + 132 = 100132. The long literal keeps the product from overflowing
     * int.
     */
    private long presentationTimeUs(int frameDelay) {
        return frameDelay * 1000000L / frameRate + 132;
    }

    @Override
    public boolean isInProgress() {
        synchronized (lock) {
            return this.recording;
        }
    }

    /**
     * Clears settings and releases codec and muxer only while recording; otherwise nothing
     * changes. Returns 0 whenever it returns normally, including after the end-of-stream drain
     * already released them.
     */
    @Override
    public int reset() {
        synchronized (lock) {
            if (isInProgress()) {
                recording = false;
                pixelLimit = 0;
                width = 0;
                height = 0;
                usePlanarInput = null;
                frameRate = 0;
                format = null;
                watermark = null;
                lastFrameQueued = false;
                trackIndex = -1;
                releaseCodecAndMuxer();
            }
            return 0;
        }
    }

    /**
     * Alignment passed to ImageSizeCalculator in initCodec when deriving the encoded size.
     */
    public int getAlignment() {
        return 32;
    }
}
