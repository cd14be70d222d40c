/*
 * Supplies EventCounterFactory objects for injection from EventCounterModule. With the module
 * shown, each call yields a new factory that builds EventRateCounter instances, and a null result
 * throws NullPointerException.
 */
package com.evdenor.corelibrary.j;

public final class EventCounterFactoryProvider implements dagger.internal.Factory<EventCounterFactory> {
    private final EventCounterModule module;

    public EventCounterFactoryProvider(EventCounterModule module) {
        // This check runs only when the JVM has assertions enabled; otherwise a null module is
        // stored and fails at the first get().
        assert module != null;
        this.module = module;
    }

    public static dagger.internal.Factory<EventCounterFactory> create(EventCounterModule module) {
        return new EventCounterFactoryProvider(module);
    }

    public EventCounterFactory provideEventCounterFactory() {
        EventCounterFactory result = module.createEventCounterFactory();
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }

    @Override
    public EventCounterFactory get() {
        return provideEventCounterFactory();
    }
}
