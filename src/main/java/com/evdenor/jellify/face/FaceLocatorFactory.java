package com.evdenor.jellify.face;

import android.content.Context;

import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.effects.analytics.Tracker;

/**
 * Creates {@link FaceLocator} instances.
 */
public class FaceLocatorFactory {

    /**
     * Creates a {@link FaceLocator} instance using the provided dependencies.
     *
     * @param deviceInfo {@link DeviceInfo} implementation used for getting information about the current device.
     * @param tracker {@link Tracker} passed to the primary locator.
     * @param context non-null {@link Context}.
     * @param store {@link PreferenceStore} passed to the primary locator.
     * @return {@link FaceLocator} instance which will be used for detecting faces.
     */
    public FaceLocator createFaceLocator(
            DeviceInfo deviceInfo,
            Tracker tracker,
            Context context,
            PreferenceStore store
    ) {
        // VisionFaceDetector is the primary locator, and AndroidFaceLocator is the backup used
        // only for the status codes listed in FallbackFaceLocator.
        FaceLocator firstFallback = new AndroidFaceLocator(deviceInfo);
        FaceLocator faceLocator = new VisionFaceDetector(deviceInfo, tracker, context, store);
        FaceLocator result = new FallbackFaceLocator(faceLocator, firstFallback);
        return result;
    }
}
