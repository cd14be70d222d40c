/*
 * Supplies SensorProviderFactory objects for injection by passing a Context from the injected
 * provider to SensorModule.createSensorProviderFactory. If the module returns null, a
 * NullPointerException is thrown.
 */
package com.evdenor.corelibrary.i;

import android.content.Context;

public final class SensorProviderFactoryProvider implements dagger.internal.Factory<SensorProviderFactory> {
    private final SensorModule module;
    private final javax.inject.Provider<Context> contextProvider;

    public SensorProviderFactoryProvider(SensorModule module, javax.inject.Provider<Context> contextProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    public static dagger.internal.Factory<SensorProviderFactory> create(
            SensorModule module, javax.inject.Provider<Context> contextProvider) {
        return new SensorProviderFactoryProvider(module, contextProvider);
    }

    public SensorProviderFactory provideSensorProviderFactory() {
        // The Context is fetched on every call, and each new factory keeps the one it was given.
        // Every AccelerometerListener that factory builds reads its SensorManager from that
        // Context.
        SensorProviderFactory result = module.createSensorProviderFactory(contextProvider.get());
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }

    @Override
    public SensorProviderFactory get() {
        return provideSensorProviderFactory();
    }
}
