// Stand-in for the Google Play Billing client 1.x (com.android.billingclient.api), which no
// registry serves; billing is not rebuilt here. A product of the store, read from its JSON details.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject details;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        details = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return details.optString("productId");
    }

    public String getType() {
        return details.optString("type");
    }

    public String getPrice() {
        return details.optString("price");
    }

    public String getDescription() {
        return details.optString("description");
    }
}
