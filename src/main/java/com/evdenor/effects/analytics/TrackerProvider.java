package com.evdenor.effects.analytics;

import android.content.Context;

import com.evdenor.corelibrary.data.PreferenceStore;

/**
 * Each get() calls the module again, so every call yields a new Tracker built from the current
 * context and preference store.
 */
public final class TrackerProvider implements a.a.a_2 {
  private final TrackerModule module;

  private final javax.a.a_2<Context> contextProvider;

  private final javax.a.a_2<PreferenceStore> dataProvider;

  public TrackerProvider(
      TrackerModule module,
      javax.a.a_2<Context> contextProvider,
      javax.a.a_2<PreferenceStore> dataProvider) {
    // These asserts run only when assertions are enabled; otherwise a null argument is stored
    // unchecked.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert dataProvider != null;
    this.dataProvider = dataProvider;
  }

  public Tracker get() {
    Tracker tracker = module.create(contextProvider.b(), dataProvider.b());
    // A null from the module becomes a NullPointerException here.
    if (tracker == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return tracker;
  }

  @Override
  public Object b() {
    return get();
  }

  public static a.a.a_2<Tracker> create(
      TrackerModule module,
      javax.a.a_2<Context> contextProvider,
      javax.a.a_2<PreferenceStore> dataProvider) {
    return new TrackerProvider(module, contextProvider, dataProvider);
  }
}
