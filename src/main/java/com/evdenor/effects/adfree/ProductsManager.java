package com.evdenor.effects.adfree;

import android.app.Activity;

import com.android.billingclient.api.SkuDetails;

/**
 * Defines an interface for managing in-app purchases.
 */
public interface ProductsManager {

    /**
     * Adds a listener for ad-free state and product changes.
     *
     * @param listener Component that responds to ad-free state changes.
     */
    void addListener(AdFreeStateListener listener);

    /**
     * Launches the purchase of the product.
     * <p/>
     * This method will do nothing if the application is ad-free, if the billing is not ready, or if the product
     * is not available.
     *
     * @param id       Product identifier.
     * @param activity Current application activity.
     */
    void purchase(String id, Activity activity);

    /**
     * Sets up the product manager.
     * <p/>
     * The first call initializes the manager. The billing service is connected only if requested.
     *
     * @param connect Set to true if the billing service must be connected, or false otherwise.
     */
    void setup(boolean connect);

    /**
     * Removes assigned ad-free state listener.
     *
     * @param listener Listener that must be removed.
     *
     * @return True if the listener was found and removed, false otherwise.
     */
    boolean removeListener(AdFreeStateListener listener);

    /**
     * Disconnects from the billing service and clears the loaded products.
     */
    void reset();

    /**
     * Indicates that any of the ad-free products is available for purchase.
     * <p/>
     * This method requires that {@link #setup} method was called before.
     *
     * @return True if an ad-free product is available, false otherwise.
     */
    boolean hasPurchase();

    /**
     * Indicates that the ad-free state is applied to the current application.
     * <p/>
     * This method requires that {@link #setup} method was called before.
     *
     * @return True if the current application is ad free, false otherwise.
     */
    boolean isAdFree();

    /**
     * Provides details of the ad-free products available for purchase.
     *
     * @return Array of available products.
     */
    SkuDetails[] getPurchases();
}
