/*
 * Builds the photo area's objects: a Sampler chosen by platform level, the file-based description
 * store, the JSON serializer and the PhotoManagerImpl, which receives the store and the sampler
 * among its dependencies. Each method creates a new instance on every call and keeps no state.
 */
package com.evdenor.jellify.photo;

import android.content.Context;
import android.os.Build;

import com.evdenor.corelibrary.data.ExifHelper;
import com.evdenor.corelibrary.data.FileManager;
import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.imaging.FullSizeSampler;
import com.evdenor.corelibrary.imaging.Sampler;
import com.evdenor.corelibrary.imaging.ThumbnailSampler;
import com.evdenor.corelibrary.logging.Logger;

/**
 * Stellt die Abhängigkeiten des Foto-Bereichs bereit, u.a. den {@link PhotoManager}.
 *
 */
public class PhotoModule {

    public Sampler provideGpuInfo() {
        // Platform level 10 or higher gets a FullSizeSampler; anything below gets a
        // ThumbnailSampler.
        return (Build.VERSION.SDK_INT >= 10) ? new FullSizeSampler() : new ThumbnailSampler();
    }

    /**
     * The store gets its serializer only through this parameter; provideSerializer yields the JSON
     * implementation.
     */
    public PhotoDescriptionStore provideFileStore(FileManager fileManager, PhotoDescriptionSerializer photoDescriptionSerializer) {
        return new FilePhotoDescriptionStore(fileManager, photoDescriptionSerializer);
    }

    public PhotoDescriptionSerializer provideSerializer(Logger logger) {
        return new JsonPhotoDescriptionSerializer(logger);
    }

    public PhotoManager providePhotoManager(Logger logger, FileManager fileManager, ExifHelper exifHelper,
                                     Context applicationContext, DeviceInfo deviceInfo, ResourceProvider resourceProvider,
                                     PreferenceStore preferenceStore,
                                     PhotoDescriptionStore photoDescriptionStore, Sampler gpuInfo) {
        return new PhotoManagerImpl(logger, fileManager, exifHelper, applicationContext, deviceInfo, resourceProvider, preferenceStore, photoDescriptionStore, gpuInfo);
    }
}
