/*
 * Supplies Tracker instances for dependency injection through TrackerModule.create(), passing the
 * context and preference store from their providers; every get() builds a new tracker.
 */
package com.evdenor.effects.analytics;

import android.content.Context;

import com.evdenor.corelibrary.data.PreferenceStore;

public final class TrackerProvider implements dagger.internal.Factory<Tracker> {
  private final TrackerModule module;

  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<PreferenceStore> dataProvider;

  public TrackerProvider(
      TrackerModule module,
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<PreferenceStore> dataProvider) {
    // These asserts run only when the JVM has assertions enabled; otherwise null providers are
    // stored and fail later in get().
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert dataProvider != null;
    this.dataProvider = dataProvider;
  }

  public Tracker get() {
    Tracker tracker = module.create(contextProvider.get(), dataProvider.get());
    // A null from the module becomes a NullPointerException rather than being handed to the
    // injector.
    if (tracker == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return tracker;
  }

  public static dagger.internal.Factory<Tracker> create(
      TrackerModule module,
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<PreferenceStore> dataProvider) {
    return new TrackerProvider(module, contextProvider, dataProvider);
  }
}
