// Stand-in for the Google Play Billing client 1.x (com.android.billingclient.api), which no
// registry serves; billing is not rebuilt here. A purchase, read from its signed JSON data.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject data;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.data = new JSONObject(jsonPurchaseInfo);
    }

    public String getSku() {
        return data.optString("productId");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    /** The answer of a purchases query. */
    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        public PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
