package com.evdenor.corelibrary.j;

/**
 * Interface representing the factory object for creating an instances of the {@link EventCounter}.
 */
public interface EventCounterFactory {
    /**
     * Creates new instance of the {@link EventCounter}.
     *
     * @return New instance of the {@link EventCounter}.
     */
    EventCounter createCounter();
}
