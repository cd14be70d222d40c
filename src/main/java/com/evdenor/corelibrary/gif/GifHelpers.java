package com.evdenor.corelibrary.gif;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Helpers for GIF creation.
 */
public class GifHelpers {

    /**
     * Analyzes the supplied pixels: builds a palette of at most numberOfColors colours by median
     * cut (a frame with no more colours than that keeps each of them exactly) and the palette
     * index of every pixel.
     *
     * @param inputArgbPixels Pixels, 4 bytes each: alpha, red, green, blue (alpha is ignored).
     * @param outputPalette   Receives numberOfColors RGB triples; unused entries are left as they are.
     * @param outputIndices   Receives one palette index per pixel.
     * @param numberOfColors  Palette size, at most 256.
     */
    public static void analyzePixels(
            final byte[] inputArgbPixels,
            final byte[] outputPalette,
            final byte[] outputIndices,
            final int numberOfColors) {
        final int count = inputArgbPixels.length / 4;
        final int[] rgb = new int[count];
        for (int i = 0; i < count; i++) {
            rgb[i] = (inputArgbPixels[4 * i + 1] & 0xff) << 16 | (inputArgbPixels[4 * i + 2] & 0xff) << 8 | (inputArgbPixels[4 * i + 3] & 0xff);
        }
        // The distinct colours and how many pixels hold each.
        final int[] sorted = rgb.clone();
        Arrays.sort(sorted);
        final int[] colors = new int[count];
        final int[] weights = new int[count];
        int unique = 0;
        for (final int color : sorted) {
            if (unique == 0 || colors[unique - 1] != color) {
                colors[unique++] = color;
            }
            weights[unique - 1]++;
        }
        // Each box is a range of colors; the box with the widest channel is split at its weighted
        // median until there are numberOfColors boxes or every box holds a single colour.
        final int[] boxStart = new int[numberOfColors];
        final int[] boxEnd = new int[numberOfColors];
        final int[] boxRange = new int[numberOfColors];
        final int[] boxShift = new int[numberOfColors];
        int boxes = 1;
        boxEnd[0] = unique;
        measure(colors, boxStart, boxEnd, boxRange, boxShift, 0);
        while (boxes < numberOfColors) {
            int best = 0;
            for (int b = 1; b < boxes; b++) {
                if (boxRange[b] > boxRange[best]) {
                    best = b;
                }
            }
            if (boxRange[best] == 0) {
                break;
            }
            final int start = boxStart[best];
            final int end = boxEnd[best];
            sortByChannel(colors, weights, start, end, boxShift[best]);
            long total = 0;
            for (int i = start; i < end; i++) {
                total += weights[i];
            }
            int split = start + 1;
            long half = weights[start];
            while (split < end - 1 && half * 2 < total) {
                half += weights[split++];
            }
            boxStart[boxes] = split;
            boxEnd[boxes] = end;
            boxEnd[best] = split;
            measure(colors, boxStart, boxEnd, boxRange, boxShift, best);
            measure(colors, boxStart, boxEnd, boxRange, boxShift, boxes);
            boxes++;
        }
        // Each palette entry is its box's weighted mean colour.
        final HashMap<Integer, Integer> indexOf = new HashMap<>();
        for (int b = 0; b < boxes; b++) {
            long r = 0;
            long g = 0;
            long bl = 0;
            long total = 0;
            for (int i = boxStart[b]; i < boxEnd[b]; i++) {
                r += (long) (colors[i] >> 16 & 0xff) * weights[i];
                g += (long) (colors[i] >> 8 & 0xff) * weights[i];
                bl += (long) (colors[i] & 0xff) * weights[i];
                total += weights[i];
                indexOf.put(colors[i], b);
            }
            if (total > 0) {
                outputPalette[3 * b] = (byte) Math.round((double) r / total);
                outputPalette[3 * b + 1] = (byte) Math.round((double) g / total);
                outputPalette[3 * b + 2] = (byte) Math.round((double) bl / total);
            }
        }
        for (int i = 0; i < count; i++) {
            outputIndices[i] = (byte) indexOf.get(rgb[i]).intValue();
        }
    }

    /**
     * Finds the widest channel of box b (its range and bit shift).
     */
    private static void measure(final int[] colors, final int[] boxStart, final int[] boxEnd,
                                final int[] boxRange, final int[] boxShift, final int b) {
        boxRange[b] = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int min = 255;
            int max = 0;
            for (int i = boxStart[b]; i < boxEnd[b]; i++) {
                final int value = colors[i] >> shift & 0xff;
                min = Math.min(min, value);
                max = Math.max(max, value);
            }
            if (max - min > boxRange[b]) {
                boxRange[b] = max - min;
                boxShift[b] = shift;
            }
        }
    }

    /**
     * Sorts colors[start, end) with their weights by one channel.
     */
    private static void sortByChannel(final int[] colors, final int[] weights, final int start,
                                      final int end, final int shift) {
        final long[] keys = new long[end - start];
        for (int i = start; i < end; i++) {
            keys[i - start] = (long) (colors[i] >> shift & 0xff) << 55 | (long) weights[i] << 24 | colors[i];
        }
        Arrays.sort(keys);
        for (int i = start; i < end; i++) {
            colors[i] = (int) (keys[i - start] & 0xffffff);
            weights[i] = (int) (keys[i - start] >>> 24 & 0x7fffffffL);
        }
    }
}
