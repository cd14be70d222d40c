package com.evdenor.jellify.jelly;

/**
 * Provider of jelly IDs.
 */
public interface JellyIdSupplier {

    /**
     * Returns the next valid id.
     * @return Next id.
     * @throws IllegalStateException If the integer range of IDs was exhausted.
     */
    int nextId();
}
