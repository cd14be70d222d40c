/*
 * Supplies ProductsManager instances for dependency injection through
 * BillingModule.createInventory(), passing a BillingManager, a preference store and a tracker from
 * their providers. Each get() builds a new manager, and because it also calls the billing-manager
 * provider, it receives a new BillingManager too when that provider is BillingManagerProvider.
 */
package com.evdenor.effects.adfree;

import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.effects.analytics.Tracker;

public final class ProductInventoryProvider implements dagger.internal.Factory<ProductsManager> {
  private final BillingModule module;

  private final javax.inject.Provider<BillingManager> billingManagerProvider;

  private final javax.inject.Provider<PreferenceStore> appDataProvider;

  private final javax.inject.Provider<Tracker> trackerProvider;

  public ProductInventoryProvider(
      BillingModule module,
      javax.inject.Provider<BillingManager> billingManagerProvider,
      javax.inject.Provider<PreferenceStore> appDataProvider,
      javax.inject.Provider<Tracker> trackerProvider) {
    // These asserts run only when the JVM has assertions enabled; otherwise null providers are
    // stored and fail later in get().
    assert module != null;
    this.module = module;
    assert billingManagerProvider != null;
    this.billingManagerProvider = billingManagerProvider;
    assert appDataProvider != null;
    this.appDataProvider = appDataProvider;
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
  }

  public ProductsManager get() {
    // The three providers are asked in the module method's parameter order, once per call.
    ProductsManager productsManager = module.createInventory(
        billingManagerProvider.get(), appDataProvider.get(), trackerProvider.get());
    // A null from the module becomes a NullPointerException rather than being handed to the
    // injector.
    if (productsManager == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return productsManager;
  }

  public static dagger.internal.Factory<ProductsManager> create(
      BillingModule module,
      javax.inject.Provider<BillingManager> billingManagerProvider,
      javax.inject.Provider<PreferenceStore> appDataProvider,
      javax.inject.Provider<Tracker> trackerProvider) {
    return new ProductInventoryProvider(
        module, billingManagerProvider, appDataProvider, trackerProvider);
  }
}
