package com.evdenor.effects.adfree;

import android.app.Activity;

import java.util.List;

/**
 * Defines an interface for billing management.
 *
 */
public interface BillingManager {
    /**
     * Connects to the billing service.
     */
    void connect();

    /**
     * Must be called to initialize the manager.
     *
     * @param listener Listener object that will receive updates.
     * @param key      Unscrambled base 64 encoded key.
     */
    void initialize(BillingUpdateListener listener, String key);

    /**
     * Launches purchase flow.
     *
     * @param sku         SKU of the product to be purchased.
     * @param itemType    Item type.
     * @param hostContext Host application activity context.
     */
    void launchPurchaseFlow(String sku, String itemType, Activity hostContext);

    /**
     * Gathers details for specified SKUs.
     *
     * @param skuList List of SKUs for which details will be gathered.
     */
    void querySkuDetails(List<String> skuList);

    /**
     * Disconnects from the billing service.
     */
    void disconnect();

    /**
     * Indicates that the billing manager is connected.
     *
     * @return True if connected, false otherwise.
     */
    boolean isConnected();

    /**
     * Queries the purchases owned by the user and reports them to the update listener.
     *
     * @return True if the purchases were queried, false otherwise.
     */
    boolean queryPurchases();
}
