/*
 * Supplies MotionFilterFactory objects for injection: each get() goes through
 * provideMotionFilterFactory, which takes a SensorProviderFactory from the injected provider and
 * hands it to SensorModule.createFilterFactory. A null result becomes a NullPointerException
 * rather than being returned.
 */
package com.evdenor.corelibrary.i;

public final class MotionFilterFactoryProvider implements dagger.internal.Factory<MotionFilterFactory> {
    private final SensorModule module;
    private final javax.inject.Provider<SensorProviderFactory> sensorProviderFactoryProvider;

    public MotionFilterFactoryProvider(
            SensorModule module, javax.inject.Provider<SensorProviderFactory> sensorProviderFactoryProvider) {
        assert module != null;
        this.module = module;
        assert sensorProviderFactoryProvider != null;
        this.sensorProviderFactoryProvider = sensorProviderFactoryProvider;
    }

    public static dagger.internal.Factory<MotionFilterFactory> create(
            SensorModule module, javax.inject.Provider<SensorProviderFactory> sensorProviderFactoryProvider) {
        return new MotionFilterFactoryProvider(module, sensorProviderFactoryProvider);
    }

    public MotionFilterFactory provideMotionFilterFactory() {
        // Nothing is cached, so every call builds a new filter factory, and the filters it creates
        // start their sensors through this SensorProviderFactory.
        MotionFilterFactory result =
                module.createFilterFactory(sensorProviderFactoryProvider.get());
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }

    @Override
    public MotionFilterFactory get() {
        return provideMotionFilterFactory();
    }
}
