/*
 * Tracks up to 10 touches by key and gives each an increasing id. A touch's position stays NaN
 * until it moves past the threshold from where it began, and after that it follows every update.
 * add starts a touch or updates an existing one, and remove closes the gap. Callers read the
 * public arrays directly; only the first count entries are valid.
 */
package com.evdenor.jellify.jelly;

public class JellyPointTracker {
    public final int[] ids = new int[10];
    public final int[] keys = new int[10];
    public final float[] positions = new float[20];
    private final float[] lastPositions = new float[20];
    public int count;
    private int idCounter = 0;
    private final float threshold;

    public JellyPointTracker(float threshold) {
        // The stored threshold is twice the given one. For example, 5 means a move of 10 on x or
        // y.
        this.threshold = threshold * 2;
    }

    private void setPosition(int idx, float x, float y) {
        final int offset = idx << 1;
        positions[offset] = x;
        positions[offset + 1] = y;
    }

    private void setLastPosition(int idx, float x, float y) {
        final int offset = idx << 1;
        lastPositions[offset] = x;
        lastPositions[offset + 1] = y;
    }

    private boolean hasMoved(int idx, float x, float y) {
        final int offset = idx << 1;
        // Either axis alone passing the threshold counts as a move.
        if (Math.abs(lastPositions[offset] - x) >= threshold) {
            return true;
        }
        return Math.abs(lastPositions[offset + 1] - y) >= threshold;
    }

    public void clear() {
        count = 0;
    }

    public boolean remove(int key) {
        for (int i = 0; i < count; i++) {
            if (keys[i] == key) {
                // Shift the following entries down by one.
                for (; i < count - 1; i++) {
                    ids[i] = ids[i + 1];
                    keys[i] = keys[i + 1];
                    setPosition(i, positions[(i << 1) + 2], positions[(i << 1) + 3]);
                    setLastPosition(i, lastPositions[(i << 1) + 2], lastPositions[(i << 1) + 3]);
                }
                count--;
                return true;
            }
        }
        return false;
    }

    public boolean add(int key, float faceX, float faceY, float touchX, float touchY) {
        if (update(key, faceX, faceY, touchX, touchY)) {
            return true;
        }
        if (count == 10) {
            return false;
        }
        // Ids are never reused, so once idCounter reaches the largest int, no new touch is
        // accepted.
        if (idCounter >= Integer.MAX_VALUE) {
            return false;
        }

        ids[count] = ++idCounter;
        keys[count] = key;
        setPosition(count, Float.NaN, Float.NaN);
        // The starting touch is kept here and never updated, so moves are measured from where the
        // touch began.
        setLastPosition(count, touchX, touchY);
        count++;
        return true;
    }

    public boolean update(int key, float faceX, float faceY, float touchX, float touchY) {
        for (int i = 0; i < count; i++) {
            if (keys[i] == key) {
                if (!Float.isNaN(positions[i << 1]) ||
                        hasMoved(i, touchX, touchY)) {
                    setPosition(i, faceX, faceY);
                }
                return true;
            }
        }
        return false;
    }
}
