package com.evdenor.corelibrary.gif;

import java.io.IOException;
import java.io.OutputStream;

/**
 * LZW compression of GIF image data.
 */
class LzwEncoder {

    int initCodeSize;
    int endOfInfoCode;
    int clearCode;
    final int maxBits = 12; // max # bits/code
    int maxCode;
    final int maxTableSize = 1 << maxBits; // 2**maxBits
    /**
     * The open-addressing table has a prime size. Slots holding -1 are empty.
     */
    final int hashSize = 5003;
    final int[] hashCodes = new int[hashSize];
    final int[] codeTable = new int[hashSize];
    /**
     * bitMasks[n] has the low n bits set. It is used to keep only the pending bits of the
     * accumulator.
     */
    final int[] bitMasks = {0, 0x0001, 0x0003, 0x0007, 0x000F, 0x001F, 0x003F, 0x007F, 0x00FF, 0x01FF, 0x03FF, 0x07FF, 0x0FFF, 0x1FFF, 0x3FFF, 0x7FFF, 0xFFFF};
    /**
     * Holds one GIF data sub-block. It is written with a leading length byte once it reaches 254
     * bytes.
     */
    final byte[] accumBuffer = new byte[256];
    private final int width;
    private final int height;
    private final byte[] pixelData;
    private final int pixelDepth;
    int prefixCode;
    int freeEntry = 0; // first unused entry
    boolean clearFlag = false;
    int curAccum = 0;
    int curBits = 0;
    int accumCount;
    int remainingPixels;
    int pixelIndex;

    /**
     * Creates a new LZWEncoder object.
     *
     * @param width      The width of the GIF image.
     * @param height     The height of the GIF image.
     * @param pixels     The GIF image's pixel data.
     * @param colorDepth The color depth of the GIF image.
     */
    LzwEncoder(final int width, final int height, final byte[] pixels, final int colorDepth) {
        this.width = width;
        this.height = height;
        this.pixelData = pixels;
        // GIF needs a minimum code size of at least 2, so 1-bit images are encoded as 2.
        this.pixelDepth = Math.max(2, colorDepth);
    }

    /**
     * Retrieve the next pixel from image.
     *
     * @return Returns the next pixel from the input image, or -1 when there are no more pixels.
     */
    private int nextPixel() {
        if (remainingPixels == 0) {
            return -1;
        }
        remainingPixels--;
        // Masked to 0..255 because Java bytes are signed; -1 is reserved for end of input.
        return pixelData[pixelIndex++] & 0xff;
    }

    /**
     * Add a character to the end of the current packet, and if it is 254
     * characters, flush the packet to disk.
     *
     * @param characterToAppend    char 1-character.
     * @param byteOutputStream Stream.
     * @throws java.io.IOException If an IOException occurs.
     */
    void addByte(final byte characterToAppend, final OutputStream byteOutputStream) throws IOException {
        accumBuffer[accumCount++] = characterToAppend;
        if (accumCount >= 254) {
            flushPacket(byteOutputStream);
        }
    }

    // Clear out the hash table

    void clearHashTable(final int hsize) {
        for (int i = 0; i < hsize; ++i) {
            hashCodes[i] = -1;
        }
    }

