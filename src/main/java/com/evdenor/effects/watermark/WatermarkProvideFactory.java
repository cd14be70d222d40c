/*
 * Supplies the watermark BitmapSelector for dependency injection by taking a ResourceProvider from
 * its provider on each get() and handing it to WatermarkFactory.createWatermark; a null result
 * becomes a NullPointerException.
 */
package com.evdenor.effects.watermark;

import com.evdenor.corelibrary.data.BitmapSelector;
import com.evdenor.corelibrary.data.ResourceProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WatermarkProvideFactory
        implements Factory<BitmapSelector> {

    private final WatermarkFactory factory;
    private final Provider<ResourceProvider> dataProvider;

    public WatermarkProvideFactory(WatermarkFactory factory,
                                   Provider<ResourceProvider> dataProvider) {
        // Checked only when assertions are enabled.
        assert factory != null;
        this.factory = factory;
        assert dataProvider != null;
        this.dataProvider = dataProvider;
    }

    @Override
    public BitmapSelector get() {
        // With WatermarkFactory as shown, each call creates a new selector.
        BitmapSelector bitmapSelector = factory.createWatermark(dataProvider.get());
        if (bitmapSelector == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return bitmapSelector;
    }

    /**
     * Shortcut for the constructor, typed as Factory.
     */
    public static Factory<BitmapSelector> create(WatermarkFactory factory,
                                                 Provider<ResourceProvider> dataProvider) {
        return new WatermarkProvideFactory(factory, dataProvider);
    }
}
