/*
 * Supplies a PreferenceStore by passing the Context from its Provider to
 * DataModule.providePreferences, which builds a PreferencesStore, so each get() creates a new
 * instance.
 */
package com.evdenor.corelibrary.data;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PreferenceStoreFactory implements Factory<PreferenceStore> {
  private final DataModule module;

  private final Provider<Context> contextProvider;

  public PreferenceStoreFactory(DataModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    // This check runs only with assertions enabled; otherwise a null provider fails later inside
    // get().
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public PreferenceStore get() {  
    PreferenceStore result =
        module.providePreferences(contextProvider.get());
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Factory<PreferenceStore> create(
      DataModule module, Provider<Context> contextProvider) {
    return new PreferenceStoreFactory(module, contextProvider);
  }
}
