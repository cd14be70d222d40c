/*
 * Checks that the GIF encoder turns GL frames into a readable animated GIF. Three synthetic frames
 * go to an encoder that writes to a temporary file, and the selector it is given returns null for
 * every request. The test then checks the header, the trailer byte, the frame count, the size and
 * two sampled pixels per frame with the platform's ImageIO GIF reader. The frames are stored
 * bottom row first and tagged with a vertical flip, so the pixel checks also show that the encoder
 * turns them upright.
 */
package com.evdenor.corelibrary.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.ExifInterface;

import com.evdenor.corelibrary.data.BitmapArgb;
import com.evdenor.corelibrary.data.BitmapSelector;
import com.evdenor.corelibrary.logging.NoOpLogger;
import com.evdenor.corelibrary.scene.view.RenderedFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

public class GifEncoderImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A GL frame (rows bottom up): the bottom row red to blue by frame, the rest grey. */
    private static RenderedFrame frame(final int index) {
        // 8 x 6 pixels at 4 bytes each, written in red, green, blue, alpha order, so the buffer
        // holds 192 bytes.
        final ByteBuffer pixels = ByteBuffer.allocateDirect(8 * 6 * 4);
        for (int i = 0; i < 8 * 6; i++) {
            // The first 8 pixels written form the buffer's first row, which in GL's bottom-up
            // order is the bottom row of the image.
            final boolean bottom = i < 8;
            // For frame 2 the bottom row is red 55, green 128, blue 200, so each frame has a
            // distinct colour there while the grey rows stay the same.
            pixels.put((byte) (bottom ? 255 - index * 100 : 128)).put((byte) 128)
                    .put((byte) (bottom ? index * 100 : 128)).put((byte) 255);
        }
        final RenderedFrame frame = new RenderedFrame(pixels, 8, 6);
        // The vertical-flip tag is what lets the GL bottom row end up as row 5 of the decoded GIF
        // in the assertion below.
        frame.setRotation(ExifInterface.ORIENTATION_FLIP_VERTICAL);
        return frame;
    }

    @Test
    public void framesMakeAnAnimatedGif() throws Exception {
        final File file = folder.newFile("export.gif");
        final GifEncoder encoder = new GifEncoderImpl(new NoOpLogger(), new BitmapSelector() {
            @Override
            public BitmapArgb pickBitmap(int targetWidth, int targetHeight, boolean highQuality) {
                return null;
            }
        });
        // start must succeed before any frame is added; the 8 x 6 size it is given matches the
        // frames.
        assertTrue(encoder.start(file, 8, 6, 10, 90, false, false));
        for (int i = 0; i < 3; i++) {
            assertTrue(encoder.addFrame(frame(i)));
        }
        assertTrue(encoder.finish());

        final byte[] bytes = Files.readAllBytes(file.toPath());
        assertEquals("GIF89a", new String(bytes, 0, 6, "US-ASCII"));
        // 0x3b is the GIF trailer byte, so a stream that was not closed by finish would fail here.
        assertEquals(0x3b, bytes[bytes.length - 1]);
        final ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(file));
        // Passing true makes the reader scan the whole stream, so this counts the frames actually
        // written.
        assertEquals(3, reader.getNumImages(true));
        for (int i = 0; i < 3; i++) {
            final BufferedImage image = reader.read(i);
            assertEquals(8, image.getWidth());
            assertEquals(6, image.getHeight());
            // The GL bottom row is the GIF's bottom row once the frame is turned upright.
            assertEquals(0xff000000 | (255 - i * 100) << 16 | 0x8000 | i * 100, image.getRGB(3, 5));
            // Row 0 is the top row, one of the grey rows (128, 128, 128) in every frame.
            assertEquals(0xff808080, image.getRGB(3, 0));
        }
    }
}
