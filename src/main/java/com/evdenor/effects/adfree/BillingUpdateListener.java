package com.evdenor.effects.adfree;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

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
    void onPurchasesUpdated(List<Purchase> purchases);

    /**
     * Indicates that the billing service was disconnected.
     */
    void onBillingServiceDisconnected();

    /**
     * Indicates that the SKU details have been loaded.
     *
     * @param skuDetailsList List of SKU details.
     */
    void onSkuDetailsLoaded(List<SkuDetails> skuDetailsList);
}
