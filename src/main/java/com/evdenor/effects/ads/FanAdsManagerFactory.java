/*
 * Supplies the native ad loader as an AdLoader. It passes an Identifiable, DeviceInfo and
 * ResourceProvider from their providers to AdsModule.createFanAds, which returns a new
 * FacebookNativeAdProvider with the module's fixed style. The constructor and create only store
 * references. get forwards to provide, which resolves all three providers on each call and rejects
 * a null loader with a NullPointerException.
 */
package com.evdenor.effects.ads;

import com.evdenor.corelibrary.ads.placement.AdLoader;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.device.Identifiable;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * FanAdsManager class factory.
 */
public final class FanAdsManagerFactory implements Factory {
    /**
     * Always true, so none of the constructor's null checks can throw.
     */
    private static final boolean assertionsOff = true;
    private final AdsModule module;
    /**
     * Yields the Identifiable passed as the first argument of createFanAds.
     */
    private final Provider<Identifiable> networkProvider;
    private final Provider<DeviceInfo> deviceProvider;
    private final Provider<ResourceProvider> resourceProviderProvider;

    public FanAdsManagerFactory(AdsModule module, Provider<Identifiable> networkProvider,
                                Provider<DeviceInfo> deviceProvider, Provider<ResourceProvider> resourceProviderProvider) {
        if (!assertionsOff && module == null) {
            throw new AssertionError();
        }
        this.module = module;
        if (!assertionsOff && networkProvider == null) {
            throw new AssertionError();
        }
        this.networkProvider = networkProvider;
        if (!assertionsOff && deviceProvider == null) {
            throw new AssertionError();
        }
        this.deviceProvider = deviceProvider;
        if (!assertionsOff && resourceProviderProvider == null) {
            throw new AssertionError();
        }
        this.resourceProviderProvider = resourceProviderProvider;
    }

    public AdLoader provide() {
        // createFanAds constructs a new provider on every call, so each call here returns a
        // separate loader.
        AdLoader AdLoader = this.module.createFanAds(this.networkProvider.get(), this.deviceProvider.get(), this.resourceProviderProvider.get());
        if (AdLoader != null) {
            return AdLoader;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<AdLoader> create(AdsModule module, Provider<Identifiable> networkProvider,
                                           Provider<DeviceInfo> deviceProvider, Provider<ResourceProvider> resourceProviderProvider) {
        return new FanAdsManagerFactory(module, networkProvider, deviceProvider, resourceProviderProvider);
    }

    @Override
    public Object get() {
        return provide();
    }
}
