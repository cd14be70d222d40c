package com.evdenor.effects.activity.photoview.scene;

import com.evdenor.corelibrary.ads.AdManager;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.promo.PromoProvider;
import com.evdenor.effects.adfree.ProductsManager;
import com.evdenor.jellify.jelly.JellyEngine;

/**
 * Creates a new instance of photo view scene builder.
 */
public class PhotoViewSceneBuilderFactory {
    /**
     * Creates a new scene builder.
     *
     * @param dataProvider resource provider
     * @param settingsDataService ads manager
     * @param deviceInfo device information
     * @param jellyEngine instance of jelly maker
     * @param promoProvider promo manager
     * @param productsManager products manager
     * @return new instance of scene builder
     */
    public PhotoViewSceneFactory createSceneBuilder(
            ResourceProvider dataProvider,
            AdManager settingsDataService,
            DeviceInfo deviceInfo,
            JellyEngine jellyEngine,
            PromoProvider promoProvider,
            ProductsManager productsManager
    ) {
        // The AdManager, named settingsDataService, comes before deviceInfo in this method but
        // after it in the builder constructor. A new builder is created on every call.
        return new PhotoViewSceneBuilder(
                dataProvider,
                deviceInfo,
                settingsDataService,
                jellyEngine,
                promoProvider,
                productsManager
        );
    }
}
