package com.evdenor.effects.adfree;

import android.content.Context;

import com.evdenor.corelibrary.logging.Logger;
import com.evdenor.effects.analytics.Tracker;

/**
 * Each get() builds a new BillingManager, and each one must be initialized before most of its
 * methods can be used.
 */
public final class BillingManagerProvider implements a.a.a_2 {
  private final BillingModule module;

  private final javax.a.a_2<Context> contextProvider;

  private final javax.a.a_2<Logger> loggerProvider;

  private final javax.a.a_2<Tracker> trackerProvider;

  public BillingManagerProvider(
      BillingModule module,
      javax.a.a_2<Context> contextProvider,
      javax.a.a_2<Logger> loggerProvider,
      javax.a.a_2<Tracker> trackerProvider) {
    // These asserts run only when assertions are enabled.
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
    // The providers are read in context, logger, tracker order, matching the module's parameters.
    BillingManager billingManager = module.createBillingManager(
        contextProvider.b(), loggerProvider.b(), trackerProvider.b());
    // A null from the module becomes a NullPointerException here.
    if (billingManager == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return billingManager;
  }

  @Override
  public Object b() {
    return get();
  }

  public static a.a.a_2<BillingManager> create(
      BillingModule module,
      javax.a.a_2<Context> contextProvider,
      javax.a.a_2<Logger> loggerProvider,
      javax.a.a_2<Tracker> trackerProvider) {
    return new BillingManagerProvider(
        module, contextProvider, loggerProvider, trackerProvider);
  }
}
