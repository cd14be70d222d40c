/*
 * Supplies PhotoViewSceneFactory instances through Dagger's Factory interface. It keeps a
 * PhotoViewSceneBuilderFactory and six Providers, and each get() pulls a fresh value from every
 * Provider and passes them to createSceneBuilder. That method returns a new PhotoViewSceneBuilder,
 * so nothing is cached and each call yields a new builder.
 */
package com.evdenor.effects.activity.photoview.scene;

import com.evdenor.corelibrary.ads.AdManager;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.promo.PromoProvider;
import com.evdenor.effects.adfree.ProductsManager;
import com.evdenor.jellify.jelly.JellyEngine;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PhotoViewSceneBuilderProvider implements Factory<PhotoViewSceneFactory> {
    private final PhotoViewSceneBuilderFactory builderFactory;
    private final Provider<ResourceProvider> dataManagerProvider;
    private final Provider<AdManager> adsManagerProvider;
    private final Provider<DeviceInfo> settingsProvider;
    private final Provider<JellyEngine> jellyMakerProvider;
    private final Provider<PromoProvider> promoManagerProvider;
    private final Provider<ProductsManager> productsManagerProvider;

    public PhotoViewSceneBuilderProvider(
            PhotoViewSceneBuilderFactory builderFactory,
            Provider<ResourceProvider> dataManagerProvider,
            Provider<AdManager> adsManagerProvider,
            Provider<DeviceInfo> settingsProvider,
            Provider<JellyEngine> jellyMakerProvider,
            Provider<PromoProvider> promoManagerProvider,
            Provider<ProductsManager> productsManagerProvider
    ) {
        // These asserts run only when the JVM enables assertions; otherwise a null is stored and
        // fails later in provideSceneBuilder.
        assert builderFactory != null;
        this.builderFactory = builderFactory;
        assert dataManagerProvider != null;
        this.dataManagerProvider = dataManagerProvider;
        assert adsManagerProvider != null;
        this.adsManagerProvider = adsManagerProvider;
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
        assert jellyMakerProvider != null;
        this.jellyMakerProvider = jellyMakerProvider;
        assert promoManagerProvider != null;
        this.promoManagerProvider = promoManagerProvider;
        assert productsManagerProvider != null;
        this.productsManagerProvider = productsManagerProvider;
    }

    /**
     * Static shortcut that builds the same object as the constructor, with identical argument
     * order.
     */
    public static Factory<PhotoViewSceneFactory> create(
            PhotoViewSceneBuilderFactory builderFactory,
            Provider<ResourceProvider> dataManagerProvider,
            Provider<AdManager> adsManagerProvider,
            Provider<DeviceInfo> settingsProvider,
            Provider<JellyEngine> jellyMakerProvider,
            Provider<PromoProvider> promoManagerProvider,
            Provider<ProductsManager> productsManagerProvider
    ) {
        return new PhotoViewSceneBuilderProvider(
                builderFactory,
                dataManagerProvider,
                adsManagerProvider,
                settingsProvider,
                jellyMakerProvider,
                promoManagerProvider,
                productsManagerProvider
        );
    }

    /**
     * The ad manager comes before device info here, matching createSceneBuilder's parameter order;
     * it differs from the constructor order of PhotoViewSceneBuilder.
     */
    public PhotoViewSceneFactory provideSceneBuilder() {
        PhotoViewSceneFactory sceneBuilder =
                builderFactory.createSceneBuilder(
                        dataManagerProvider.get(),
                        adsManagerProvider.get(),
                        settingsProvider.get(),
                        jellyMakerProvider.get(),
                        promoManagerProvider.get(),
                        productsManagerProvider.get()
                );
        // Rejects a null result with the message Dagger uses for non-nullable provides methods.
        if (sceneBuilder == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return sceneBuilder;
    }

    @Override
    public PhotoViewSceneFactory get() {
        // Delegates to provideSceneBuilder, so each get() creates a new builder.
        return provideSceneBuilder();
    }
}
