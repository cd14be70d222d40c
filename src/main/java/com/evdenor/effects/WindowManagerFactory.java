/*
 * Supplies a WindowManager by passing the Context from its provider to
 * AppModule.provideWindowManager on each get or provide call, and turns a null result into a
 * NullPointerException. Construction stores the module and the provider without resolving either.
 */
package com.evdenor.effects;

import android.content.Context;
import android.view.WindowManager;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class WindowManagerFactory implements Factory {
    /**
     * Always true, so the null checks below never throw and null arguments are stored.
     */
    private static final boolean assertionsOff = true;
    private final AppModule component;
    private final Provider<Context> contextProvider;

    public WindowManagerFactory(AppModule component, Provider<Context> contextProvider) {
        if (!assertionsOff && component == null) {
            throw new AssertionError();
        }
        this.component = component;
        if (!assertionsOff && contextProvider == null) {
            throw new AssertionError();
        }
        this.contextProvider = contextProvider;
    }

    public WindowManager provide() {
        WindowManager manager = this.component.provideWindowManager(this.contextProvider.get());
        if (manager != null) {
            return manager;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<WindowManager> create(AppModule component, Provider<Context> contextProvider) {
        return new WindowManagerFactory(component, contextProvider);
    }

    public Object get() {
        return provide();
    }
}
