/*
 * Adapts UiModule.createToastNotifier to dagger's Factory for SelectionChangeListener. It holds
 * the module and two javax.inject providers, one for the Context and one for the ResourceProvider.
 * get calls provideToastNotifier, which pulls both values and passes them to the module, and a
 * null notifier becomes a NullPointerException.
 */
package com.evdenor.corelibrary.ui;

import android.content.Context;

import com.evdenor.corelibrary.data.ResourceProvider;

public final class UiModuleToastNotifierFactory implements dagger.internal.Factory<SelectionChangeListener> {
  private final UiModule module;

  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<ResourceProvider> dataProviderProvider;

  /**
   * Each assert runs only when assertions are enabled. Without them, a null argument is stored as
   * it is and only fails later, when provideToastNotifier dereferences it.
   */
  public UiModuleToastNotifierFactory(UiModule module, javax.inject.Provider<Context> contextProvider, javax.inject.Provider<ResourceProvider> dataProviderProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert dataProviderProvider != null;
    this.dataProviderProvider = dataProviderProvider;
  }

  @Override
  public SelectionChangeListener get() {
    return provideToastNotifier();
  }

  public SelectionChangeListener provideToastNotifier() {
    // get() is called on both providers on every call, and each call builds a new notifier from the
    // module.
    SelectionChangeListener toastNotifier = module.createToastNotifier(contextProvider.get(), dataProviderProvider.get());
    if (toastNotifier == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return toastNotifier;
  }

  /**
   * A static shorthand for the constructor, with the same argument checks.
   */
  public static dagger.internal.Factory<SelectionChangeListener> create(UiModule module, javax.inject.Provider<Context> contextProvider, javax.inject.Provider<ResourceProvider> dataProviderProvider) {
    return new UiModuleToastNotifierFactory(module, contextProvider, dataProviderProvider);
  }
}
