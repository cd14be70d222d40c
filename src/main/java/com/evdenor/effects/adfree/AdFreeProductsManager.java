package com.evdenor.effects.adfree;

import android.app.Activity;

import com.evdenor.corelibrary.common.ParallelAsyncTask;
import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.utils.Preconditions;
import com.evdenor.effects.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Application-specific {@link ProductsManager} implementation.
 */
class AdFreeProductsManager implements BillingUpdateListener, ProductsManager {
    //Scrambled ad free key.
    private final char[] scrambledKey = new char[]
            {};

    //Availabed ad-free products.
    private final String[] adFreeProductIds =
            {"adfree.1", "adfree.2", "adfree.3", "adfree.4", "adfree.5", "adfree.6"};
    //List for storing instance of AdFreeStateListener.
    private final List<AdFreeStateListener> listeners = new ArrayList<AdFreeStateListener>();
    //Lock for thread safe room for initialization work.
    private final Object initLock = new Object();
    //List for storing details of the available ad-free products.
    private final List<com.android.billingclient.api.i> purchases = new ArrayList<com.android.billingclient.api.i>();

    //Lock used to serialize access to the adFree field.
    private final Object adFreeLock = new Object();
    private final BillingManager billingManager;
    private final PreferenceStore sharedPreferencesProvider;
    private final Tracker analyticsTracker;

    //Is ad-free feature activated for the user of the application
    private boolean adFree;
    //Indicates that the products manager is ready for communicating with the billing manager.
    private boolean billingReady;
    //Indicates that the products manager has been initialized.
    private boolean productsInitialized;

    public AdFreeProductsManager(BillingManager billingManager, PreferenceStore sharedPreferencesProvider, Tracker analyticsTracker) {
        Preconditions.checkNotNull(billingManager, "billingManager");
        Preconditions.checkNotNull(sharedPreferencesProvider, "sharedPreferencesProvider");
        Preconditions.checkNotNull(analyticsTracker, "analyticsTracker");
        this.billingManager = billingManager;
        this.sharedPreferencesProvider = sharedPreferencesProvider;
        this.analyticsTracker = analyticsTracker;
    }

    /**
     * Makes sure that ad free state is correctly set in thread safe manner.
     *
     * @param adFree New value of ad free state.
     */
    private void setAdFree(boolean adFree) {
        synchronized (adFreeLock) {
            this.adFree = adFree;
        }
    }

    /**
     * Sets products initialization state.
     * <p/>
     * This state is stored in thread-safe manner.
     *
     * @param productsInitialized Initialization state.
     */
    private void setProductsInitialized(boolean productsInitialized) {
        synchronized (initLock) {
            this.productsInitialized = productsInitialized;
        }
    }

