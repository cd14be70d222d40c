// Stand-in for Google Mobile Vision (com.google.android.gms.vision): its only served version
// (play-services-vision 19.0.0) needs play-services-basement 17 and AndroidX, which can't share the
// build with the 8.4.0 analytics and base AARs; on a device it also needs Google Play services. A
// point of interest on a face.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

public final class Landmark {
    private final PointF position;
    private final int type;

    Landmark(PointF position, int type) {
        this.position = position;
        this.type = type;
    }

    public PointF getPosition() {
        return position;
    }

    public int getType() {
        return type;
    }
}
