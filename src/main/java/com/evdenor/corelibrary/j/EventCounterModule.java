package com.evdenor.corelibrary.j;

/**
 * Module responsible for providing objects for measuring various event values.
 */
public class EventCounterModule {
    /**
     * Creates new instance of the {@link EventCounterFactory} object.
     *
     * @return New instance of the {@link EventCounterFactory} object. Never null.
     */
    public EventCounterFactory createEventCounterFactory() {
        return new EventCounterFactory() {
            @Override
            public EventCounter createCounter() {
                // Each call returns a separate counter, so counts and rates are never shared
                // between callers.
                return new EventRateCounter();
            }
        };
    }
}
