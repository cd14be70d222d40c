package com.evdenor.effects.adfree;

import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.effects.analytics.Tracker;

/**
 * Each get() asks billingManagerProvider again, so the inventory shares a BillingManager only if
 * that provider returns a shared one.
 */
public final class ProductInventoryProvider implements a.a.a_2 {
  private final BillingModule module;

  private final javax.a.a_2<BillingManager> billingManagerProvider;

  private final javax.a.a_2<PreferenceStore> appDataProvider;

  private final javax.a.a_2<Tracker> trackerProvider;

  public ProductInventoryProvider(
      BillingModule module,
      javax.a.a_2<BillingManager> billingManagerProvider,
      javax.a.a_2<PreferenceStore> appDataProvider,
      javax.a.a_2<Tracker> trackerProvider) {
    // These asserts run only when assertions are enabled.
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
    ProductsManager productsManager = module.createInventory(
        billingManagerProvider.b(), appDataProvider.b(), trackerProvider.b());
    // A null from the module becomes a NullPointerException here.
    if (productsManager == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return productsManager;
  }

  @Override
  public Object b() {
    return get();
  }

  public static a.a.a_2<ProductsManager> create(
      BillingModule module,
      javax.a.a_2<BillingManager> billingManagerProvider,
      javax.a.a_2<PreferenceStore> appDataProvider,
      javax.a.a_2<Tracker> trackerProvider) {
    return new ProductInventoryProvider(
        module, billingManagerProvider, appDataProvider, trackerProvider);
  }
}
