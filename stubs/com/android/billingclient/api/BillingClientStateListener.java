// Stand-in for the Google Play Billing client 1.x (com.android.billingclient.api), which no
// registry serves; billing is not rebuilt here. Hears the connection to the billing service.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
