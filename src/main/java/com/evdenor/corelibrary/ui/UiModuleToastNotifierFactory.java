package com.evdenor.corelibrary.ui;

import android.content.Context;

import com.evdenor.corelibrary.data.ResourceProvider;

public final class UiModuleToastNotifierFactory implements a.a.a_2<SelectionChangeListener> {
  private final UiModule module;

  private final javax.a.a_2<Context> contextProvider;

  private final javax.a.a_2<ResourceProvider> dataProviderProvider;

  public UiModuleToastNotifierFactory(UiModule module, javax.a.a_2<Context> contextProvider, javax.a.a_2<ResourceProvider> dataProviderProvider) {
    // These asserts run only with assertions enabled; otherwise a null argument fails on the first
    // provideToastNotifier call.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert dataProviderProvider != null;
    this.dataProviderProvider = dataProviderProvider;
  }

  @Override
  public SelectionChangeListener b() {
    return provideToastNotifier();
  }

  public SelectionChangeListener provideToastNotifier() {
    // b() is called on both providers on every call, and each call builds a new notifier from the
    // module.
    SelectionChangeListener toastNotifier = module.createToastNotifier(contextProvider.b(), dataProviderProvider.b());
    // A null from the module becomes NullPointerException, so callers never receive null.
    if (toastNotifier == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return toastNotifier;
  }

  public static a.a.a_2<SelectionChangeListener> create(UiModule module, javax.a.a_2<Context> contextProvider, javax.a.a_2<ResourceProvider> dataProviderProvider) {
    return new UiModuleToastNotifierFactory(module, contextProvider, dataProviderProvider);
  }
}
