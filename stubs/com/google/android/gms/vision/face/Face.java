// Stand-in for Google Mobile Vision (com.google.android.gms.vision): its only served version
// (play-services-vision 19.0.0) needs play-services-basement 17 and AndroidX, which can't share the
// build with the 8.4.0 analytics and base AARs; on a device it also needs Google Play services. A
// face found in a frame: its bounds' top left, size, head angles (degrees) and landmarks.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

import java.util.List;

public class Face {
    private final PointF position;
    private final float width;
    private final float height;
    private final float eulerY;
    private final float eulerZ;
    private final List<Landmark> landmarks;

    Face(PointF position, float width, float height, float eulerY, float eulerZ, List<Landmark> landmarks) {
        this.position = position;
        this.width = width;
        this.height = height;
        this.eulerY = eulerY;
        this.eulerZ = eulerZ;
        this.landmarks = landmarks;
    }

    public PointF getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getEulerY() {
        return eulerY;
    }

    public float getEulerZ() {
        return eulerZ;
    }

    public List<Landmark> getLandmarks() {
        return landmarks;
    }
}
