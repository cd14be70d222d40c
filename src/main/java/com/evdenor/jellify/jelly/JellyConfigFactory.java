/*
 * Supplies a SelectablePattern from the module's createConfig on each get, and turns a null result
 * into a NullPointerException. The assert only runs when assertions are enabled; otherwise a null
 * module fails at the first get.
 */
package com.evdenor.jellify.jelly;

import com.evdenor.jellify.jelly.pattern.SelectablePattern;

public final class JellyConfigFactory implements dagger.internal.Factory<SelectablePattern> {
    private final JellyModule module;

    public JellyConfigFactory(JellyModule module) {
        assert module != null;
        this.module = module;
    }

    public SelectablePattern get() {
        SelectablePattern pattern = module.createConfig();
        if (pattern == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return pattern;
    }

    public static dagger.internal.Factory<SelectablePattern> create(JellyModule module) {
        return new JellyConfigFactory(module);
    }
}
