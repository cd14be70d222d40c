package com.evdenor.effects.adfree;

import java.util.List;

/**
 * Defines an interface for responding to billing service status updates.
 */
public interface BillingUpdateListener {
    /**
     * Indicates that the billing service is setup, and can be used.
     */
    void onBillingSetupFinished();

    /**
     * Indicates that the purchases have changed.
     *
     * @param purchases List of purchased items.
     */
    void onPurchasesUpdated(List<com.android.billingclient.api.g> purchases);

    /**
     * Indicates that the billing service was disconnected.
     */
    void onBillingServiceDisconnected();

    /**
     * Indicates that the SKU details have been loaded.
     *
     * @param skuDetailsList List of SKU details.
     */
    void onSkuDetailsLoaded(List<com.android.billingclient.api.i> skuDetailsList);
}
