/*
 * Supplies a PromoProvider by resolving seven dependencies from their providers and handing them
 * to AppModule.providePromoHelper. The constructor and create only store the module and the
 * providers; work happens on get, which forwards to provide. Each provide call asks every provider
 * once, in the order the module method takes them: device info, config loader, tracker, file
 * manager, preference store, resource provider, photo manager. A null result from the module
 * becomes a NullPointerException.
 */
package com.evdenor.effects;

import com.evdenor.corelibrary.data.FileManager;
import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.promo.PromoProvider;
import com.evdenor.effects.analytics.Tracker;
import com.evdenor.effects.config.ConfigLoader;
import com.evdenor.jellify.photo.PhotoManager;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class MainModuleFactory implements Factory {
    /**
     * Fixed at true, so the null checks in the constructor never throw. A null provider is kept
     * and only surfaces as a NullPointerException when provide calls its get.
     */
    private static final boolean assertionsOff = true;
    private final AppModule component;
    private final Provider<DeviceInfo> deviceInfoProvider;
    private final Provider<ConfigLoader> configLoaderProvider;
    private final Provider<Tracker> trackerProvider;
    private final Provider<FileManager> fileManagerProvider;
    private final Provider<PreferenceStore> preferenceStoreProvider;
    private final Provider<ResourceProvider> resourceProviderProvider;
    private final Provider<PhotoManager> photoManagerProvider;

    /**
     * Only stores each argument without calling it, so building this factory creates none of the
     * dependencies.
     */
    public MainModuleFactory(AppModule component, Provider<DeviceInfo> deviceInfoProvider, Provider<ConfigLoader> configLoaderProvider, Provider<Tracker> trackerProvider, Provider<FileManager> fileManagerProvider, Provider<PreferenceStore> preferenceStoreProvider, Provider<ResourceProvider> resourceProviderProvider, Provider<PhotoManager> photoManagerProvider) {
        if (!assertionsOff && component == null) {
            throw new AssertionError();
        }
        this.component = component;
        if (!assertionsOff && deviceInfoProvider == null) {
            throw new AssertionError();
        }
        this.deviceInfoProvider = deviceInfoProvider;
        if (!assertionsOff && configLoaderProvider == null) {
            throw new AssertionError();
        }
        this.configLoaderProvider = configLoaderProvider;
        if (!assertionsOff && trackerProvider == null) {
            throw new AssertionError();
        }
        this.trackerProvider = trackerProvider;
        if (!assertionsOff && fileManagerProvider == null) {
            throw new AssertionError();
        }
        this.fileManagerProvider = fileManagerProvider;
        if (!assertionsOff && preferenceStoreProvider == null) {
            throw new AssertionError();
        }
        this.preferenceStoreProvider = preferenceStoreProvider;
        if (!assertionsOff && resourceProviderProvider == null) {
            throw new AssertionError();
        }
        this.resourceProviderProvider = resourceProviderProvider;
        if (!assertionsOff && photoManagerProvider == null) {
            throw new AssertionError();
        }
        this.photoManagerProvider = photoManagerProvider;
    }

    public PromoProvider provide() {
        // Arguments are evaluated left to right, so the device info provider is asked first. If
        // any provider throws, the later providers are not asked and the module method is not
        // called.
        PromoProvider provider = this.component.providePromoHelper(this.deviceInfoProvider.get(), this.configLoaderProvider.get(), this.trackerProvider.get(), this.fileManagerProvider.get(), this.preferenceStoreProvider.get(), this.resourceProviderProvider.get(), this.photoManagerProvider.get());
        if (provider != null) {
            return provider;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point that builds the factory. It returns it typed as Factory<PromoProvider> so
     * callers see the produced type, and it adds no checks of its own.
     */
    public static Factory<PromoProvider> create(AppModule component, Provider<DeviceInfo> deviceInfoProvider, Provider<ConfigLoader> configLoaderProvider, Provider<Tracker> trackerProvider, Provider<FileManager> fileManagerProvider, Provider<PreferenceStore> preferenceStoreProvider, Provider<ResourceProvider> resourceProviderProvider, Provider<PhotoManager> photoManagerProvider) {
        return new MainModuleFactory(component, deviceInfoProvider, configLoaderProvider, trackerProvider, fileManagerProvider, preferenceStoreProvider, resourceProviderProvider, photoManagerProvider);
    }

    /**
     * The raw Factory type erases the result to Object. Each call returns what provide returns,
     * which means a fresh call to the module every time.
     */
    public Object get() {
        return provide();
    }
}
