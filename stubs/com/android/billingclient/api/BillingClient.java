// Stand-in for the Google Play Billing client 1.x (com.android.billingclient.api), which no
// registry serves; billing is not rebuilt here. The stand-in connects, but its store holds no
// product and the user no purchase, so the user is unpaid; a purchase flow finds nobody to pay and
// ends as cancelled. Only a test's own call (addSkuDetails, addPurchase) puts a product or a
// purchase in the store; clearStore empties it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int SERVICE_DISCONNECTED = -1;

    private static final List<SkuDetails> storeSkuDetails = new ArrayList<>();
    private static final List<Purchase> storePurchases = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests only: the store offers this product. */
    public static synchronized void addSkuDetails(SkuDetails skuDetails) {
        storeSkuDetails.add(skuDetails);
    }

    /** For tests only: the user owns this purchase. */
    public static synchronized void addPurchase(Purchase purchase) {
        storePurchases.add(purchase);
    }

    /** For tests only: the store offers nothing and the user owns nothing again. */
    public static synchronized void clearStore() {
        storeSkuDetails.clear();
        storePurchases.clear();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(OK);
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return SERVICE_DISCONNECTED;
        }
        post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(USER_CANCELED, null);
            }
        });
        return OK;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!ready) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSkuDetailsResponse(SERVICE_DISCONNECTED, null);
                }
            });
            return;
        }
        final List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (SkuDetails skuDetails : storeSkuDetails) {
                if (params.getSkusList().contains(skuDetails.getSku())
                        && skuDetails.getType().equals(params.getSkuType())) {
                    found.add(skuDetails);
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(OK, found);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(SERVICE_DISCONNECTED, null);
        }
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(OK, new ArrayList<>(storePurchases));
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