    void encode(final int mInitCodeSize, final OutputStream outputStream) throws IOException {
        // Set up the globals: initCodeSize - initial number of bits
        initCodeSize = mInitCodeSize;

        // Set up the necessary values
        clearFlag = false;
        // prefixCode is the current code width in bits. It starts at initCodeSize, which is
        // pixelDepth + 1.
        prefixCode = initCodeSize;
        maxCode = maxCodeValue(prefixCode);

        // Example: pixelDepth 8 gives initCodeSize 9, clearCode 256, endOfInfoCode 257, and 258 as
        // the first free code.
        clearCode = 1 << (mInitCodeSize - 1);
        endOfInfoCode = clearCode + 1;
        freeEntry = clearCode + 2;

        // Clear packet
        accumCount = 0;

        int ent = nextPixel();

        int shift = 0;
        // With hashSize 5003, the loop runs 4 times (5003 to 80048), so shift ends up as 4. Then
        // (c << 4) ^ ent stays below 4096, inside the table.
        for (int fcode = hashSize; fcode < 65536; fcode *= 2) {
            ++shift;
        }
        // Set code shift (8 - shift)
        shift = 8 - shift;
        int hsizeReg = hashSize;
        clearHashTable(hsizeReg); // Clear hash table

        output(clearCode, outputStream);

        pixelLoop:

        while (true) {
            int c = nextPixel();
            if (c == -1) {
                break;
            }

            // XOR hashing
            int fcode = (c << maxBits) + ent;
            int i = (c << shift) ^ ent;

            if (hashCodes[i] == fcode) {
                ent = codeTable[i];
                continue;
            } else if (hashCodes[i] >= 0) // Non-empty slot
            {
                // Probes backwards by hsize - i, wrapping around. At i == 0 that step would equal
                // the table size, so 1 is used instead.
                int disp = hsizeReg - i; // Secondary hash
                if (i == 0) {
                    disp = 1;
                }
                do {
                    if ((i -= disp) < 0) {
                        i += hsizeReg;
                    }

                    if (hashCodes[i] == fcode) {
                        ent = codeTable[i];
                        continue pixelLoop;
                    }
                }
                while (hashCodes[i] >= 0);
            }
            output(ent, outputStream);
            ent = c;
            // Once all 4096 codes are used, a clear code is emitted and the dictionary restarts
            // instead of growing.
            if (freeEntry < maxTableSize) {
                codeTable[i] = freeEntry++; // Code -> hash table
                hashCodes[i] = fcode;
            } else {
                resetTable(outputStream);
            }
        }
        // Put out the final code.
        output(ent, outputStream);
        output(endOfInfoCode, outputStream);
    }

    void resetTable(final OutputStream outputStream) throws IOException {
        clearHashTable(hashSize);
        freeEntry = clearCode + 2;
        // clearFlag makes the next output reset the width to initCodeSize, after the clear code
        // itself is written at the current width.
        clearFlag = true;

        output(clearCode, outputStream);
    }

    final int maxCodeValue(final int codeBitnum) {
        return (1 << codeBitnum) - 1;
    }

    // Output the given code, packing it into the bit accumulator.
    void output(final int code, final OutputStream outputStream) throws IOException {
        // Only the curBits pending bits are kept, and the new code is placed above them. This is
        // the LSB-first packing GIF uses.
        curAccum &= bitMasks[curBits];
        if (curBits > 0) {
            curAccum |= (code << curBits);
        } else {
            curAccum = code;
        }
        curBits += prefixCode;
        while (curBits >= 8) {
            addByte((byte) (curAccum & 0xff), outputStream);
            curAccum >>= 8;
            curBits -= 8;
        }
        // If the next entry is going to be too big for the code size,
        // then increase it, if possible.
        if (freeEntry > maxCode || clearFlag) {
            if (clearFlag) {
                maxCode = maxCodeValue(prefixCode = initCodeSize);
                clearFlag = false;
            } else {
                ++prefixCode;
                if (prefixCode == maxBits) {
                    maxCode = maxTableSize;
                } else {
                    maxCode = maxCodeValue(prefixCode);
                }
            }
        }
        // At the end code, the partial last byte is written out too, then the packet is flushed.
        if (code == endOfInfoCode) // At EOF, write the rest of the buffer.
        {
            // Flush the buffer
            while (curBits > 0) {
                addByte((byte) (curAccum & 0xff), outputStream);
                curAccum >>= 8;
                curBits -= 8;
            }
            // Flush the packet to disk, and reset the accumulator
            flushPacket(outputStream);
        }
    }

    void writeHeader(final OutputStream outputStream) throws IOException {
        // Write "initial code size" byte
        outputStream.write(pixelDepth);
        // Counters are reset here, so each call reads pixelData from its start.
        remainingPixels = width * height; // Reset navigation variables
        pixelIndex = 0;
        encode(pixelDepth + 1, outputStream); // Compress and write the pixel data
        // Write block terminator
        outputStream.write(0);
    }

    /**
     * Flush the packet to disk, and reset the accumulator.
     *
     * @param outputStream File stream.
     * @throws java.io.IOException If an IOException occurs.
     */
    void flushPacket(final OutputStream outputStream) throws IOException {
        // An empty packet is skipped, because a zero length byte would terminate the image data.
        if (accumCount > 0) {
            outputStream.write(accumCount);
            outputStream.write(accumBuffer, 0, accumCount);
            accumCount = 0;
        }
    }
}
