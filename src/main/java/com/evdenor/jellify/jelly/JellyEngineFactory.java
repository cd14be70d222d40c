package com.evdenor.jellify.jelly;

import android.content.Context;

public final class JellyEngineFactory implements a.a.a_2 {
    private final JellyModule module;

    private final javax.a.a_2<Context> contextProvider;

    public JellyEngineFactory(JellyModule module, javax.a.a_2<Context> contextProvider) {
        // These asserts run only with assertions enabled; otherwise nulls are stored.
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    public JellyEngine get() {
        // The context is fetched from the provider on each get, and a new engine is built each
        // time.
        JellyEngine engine = module.createEngine(contextProvider.b());
        if (engine == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return engine;
    }

    @Override
    public Object b() {
        return get();
    }

    public static a.a.a_2<JellyEngine> create(JellyModule module, javax.a.a_2<Context> contextProvider) {
        return new JellyEngineFactory(module, contextProvider);
    }
}
