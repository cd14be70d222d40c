/*
 * Supplies a PhotoManager on demand by pulling one value from each of nine providers and handing
 * them, in a fixed order, to PhotoModule.providePhotoManager. The module and providers are stored
 * at construction, and no provider is called until get or providePageCache runs. Each of those
 * calls asks every provider again and calls the module again. A null result from the module
 * becomes a NullPointerException instead of reaching the caller.
 */
package com.evdenor.jellify.photo;

import android.content.Context;

import com.evdenor.corelibrary.data.FileManager;

/**
 * Dagger factory for implementations of {@link PhotoManager}.
 */

public final class PageCacheFactory implements dagger.internal.Factory<PhotoManager> {
    // Always true, so the null checks in the constructor never fire.
    private static final boolean assertionsOff;

    static {
        assertionsOff = true;
    }
    /**
     * Module whose providePhotoManager method does the actual construction; this factory only
     * gathers the arguments for it.
     */
    private final PhotoModule module;
    private final javax.inject.Provider<com.evdenor.corelibrary.logging.Logger> config;
    private final javax.inject.Provider<FileManager> dataSource;
    private final javax.inject.Provider<com.evdenor.corelibrary.data.ExifHelper> dataStore;
    private final javax.inject.Provider<Context> context;
    private final javax.inject.Provider<com.evdenor.corelibrary.device.DeviceInfo> executor;
    private final javax.inject.Provider<com.evdenor.corelibrary.data.ResourceProvider> photoRepository;
    private final javax.inject.Provider<com.evdenor.corelibrary.data.PreferenceStore> photoDao;
    private final javax.inject.Provider<PhotoDescriptionStore> samplePhotos;
    private final javax.inject.Provider<com.evdenor.corelibrary.imaging.Sampler> imageLoader;
    /**
     * Only stores the module and the nine providers without calling any of them, so creating a
     * dependency waits until providePageCache.
     */
    public PageCacheFactory(PhotoModule module, javax.inject.Provider<com.evdenor.corelibrary.logging.Logger> config, javax.inject.Provider<FileManager> dataSource, javax.inject.Provider<com.evdenor.corelibrary.data.ExifHelper> dataStore, javax.inject.Provider<Context> context, javax.inject.Provider<com.evdenor.corelibrary.device.DeviceInfo> executor, javax.inject.Provider<com.evdenor.corelibrary.data.ResourceProvider> photoRepository, javax.inject.Provider<com.evdenor.corelibrary.data.PreferenceStore> photoDao, javax.inject.Provider<PhotoDescriptionStore> samplePhotos, javax.inject.Provider<com.evdenor.corelibrary.imaging.Sampler> imageLoader) {
        if (!assertionsOff && module == null) {
            throw new AssertionError();
        }
        this.module = module;
        if (!assertionsOff && config == null) {
            throw new AssertionError();
        }
        this.config = config;
        if (!assertionsOff && dataSource == null) {
            throw new AssertionError();
        }
        this.dataSource = dataSource;
        if (!assertionsOff && dataStore == null) {
            throw new AssertionError();
        }
        this.dataStore = dataStore;
        if (!assertionsOff && context == null) {
            throw new AssertionError();
        }
        this.context = context;
        if (!assertionsOff && executor == null) {
            throw new AssertionError();
        }
        this.executor = executor;
        if (!assertionsOff && photoRepository == null) {
            throw new AssertionError();
        }
        this.photoRepository = photoRepository;
        if (!assertionsOff && photoDao == null) {
            throw new AssertionError();
        }
        this.photoDao = photoDao;
        if (!assertionsOff && samplePhotos == null) {
            throw new AssertionError();
        }
        this.samplePhotos = samplePhotos;
        if (!assertionsOff && imageLoader == null) {
            throw new AssertionError();
        }
        this.imageLoader = imageLoader;
    }

    @Override
    public PhotoManager get() {
        // Delegates directly, so both entry points behave the same, null check included.
        return providePageCache();
    }

    public PhotoManager providePageCache() {
        // The argument order must match providePhotoManager's parameter list. Each provider's type
        // parameter, not its field name, tells which value it supplies: Logger, FileManager,
        // ExifHelper, Context, DeviceInfo, ResourceProvider, PreferenceStore,
        // PhotoDescriptionStore, then Sampler.
        PhotoManager photoManager = module.providePhotoManager(config.get(), dataSource.get(), dataStore.get(), context.get(), executor.get(), photoRepository.get(), photoDao.get(), samplePhotos.get(), imageLoader.get());
        // The provides method is not nullable, so a null is rejected here at once rather than
        // surfacing later inside whatever consumes the PhotoManager.
        if (photoManager == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return photoManager;
    }

    /**
     * Builds a new factory each call; no provider is invoked until get or providePageCache runs.
     */
    public static dagger.internal.Factory<PhotoManager> create(PhotoModule module, javax.inject.Provider<com.evdenor.corelibrary.logging.Logger> config, javax.inject.Provider<FileManager> dataSource, javax.inject.Provider<com.evdenor.corelibrary.data.ExifHelper> dataStore, javax.inject.Provider<Context> context, javax.inject.Provider<com.evdenor.corelibrary.device.DeviceInfo> executor, javax.inject.Provider<com.evdenor.corelibrary.data.ResourceProvider> photoRepository, javax.inject.Provider<com.evdenor.corelibrary.data.PreferenceStore> photoDao, javax.inject.Provider<PhotoDescriptionStore> samplePhotos, javax.inject.Provider<com.evdenor.corelibrary.imaging.Sampler> imageLoader) {
        return new PageCacheFactory(module, config, dataSource, dataStore, context, executor, photoRepository, photoDao, samplePhotos, imageLoader);
    }

}
