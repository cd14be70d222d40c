package com.evdenor.jellify.jelly;

public class JellyIdCounter implements JellyIdSupplier {

    /**
     * Used to lock the counter.
     */
    private final Object lock = new Object();

    /**
     * Instance wide counter used to generate IDs.
     */
    private int counter;

    @Override
    public int nextId() {
        synchronized (lock) {
            // The check comes before the increment, so Integer.MAX_VALUE itself is still handed
            // out. The first id is 1, never 0.
            if (counter == Integer.MAX_VALUE) {
                throw new IllegalStateException("Too many jellies...");
            }

            return ++counter;
        }
    }
}
