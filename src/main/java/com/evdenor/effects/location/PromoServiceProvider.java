/*
 * Supplies GpsChecker instances for dependency injection through PromoModule.create(), with the
 * context and tracker taken from their providers on each get(), so every call yields a new
 * checker.
 */
package com.evdenor.effects.location;

import android.content.Context;

import com.evdenor.corelibrary.location.GpsChecker;
import com.evdenor.effects.analytics.Tracker;

public final class PromoServiceProvider implements dagger.internal.Factory<GpsChecker> {
  private final PromoModule module;

  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<Tracker> trackerProvider;

  public PromoServiceProvider(
      PromoModule module,
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<Tracker> trackerProvider) {
    // These asserts run only when the JVM has assertions enabled; otherwise null providers are
    // stored and fail later in get().
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
  }

  public GpsChecker get() {
    // The module takes (context, tracker) and passes them to the checker in the opposite order.
    GpsChecker gpsChecker = module.create(contextProvider.get(), trackerProvider.get());
    // A null from the module becomes a NullPointerException rather than being handed to the
    // injector.
    if (gpsChecker == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return gpsChecker;
  }

  public static dagger.internal.Factory<GpsChecker> create(
      PromoModule module,
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<Tracker> trackerProvider) {
    return new PromoServiceProvider(module, contextProvider, trackerProvider);
  }
}
