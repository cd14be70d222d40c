// Stand-in for Google Mobile Vision (com.google.android.gms.vision): its only served version
// (play-services-vision 19.0.0) needs play-services-basement 17 and AndroidX, which can't share the
// build with the 8.4.0 analytics and base AARs; on a device it also needs Google Play services. An
// image to run a detector on.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {
    private final Bitmap bitmap;

    private Frame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Frame build() {
            return new Frame(bitmap);
        }
    }
}
