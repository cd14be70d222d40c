package com.evdenor.jellify.jelly;

import android.content.Context;

import com.evdenor.jellify.jelly.pattern.JellyPatternManager;
import com.evdenor.jellify.jelly.pattern.SelectablePattern;

/**
 * Dagger module returning wrappers for creating various jelly objects.
 */
public class JellyModule {

    /** Returns the implementation of {@link SelectablePattern} that should be used.
     */
    public SelectablePattern createConfig() {
        // Each call returns a new pattern manager; nothing is cached.
        return new JellyPatternManager();
    }

    /**
     * Creates and returns the implementation of {@link JellyEngine} that
     * should be used.
     */
    public JellyEngine createEngine(Context applicationContext) {
        // Each call creates a new engine, which keeps its own jellies by id.
        return new JellyMaker(applicationContext);
    }

    /**
     * Creates and returns the implementation of {@link JellyIdSupplier} that
     * should be used.
     */
    public JellyIdSupplier createIdSupplier() {
        // Each call makes a fresh counter starting at 1, so two suppliers can hand out the same
        // id.
        return new JellyIdCounter();
    }
}
