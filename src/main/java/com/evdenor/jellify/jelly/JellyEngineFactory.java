/*
 * Builds a JellyEngine on each get by taking a Context from the injected provider and handing it
 * to the module's createEngine. A null engine raises a NullPointerException.
 */
package com.evdenor.jellify.jelly;

import android.content.Context;

public final class JellyEngineFactory implements dagger.internal.Factory<JellyEngine> {
    private final JellyModule module;

    private final javax.inject.Provider<Context> contextProvider;

    public JellyEngineFactory(JellyModule module, javax.inject.Provider<Context> contextProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    public JellyEngine get() {
        // The module builds a new JellyMaker on every call. Each get therefore returns an engine
        // with its own jellies by id, not shared with engines from earlier gets.
        JellyEngine engine = module.createEngine(contextProvider.get());
        if (engine == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return engine;
    }

    public static dagger.internal.Factory<JellyEngine> create(JellyModule module, javax.inject.Provider<Context> contextProvider) {
        return new JellyEngineFactory(module, contextProvider);
    }
}
