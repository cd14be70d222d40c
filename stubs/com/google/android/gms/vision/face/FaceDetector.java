// Stand-in for Google Mobile Vision (com.google.android.gms.vision): its only served version
// (play-services-vision 19.0.0) needs play-services-basement 17 and AndroidX, which can't share the
// build with the 8.4.0 analytics and base AARs; on a device it also needs Google Play services. The
// stand-in's detector has no face model to load, so it is never operational and finds no faces;
// callers fall back to their own face locator.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

public final class FaceDetector {
    private FaceDetector() {
    }

    public boolean isOperational() {
        return false;
    }

    public SparseArray<Face> detect(Frame frame) {
        return new SparseArray<>();
    }

    public void release() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setTrackingEnabled(boolean trackingEnabled) {
            return this;
        }

        public Builder setClassificationType(int classificationType) {
            return this;
        }

        public Builder setLandmarkType(int landmarkType) {
            return this;
        }

        public Builder setMode(int mode) {
            return this;
        }

        public Builder setProminentFaceOnly(boolean prominentFaceOnly) {
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector();
        }
    }
}
