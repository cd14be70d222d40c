/*
 * Builds a SizeStore for the dependency graph by passing the PreferenceStore from its provider to
 * AppModule.provideEffectsPresenter, and rejects a null result. The constructor and create only
 * store the module and the provider. Nothing is resolved until get or provide runs, and each of
 * those calls asks the provider and the module again.
 */
package com.evdenor.effects;

import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.effects.size.SizeStore;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class HelperFactory implements Factory {
    /**
     * Held at true, so every null check in the constructor is skipped. A null module or provider
     * is stored as is and only fails when provide dereferences it.
     */
    private static final boolean assertionsOff = true;
    private final AppModule component;
    private final Provider<PreferenceStore> preferenceStoreProvider;

    public HelperFactory(AppModule component, Provider<PreferenceStore> preferenceStoreProvider) {
        if (!assertionsOff && component == null) {
            throw new AssertionError();
        }
        this.component = component;
        if (!assertionsOff && preferenceStoreProvider == null) {
            throw new AssertionError();
        }
        this.preferenceStoreProvider = preferenceStoreProvider;
    }

    public SizeStore provide() {
        SizeStore presenter = this.component.provideEffectsPresenter(this.preferenceStoreProvider.get());
        if (presenter != null) {
            return presenter;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SizeStore> create(AppModule component, Provider<PreferenceStore> preferenceStoreProvider) {
        return new HelperFactory(component, preferenceStoreProvider);
    }

    public Object get() {
        return provide();
    }
}
