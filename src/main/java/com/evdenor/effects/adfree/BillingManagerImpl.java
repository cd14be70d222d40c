/*
 * Wraps the Play billing client to connect, query in-app products and purchases, launch purchase
 * flows and pass verified purchases to one listener. initialize() must run first: every public
 * method other than initialize(), disconnect() and onSkuDetailsResponse() calls
 * ensureInitialized(), which throws otherwise. connect() starts an asynchronous connection whose
 * outcome arrives in BillingServiceListener. Purchase results, from a flow or from
 * queryPurchases(), go through onPurchasesUpdated(), which keeps only purchases whose signature
 * checks against the license key and whose state reads as purchased. disconnect() swaps in a fresh
 * client, and callbacks from the old one are then ignored.
 */
package com.evdenor.effects.adfree;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import com.evdenor.corelibrary.logging.Logger;
import com.evdenor.corelibrary.utils.Preconditions;
import com.evdenor.corelibrary.utils.SignatureVerifier;
import com.evdenor.effects.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * {@linkplain BillingManager} implementation.
 */
public class BillingManagerImpl implements PurchasesUpdatedListener, SkuDetailsResponseListener,
        BillingManager {
    /**
     * Verified, purchased items collected by onPurchasesUpdated(); only queryPurchases() clears
     * it, so results of successive purchase flows add up, and this same list object is what the
     * listener receives.
     */
    private final List<Purchase> purchases;
    private final Logger logger;
    private final Tracker tracker;
    private final Context connectionContext;

    /**
     * Set once by initialize(); the callbacks dereference it, so they rely on initialize() having
     * run.
     */
    private BillingUpdateListener updatesListener;
    /**
     * Replaced by disconnect(); BillingServiceListener compares the client it holds with this
     * field to tell current callbacks from stale ones.
     */
    private BillingClient billingClient;
    private String licenseKey;
    private boolean initialized;
    /**
     * True while a startConnection() is pending, so connect() won't start a second one; cleared
     * when setup finishes on the current client or by disconnect().
     */
    private boolean connecting;

    /**
     * Instantiates {@linkplain BillingManager} implementation.
     *
     * @param connectionContext The context used to initialize {@linkplain BillingClient}. Cannot be null.
     * @param tracker           Analytics tracker. Cannot be null.
     * @param logger            Used to store detailed logs. Cannot be null.
     */
    public BillingManagerImpl(Context connectionContext, Tracker tracker, Logger logger) {
        purchases = new ArrayList<>();

        Preconditions.checkNotNull(connectionContext, "applicationContext");
        Preconditions.checkNotNull(tracker, "analyticsTracker");
        Preconditions.checkNotNull(logger, "logger");

        this.connectionContext = connectionContext;
        this.logger = logger;
        this.tracker = tracker;
        // The client reports purchase results back to this object through onPurchasesUpdated().
        this.billingClient = BillingClient.newBuilder(connectionContext).setListener(this).build();
    }

    @Override
    public void connect() {
        ensureInitialized();
        // Returns early while a connection is pending or already up, so repeated calls start at
        // most one connection per client.
        if (connecting) {
            return;
        }

        if (billingClient.isReady()) {
            return;
        }

        connecting = true;
        logger.info("BillingManager", "Starting service connection...");
        // The listener captures this client so that a result arriving after disconnect() has
        // replaced it can be recognized and dropped.
        billingClient.startConnection(new BillingServiceListener(billingClient));
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        ensureInitialized();
        // 0 is the billing library's OK code; any other code, or a null list, is only logged with
        // the SKUs joined by describePurchases(), and the listener is not called.
        if (responseCode != 0 || purchases == null) {
            String purchasesLog = describePurchases(purchases);
            logger.info("BillingManager", "Purchase not-ok: " + responseCode + " [" + purchasesLog + "]");
            return;
        }

        for (Purchase currentPurchase : purchases) {
            handlePurchase(currentPurchase);
        }

        // Passes the accumulated field, not the argument, so purchases that fail the signature or
        // state check are left out.
        updatesListener.onPurchasesUpdated(this.purchases);
    }

    @Override
    public void initialize(BillingUpdateListener listener, String licenseKey) {
        // Only one initialization is allowed per instance; a second call throws.
        if (initialized) {
            throw new IllegalStateException("Billing manager already initialized.");
        }

        Preconditions.checkNotNull(listener, "updatesListener");
        Preconditions.checkNotEmpty(licenseKey, "key");

        updatesListener = listener;
        this.licenseKey = licenseKey;
        initialized = true;
        logger.info("BillingManager", "Initialized.");
    }

    @Override
    public void launchPurchaseFlow(String skuId, String billingType, Activity activity) {
        launchPurchaseFlowForSku(skuId, null, billingType, activity);
    }

    /**
     * Attempts to launch the in-app billing purchase flow for selected {@linkplain SkuDetails} object.
     *
     * @param skuId       The ID of the {@link SkuDetails} to purchase. Cannot be null or empty.
     * @param oldSkuId    SKU id of the plan to replace. If null, this will be a fresh purchase.
     * @param billingType The type of the SKU to purchase.
     * @param activity    The reference to {@link Activity} in which we are currently working. Cannot be null.
     */
    public void launchPurchaseFlowForSku(String skuId, final String oldSkuId, String billingType, Activity activity) {
        Preconditions.checkNotNull(activity, "activity");
        Preconditions.checkNotEmpty(skuId, "skuId");
        ensureInitialized();

        // When the client is not ready the flow is not started and nothing is reported to the
        // caller.
        if (!billingClient.isReady()) {
            return;
        }

        logger.warning("BillingManager", "Launching in-app purchase flow. Replace old SKU: " + (oldSkuId != null));
        BillingFlowParams purchaseParams = BillingFlowParams
                .newBuilder()
                .setSku(skuId)
                .setType(billingType)
                .setOldSku(oldSkuId)
                .build();

        billingClient.launchBillingFlow(activity, purchaseParams);
    }

    @Override
    public void querySkuDetails(List<String> skuList) {
        Preconditions.checkNotNull(skuList, "skuList");

        // These checks run before ensureInitialized(), so a null or empty list throws even on an
        // uninitialized manager.
        if (skuList.size() == 0) {
            throw new IllegalArgumentException("skuList cannot be empty.");
        }

        ensureInitialized();
        if (!billingClient.isReady()) {
            return;
        }

        final SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
        // Queries only "inapp" products; the result arrives in onSkuDetailsResponse.
        skuDetailsParams.setSkusList(skuList).setType("inapp");

        billingClient.querySkuDetailsAsync(skuDetailsParams.build(), this);
    }

    @Override
    public void disconnect() {
        // Clearing the pending flag lets the next connect() start a connection on the new client
        // built below; a setup result from the old client is then ignored by
        // BillingServiceListener.
        connecting = false;
        if (billingClient.isReady()) {
            billingClient.endConnection();
        }

        this.billingClient = BillingClient.newBuilder(connectionContext).setListener(this).build();
    }

    @Override
    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetails) {
        BillingUpdateListener listener;

        // On a failed response or a null list the listener is still called, with null instead of a
        // list.
        if (responseCode == 0 && skuDetails != null) {
            logger.info("BillingManager", "Skus list [" + skuDetails.size() + "] received.");
            listener = updatesListener;
        } else {
            logger.verbose("BillingManager", "Skus retrieval error: " + responseCode);
            listener = updatesListener;
            skuDetails = null;
        }

        listener.onSkuDetailsLoaded(skuDetails);
    }

    @Override
    public boolean isConnected() {
        ensureInitialized();
        return billingClient.isReady();
    }

    @Override
    public boolean queryPurchases() {
        ensureInitialized();
        if (!billingClient.isReady()) {
            return false;
        }

        // Reads the purchases the client holds for in-app products synchronously, unlike
        // querySkuDetails().
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("inapp");

        if (purchasesResult.getResponseCode() != 0) {
            return false;
        }

        logger.warning("BillingManager", "Query inventory was successful.");
        // Clearing first and then feeding the result through onPurchasesUpdated() with code 0
        // makes the listener receive exactly the verified purchases from this query. If the
        // returned list is null, onPurchasesUpdated() only logs, the field stays empty, the
        // listener is not called, and this still returns true.
        purchases.clear();
        onPurchasesUpdated(0, purchasesResult.getPurchasesList());
        return true;
    }

    private void ensureInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Billing manager not initialized.");
        }
    }

    private String describePurchases(List<Purchase> purchases) {
        StringBuilder resultBuilder = new StringBuilder();
        if (purchases != null) {
            // Joins SKUs with ", " and no trailing separator: SKUs a and b give "a, b", and a null
            // list gives an empty string.
            for (int i = 0; i < purchases.size(); i++) {
                resultBuilder.append(purchases.get(i).getSku());

                if (i < purchases.size() - 1) {
                    resultBuilder.append(", ");
                }
            }
        }

        return resultBuilder.toString();
    }

    private void handlePurchase(Purchase purchase) {
        // A purchase is kept only if its signature verifies and isPurchased() accepts it; either
        // failure drops it without notifying anyone.
        if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
            logger.verbose("BillingManager", "Purchase signature invalid: " + purchase);
            return;
        }

        if (isPurchased(purchase)) {
            purchases.add(purchase);
        }
    }

    // Verifies the purchase data against its signature using the license key.
    private boolean verifySignature(String signedData, String signature) {
        // An IOException from the verifier is logged and counts as a failed check, so the purchase
        // is dropped.
        try {
            return SignatureVerifier.verifySignature(licenseKey, signedData, signature);
        } catch (IOException ioException) {
            logger.verbose("BillingManager", "Exception validating purchase: " + ioException);
            return false;
        }
    }

    /**
     * Reads the single character right after "purchaseState": in the raw JSON, with no allowance
     * for spaces. For example {"purchaseState":0,...} yields "0" and counts as purchased, while
     * any other character does not; JSON without the key counts as purchased.
     */
    private boolean isPurchased(Purchase purchase) {
        String signedData = purchase.getOriginalJson();

        String formattedKey = "\"purchaseState\"";
        int keyEndIndex = signedData.indexOf(formattedKey);
        if (keyEndIndex >= 0) {
            // Skips the colon that follows the key.
            String purchaseState = signedData.substring(keyEndIndex + formattedKey.length() + 1,
                    keyEndIndex + formattedKey.length() + 2);

            if (purchaseState.equals("0")) {
                return true;
            }

            return false;
        }

        return true;
    }

    /**
     * Bound to the client that was current when connect() ran; both callbacks check it against the
     * manager's current client.
     */
    private class BillingServiceListener implements BillingClientStateListener {
        private final BillingClient billingClient;

        private BillingServiceListener(BillingClient billingClient) {
            this.billingClient = billingClient;
        }

        @Override
        public void onBillingSetupFinished(int billingResponseCode) {
            // A result for a replaced client calls endConnection() on that client and changes no state, so it
            // cannot clear the pending flag or notify the listener.
            if (BillingManagerImpl.this.billingClient != billingClient) {
                billingClient.endConnection();
                return;
            }

            // The pending flag is cleared on success and failure alike, so connect() can retry
            // after a failed setup; only success notifies the listener.
            connecting = false;
            if (billingResponseCode == 0) {
                logger.info("BillingManager", "Service connected.");
                updatesListener.onBillingSetupFinished();
            } else {
                logger.verbose("BillingManager", "Service conenction error: " + billingResponseCode);
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            // Disconnects of a replaced client are ignored, and the pending flag is not touched
            // here.
            if (BillingManagerImpl.this.billingClient == billingClient) {
                logger.info("BillingManager", "Service disconnected.");
                updatesListener.onBillingServiceDisconnected();
            }
        }
    }
}
