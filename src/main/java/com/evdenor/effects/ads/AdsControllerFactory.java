/*
 * Produces the app's AdsController by resolving six dependencies from their providers and passing
 * them to AdsModule.createAdsController, which builds an AdsControllerImpl. The constructor and
 * create only store the module and the providers. get forwards to provide, and each provide call
 * asks every provider again and builds a new controller. A null controller from the module is
 * rejected with a NullPointerException.
 */
package com.evdenor.effects.ads;

import com.evdenor.corelibrary.ads.AdManager;
import com.evdenor.corelibrary.ads.placement.AdLoader;
import com.evdenor.corelibrary.device.NetworkStatus;
import com.evdenor.effects.adfree.ProductsManager;
import com.evdenor.effects.analytics.Tracker;
import com.evdenor.effects.config.ConfigLoader;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * AdsController class factory.
 */
public final class AdsControllerFactory implements Factory {
    /**
     * Fixed at true, so the constructor never rejects a null argument. A provider that yields null
     * is still caught later, because AdsControllerImpl throws IllegalArgumentException for each
     * null dependency.
     */
    private static final boolean assertionsOff = true;
    private final AdsModule module;
    private final Provider<NetworkStatus> statusProvider;
    private final Provider<AdManager> adsManagerProvider;
    /**
     * Yields the AdLoader that AdsModule.createFanAds builds. The controller uses it as its native
     * ad loader in showInterstitial.
     */
    private final Provider<AdLoader> fanAdsManagerProvider;
    private final Provider<ConfigLoader> configurationProvider;
    private final Provider<ProductsManager> productsProvider;
    private final Provider<Tracker> analyticsProvider;

    public AdsControllerFactory(AdsModule module, Provider<NetworkStatus> statusProvider,
                                Provider<AdManager> adsManagerProvider, Provider<AdLoader> fanAdsManagerProvider,
                                Provider<ConfigLoader> configurationProvider, Provider<ProductsManager> productsProvider,
                                Provider<Tracker> analyticsProvider) {
        if (!assertionsOff && module == null) {
            throw new AssertionError();
        }
        this.module = module;
        if (!assertionsOff && statusProvider == null) {
            throw new AssertionError();
        }
        this.statusProvider = statusProvider;
        if (!assertionsOff && adsManagerProvider == null) {
            throw new AssertionError();
        }
        this.adsManagerProvider = adsManagerProvider;
        if (!assertionsOff && fanAdsManagerProvider == null) {
            throw new AssertionError();
        }
        this.fanAdsManagerProvider = fanAdsManagerProvider;
        if (!assertionsOff && configurationProvider == null) {
            throw new AssertionError();
        }
        this.configurationProvider = configurationProvider;
        if (!assertionsOff && productsProvider == null) {
            throw new AssertionError();
        }
        this.productsProvider = productsProvider;
        if (!assertionsOff && analyticsProvider == null) {
            throw new AssertionError();
        }
        this.analyticsProvider = analyticsProvider;
    }

    public AdsController provide() {
        // Providers are resolved left to right in the order createAdsController expects. If one of
        // them throws, the later ones are not asked and no controller is built.
        AdsController adsController = this.module.createAdsController(
                this.statusProvider.get(), this.adsManagerProvider.get(), this.fanAdsManagerProvider.get(),
                this.configurationProvider.get(), this.productsProvider.get(), this.analyticsProvider.get());
        if (adsController != null) {
            return adsController;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<AdsController> create(AdsModule module, Provider<NetworkStatus> statusProvider,
                                                Provider<AdManager> adsManagerProvider, Provider<AdLoader> fanAdsManagerProvider,
                                                Provider<ConfigLoader> configurationProvider, Provider<ProductsManager> productsProvider,
                                                Provider<Tracker> analyticsProvider) {
        return new AdsControllerFactory(module, statusProvider, adsManagerProvider, fanAdsManagerProvider,
                configurationProvider, productsProvider, analyticsProvider);
    }

    /**
     * Returns Object because Factory is used without a type argument. The value is the non-null
     * controller from provide.
     */
    public Object get() {
        return provide();
    }
}
