package com.evdenor.corelibrary.i;

public final class MotionFilterFactoryProvider implements a.a.a_2 {
    private final SensorModule module;
    private final javax.a.a_2<SensorProviderFactory> sensorProviderFactoryProvider;

    public MotionFilterFactoryProvider(
            SensorModule module, javax.a.a_2<SensorProviderFactory> sensorProviderFactoryProvider) {
        // Checked only when assertions are enabled; otherwise a null surfaces on the first
        // provideMotionFilterFactory() call.
        assert module != null;
        this.module = module;
        assert sensorProviderFactoryProvider != null;
        this.sensorProviderFactoryProvider = sensorProviderFactoryProvider;
    }

    public static a.a.a_2<MotionFilterFactory> create(
            SensorModule module, javax.a.a_2<SensorProviderFactory> sensorProviderFactoryProvider) {
        return new MotionFilterFactoryProvider(module, sensorProviderFactoryProvider);
    }

    public MotionFilterFactory provideMotionFilterFactory() {
        // Fetches the sensor provider factory and builds a new filter factory on every call;
        // nothing is cached.
        MotionFilterFactory result =
                module.createFilterFactory(sensorProviderFactoryProvider.b());
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }

    @Override
    public Object b() {
        return provideMotionFilterFactory();
    }
}
