/*
 * Factory methods that each return a new concrete instance behind its interface for billing,
 * product inventory and the promo dialog. BillingManagerProvider and ProductInventoryProvider call
 * the first two on every get().
 */
package com.evdenor.effects.adfree;

import android.content.Context;

import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.logging.Logger;
import com.evdenor.corelibrary.ui.DialogFactory;
import com.evdenor.effects.analytics.Tracker;

/**
 * Module with provide injection methods required for in-app purchase functionality.
 */
public class BillingModule {
    public BillingManager createBillingManager(Context applicationContext, Logger logger, Tracker tracker) {
        // The logger and tracker are swapped into the order BillingManagerImpl's constructor
        // expects.
        return new BillingManagerImpl(applicationContext, tracker, logger);
    }

    public ProductsManager createInventory(BillingManager manager, PreferenceStore appData, Tracker tracker) {
        return new AdFreeProductsManager(manager, appData, tracker);
    }

    public PromoDialogProvider createDialogPresenter(PreferenceStore appData, DialogFactory factory, ResourceProvider resourceProvider, Tracker tracker) {
        return new AdFreePromoDialog(appData, factory, resourceProvider, tracker);
    }
}
