/*
 * Supplies the app's AdManager. Each provide call resolves a Context, DeviceInfo and
 * PreferenceStore from their providers and passes them to AdsModule.createAdsManager, which builds
 * an AdMobAdsManager. Construction only stores the module and the providers, and a null manager
 * from the module becomes a NullPointerException.
 */
package com.evdenor.effects.ads;

import android.content.Context;

import com.evdenor.corelibrary.ads.AdManager;
import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.device.DeviceInfo;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * AdsManager class factory.
 */
public final class AdsManagerFactory implements Factory {
    /**
     * Held at true, so the constructor keeps null arguments. A null provider only fails when
     * provide calls its get.
     */
    private static final boolean assertionsOff = true;
    private final AdsModule module;
    private final Provider<Context> contextProvider;
    private final Provider<DeviceInfo> deviceProvider;
    private final Provider<PreferenceStore> dataProvider;

    public AdsManagerFactory(AdsModule module, Provider<Context> contextProvider,
                             Provider<DeviceInfo> deviceProvider, Provider<PreferenceStore> dataProvider) {
        if (!assertionsOff && module == null) {
            throw new AssertionError();
        }
        this.module = module;
        if (!assertionsOff && contextProvider == null) {
            throw new AssertionError();
        }
        this.contextProvider = contextProvider;
        if (!assertionsOff && deviceProvider == null) {
            throw new AssertionError();
        }
        this.deviceProvider = deviceProvider;
        if (!assertionsOff && dataProvider == null) {
            throw new AssertionError();
        }
        this.dataProvider = dataProvider;
    }

    public AdManager provide() {
        // createAdsManager constructs a new AdMobAdsManager each time, so every provide call
        // yields a separate manager. Sharing one requires the caller to keep the instance.
        AdManager adsManager = this.module.createAdsManager(this.contextProvider.get(), this.deviceProvider.get(), this.dataProvider.get());
        if (adsManager != null) {
            return adsManager;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<AdManager> create(AdsModule module, Provider<Context> contextProvider,
                                            Provider<DeviceInfo> deviceProvider, Provider<PreferenceStore> dataProvider) {
        return new AdsManagerFactory(module, contextProvider, deviceProvider, dataProvider);
    }

    @Override
    public Object get() {
        return provide();
    }
}
