/*
 * Wires a products manager from BillingModule over the preferences and the BillingClient test
 * store, fills the store with one product and a purchase, and checks that the manager still
 * reports no ad-free state and no purchases. The store is reached through static calls, so
 * emptyStore clears it after each test.
 */
package com.evdenor.effects.adfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.evdenor.corelibrary.data.DataModule;
import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.logging.NoOpLogger;
import com.evdenor.effects.analytics.Tracker;
import com.evdenor.effects.analytics.TrackerModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PurchaseCheckTest {
    @After
    public void emptyStore() {
        // Without this, the product and purchase added through the static store calls would remain
        // for later tests in the same process.
        BillingClient.clearStore();
    }

    @Test
    public void setupWithTheFirstCommitsKeyLeavesTheUserUnpaid() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceStore preferences = new DataModule().providePreferences(context);
        // Neither a stored ad-free state nor a product and purchase in the store pass the check.
        preferences.putInt("quant_index", 1);
        BillingClient.addSkuDetails(new SkuDetails(
                "{\"productId\":\"adfree.1\",\"type\":\"inapp\",\"price\":\"1.00\",\"description\":\"*\"}"));
        BillingClient.addPurchase(new Purchase("{\"productId\":\"adfree.1\",\"purchaseState\":0}", "signature"));
        Tracker tracker = new TrackerModule().create(context, preferences);
        BillingModule module = new BillingModule();
        ProductsManager products = module.createInventory(
                module.createBillingManager(context, new NoOpLogger(), tracker), preferences, tracker);

        // The main, setup and photo screens each set up the products manager.
        products.setup(true);
        // Setting up twice in a row makes the assertions cover a manager that has been set up more
        // than once.
        products.setup(true);
        // Idling the main looper runs any tasks queued there, such as those the setups may have
        // posted, so the checks below see settled state rather than pending work.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(products.isAdFree());
        assertFalse(products.hasPurchase());
        // The purchases are expected as an empty array, not null.
        assertEquals(0, products.getPurchases().length);
    }
}
