package com.evdenor.effects.location;

import android.content.Context;

import com.evdenor.corelibrary.location.GpsChecker;
import com.evdenor.effects.analytics.Tracker;

/**
 * Each get() calls the module again, so every call yields a new GpsChecker. The context and
 * tracker are pulled from their providers at that moment.
 */
public final class PromoServiceProvider implements a.a.a_2 {
  private final PromoModule module;

  private final javax.a.a_2<Context> contextProvider;

  private final javax.a.a_2<Tracker> trackerProvider;

  public PromoServiceProvider(
      PromoModule module,
      javax.a.a_2<Context> contextProvider,
      javax.a.a_2<Tracker> trackerProvider) {
    // These asserts run only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
  }

  public GpsChecker get() {
    GpsChecker gpsChecker = module.create(contextProvider.b(), trackerProvider.b());
    // A null from the module becomes a NullPointerException here.
    if (gpsChecker == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return gpsChecker;
  }

  @Override
  public Object b() {
    return get();
  }

  public static a.a.a_2<GpsChecker> create(
      PromoModule module,
      javax.a.a_2<Context> contextProvider,
      javax.a.a_2<Tracker> trackerProvider) {
    return new PromoServiceProvider(module, contextProvider, trackerProvider);
  }
}