    /**
     * Checks if list of purchases contains an ad free sku.
     *
     * @param purchases List of purchases.
     *
     * @return True if list of purchases contains an ad free purchase, false otherwise.
     */
    private boolean containsAdFreeSku(List<com.android.billingclient.api.g> purchases) {
        int i;
        for (i = 0; i < adFreeProductIds.length; i++) {
            for (com.android.billingclient.api.g purchase : purchases) {
                if (adFreeProductIds[i].equals(purchase.a())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Indicates that there are multiple ad-free skus in the purchase list.
     *
     * @param purchases List of purchases.
     *
     * @return True if there are multiple ad free SKUS listed within the purchase list, false otherwise.
     */
    private boolean hasMultipleAdFreeSkus(List<com.android.billingclient.api.g> purchases) {
        int i;
        int skusCount = 0;

        for (com.android.billingclient.api.g purchase : purchases) {
            for (i = 0; i < adFreeProductIds.length; i++) {
                if (adFreeProductIds[i].equals(purchase.a())) {
                    if (skusCount == 0) {
                        skusCount++;
                    } else {
                        return true;
                    }
                    break;
                }
            }
        }

        return false;
    }

    /**
     * Provides a human-readable description of all purchases listed within the purchase list.
     *
     * @param purchases List of purchases to describe.
     *
     * @return Description of all purchases.
     */
    private String describePurchases(List<com.android.billingclient.api.g> purchases) {
        int i;
        StringBuilder sb = new StringBuilder();

        for (com.android.billingclient.api.g purchase : purchases) {
            for (i = 0; i < adFreeProductIds.length; i++) {
                if (adFreeProductIds[i].equals(purchase.a())) {
                    if (sb.length() != 0) {
                        sb.append(", ");
                    }
                    sb.append(purchase.a());
                    break;
                }
            }
        }

        return sb.toString();
    }

    /**
     * Collects ad-free SKUs from an SKU details list.
     *
     * @param skuDetailsList List of complete SKU details.
     */
    private void collectAdFreeSkus(List<com.android.billingclient.api.i> skuDetailsList) {
        int i;
        if (skuDetailsList == null) {
            return;
        }

        for (com.android.billingclient.api.i skuDetails : skuDetailsList) {
            if (skuDetails.c().startsWith("")) {
                continue;
            }

            for (i = 0; i < adFreeProductIds.length; i++) {
                if (adFreeProductIds[i].equals(skuDetails.a())) {
                    purchases.add(skuDetails);
                    break;
                }
            }
        }
    }

    /**
     * Returns the ad-free state in thread-safe manner.
     *
     * @return Ad-free state.
     */
    private boolean isAdFreeLocked() {
        synchronized (adFreeLock) {
            return adFree;
        }
    }

    /**
     * Indicates that products are initialized.
     *
     * @return Products initialization state, true for initialized and false for not initialized.
     */
    private boolean isProductsInitialized() {
        synchronized (initLock) {
            return productsInitialized;
        }
    }

    /**
     * Ensure that products are initialized before going any further.
     */
    private void checkInitialized() {
        if (!isProductsInitialized()) {
            throw new IllegalStateException("Products manager not initialized.");
        }
    }

    /**
     * Informs all listeners that the ad-free state has changed.
     */
    private void notifyAdFreeStateChanged() {
        for (AdFreeStateListener listener : listeners) {
            listener.onAdFreeStateChanged();
        }
    }

    /**
     * Informs all listeners that the available products have changed.
     */
    private void notifyProductsChanged() {
        for (AdFreeStateListener listener : listeners) {
            listener.onProductsChanged();
        }
    }

    /**
     * Unscrambles the scrambled key, and provides is as a string.
     *
     * @return Unscrambled key.
     */
    private String unscrambleKey() {
        int i;

        char[] key = new char[scrambledKey.length];

        for (i = 0; i < scrambledKey.length; i++) {
            key[i] = (char) (scrambledKey[i] ^ 0x39);
        }

        return String.valueOf(key);
    }

    /**
     * Loads ad-free state from the shared preferences, and stores it into local variables.
     */
    private void loadAdFreeState() {
        int quantIndex = sharedPreferencesProvider.getInt("quant_index", 0);

        boolean adFree = quantIndex > 0;

        setAdFree(adFree);
    }

    /**
     * Provides a list of SKUs.
     *
     * @return Available ad free SKUs.
     */
    private List<String> getAdFreeSkuIds() {
        int i;

        List<String> adFreeProductList = new ArrayList<String>();
        for (i = 0; i < adFreeProductIds.length; i++) {
            adFreeProductList.add(adFreeProductIds[i]);
        }
        return adFreeProductList;
    }

    /**
     * Indicates that details of any ad-free product are loaded.
     *
     * @return True if an ad-free product is available, false otherwise.
     */
    private boolean hasAvailableAdFreeProducts() {
        int i;
        for (i = 0; i < adFreeProductIds.length; i++) {
            for (com.android.billingclient.api.i skuDetails : purchases) {
                if (adFreeProductIds[i].equals(skuDetails.a())) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    //Indicates that the billing is ready.
    public void onBillingSetupFinished() {
        if (listeners.size() == 0) {
            return;
        }

        billingReady = true;
        billingReady = billingManager.queryPurchases();

        billingManager.querySkuDetails(getAdFreeSkuIds());
    }

    @Override
    //Adds the AdFreeStateListener to the products manager.
    public void addListener(AdFreeStateListener listener) {
        Preconditions.checkNotNull(listener, "listener");

        if (removeListener(listener)) {
            throw new IllegalStateException("Listener already registered.");
        }

        listeners.add(listener);
    }

    @Override
    //Purchases specified ad free product.
    public void purchase(String productId, Activity activity) {
        Preconditions.checkNotNull(productId, "productId");
        Preconditions.checkNotNull(activity, "activity");

        checkInitialized();

        if (!billingReady) {
            return;
        }

        if (isAdFreeLocked()) {
            return;
        }

        com.android.billingclient.api.i skuDetails = null;
        for (com.android.billingclient.api.i skuDetail : purchases) {
            if (productId.equals(skuDetail.a())) {
                skuDetails = skuDetail;
                break;
            }
        }

        if (skuDetails == null) {
            return;
        }

        String message = "purchase flow started [" + productId + "]";

        billingManager.launchPurchaseFlow(productId, "inapp", activity);
    }

    @Override
    //Handles purchases updates, by comparing the current ad-free state with the purchased products.
    public void onPurchasesUpdated(List<com.android.billingclient.api.g> purchases) {
        if (!billingReady) {
            return;
        }

        String message;

        boolean wasAdFree = isAdFreeLocked();
        boolean isAdFree = containsAdFreeSku(purchases);

        if (hasMultipleAdFreeSkus(purchases)) {
            message = "multi ad-free purchase [" + describePurchases(purchases) + "]";
        }

        if (wasAdFree != isAdFree) {
            setAdFree(isAdFree);

            new SaveAdFreeStateTask().saveAdFreeState();
            notifyAdFreeStateChanged();

            if (isAdFree) {
                message = "purchased [" + describePurchases(purchases) + "]";
            }
        }
    }

    @Override
    //Initializes the manager and, if requested, connects to the billing service.
    public void setup(boolean connect) {

        if (!isProductsInitialized()) {

            loadAdFreeState();
            billingManager.initialize(this, unscrambleKey());
            setProductsInitialized(true);

        }

        if (connect) {

            if (!billingManager.isConnected()) {
                billingManager.connect();
            }
        }
    }

    @Override
    //Indicates that the billing manager has lost the service.
    public void onBillingServiceDisconnected() {
        boolean hasRemoved = hasAvailableAdFreeProducts();
        purchases.clear();
        if (hasRemoved) {
            notifyProductsChanged();
        }
    }

    @Override
    //Removes specified AdFreeState listener.
    public boolean removeListener(AdFreeStateListener listener) {
        Preconditions.checkNotNull(listener, "listener");
        return listeners.remove(listener);
    }

    @Override
    //Resets the client to its default state.
    public void reset() {
        billingManager.disconnect();
        onBillingServiceDisconnected();
    }

    @Override
    public void onSkuDetailsLoaded(List<com.android.billingclient.api.i> skuDetailsList) {
        if (!billingReady || !billingManager.isConnected()) {
            return;
        }

        boolean hadAdFreeProducts = hasAvailableAdFreeProducts();

        purchases.clear();
        collectAdFreeSkus(skuDetailsList);

        if (hadAdFreeProducts != hasAvailableAdFreeProducts()) {
            notifyProductsChanged();
        }
    }

    @Override
    //Indicates that any of the ad-free products is available for purchase.
    public boolean hasPurchase() {
        checkInitialized();
        return hasAvailableAdFreeProducts();
    }

    @Override
    //Indicates that current application state is ad-free.
    public boolean isAdFree() {
        checkInitialized();
        return isAdFreeLocked();
    }

    @Override
    //Provides the ad-free products available for the user of the application.
    public com.android.billingclient.api.i[] getPurchases() {
        com.android.billingclient.api.i[] skuDetailses = new com.android.billingclient.api.i[purchases.size()];
        purchases.toArray(skuDetailses);
        return skuDetailses;
    }

    /**
     * Saves current state of the ad free status.
     */
    private class SaveAdFreeStateTask extends ParallelAsyncTask {
        /**
         * Saves ad free state into the shared preferences.
         *
         * @param voids Unused.
         *
         * @return Unused.
         */
        protected Void saveAdFreeState(Void... voids) {
            int newQuantIndex = isAdFreeLocked() ? 1 : 0;
            sharedPreferencesProvider.putInt("quant_index", newQuantIndex);
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return saveAdFreeState((Void[]) params);
        }
    }
}
