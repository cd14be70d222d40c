/*
 * Supplies BillingManager instances for dependency injection by delegating to
 * BillingModule.createBillingManager() with the context, logger and tracker pulled from their
 * providers. Each get() asks every provider again and builds a new manager; nothing is cached
 * here.
 */
package com.evdenor.effects.adfree;

import android.content.Context;

import com.evdenor.corelibrary.logging.Logger;
import com.evdenor.effects.analytics.Tracker;

public final class BillingManagerProvider implements dagger.internal.Factory<BillingManager> {
  private final BillingModule module;

  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<Logger> loggerProvider;

  private final javax.inject.Provider<Tracker> trackerProvider;

  public BillingManagerProvider(
      BillingModule module,
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<Logger> loggerProvider,
      javax.inject.Provider<Tracker> trackerProvider) {
    // These asserts run only when the JVM has assertions enabled; otherwise null arguments are
    // accepted and fail later when get() dereferences them.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
  }

  public BillingManager get() {
    // The module takes (context, logger, tracker) and itself reorders them for BillingManagerImpl.
    BillingManager billingManager = module.createBillingManager(
        contextProvider.get(), loggerProvider.get(), trackerProvider.get());
    // A null from the module becomes a NullPointerException rather than being handed to the
    // injector.
    if (billingManager == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return billingManager;
  }

  public static dagger.internal.Factory<BillingManager> create(
      BillingModule module,
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<Logger> loggerProvider,
      javax.inject.Provider<Tracker> trackerProvider) {
    return new BillingManagerProvider(
        module, contextProvider, loggerProvider, trackerProvider);
  }
}
