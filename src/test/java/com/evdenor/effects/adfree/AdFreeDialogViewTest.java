/*
 * Builds the ad-free dialog through AlertDialogFactory inside a Robolectric activity, then checks
 * which price layout it shows and which product AdFreeDialogView.selectedSku reports. Products are
 * made from JSON strings by product. show hands back the most recently shown dialog from
 * ShadowDialog, so each test calls it once before reading any view.
 */
package com.evdenor.effects.adfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.effects.editro.R;
import com.evdenor.corelibrary.ui.AlertDialogFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The ad-free offer as the main screen shows it: one price as text, several as a choice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdFreeDialogViewTest {
    /**
     * The JSON is built by plain string concatenation, so a quote or backslash in sku, price or
     * description would break the object handed to SkuDetails.
     */
    private static SkuDetails product(String sku, String price, String description) throws Exception {
        return new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"" + price
                + "\",\"description\":\"" + description + "\"}");
    }

    private static AlertDialog show(SkuDetails... products) {
        Activity activity = Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get();
        new AlertDialogFactory().createViewDialogWithThreeButtons(activity, new AdFreeDialogView(activity, products),
                "Remove ads", "Buy", null, "Cancel", null, true, null);
        // The factory's result is not used; the dialog is taken as the latest one ShadowDialog
        // saw, which only works while no other dialog is shown after it.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void oneProductShowsItsPrice() throws Exception {
        AlertDialog dialog = show(product("adfree.1", "1.99 EUR", "Ad-free"));

        assertEquals("1.99 EUR", ((TextView) dialog.findViewById(R.id.view_ad_free_dialog_single_price_text_view)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.view_ad_free_dialog_multi_price_ui).getVisibility());
        assertEquals("adfree.1", AdFreeDialogView.selectedSku(dialog).getSku());
    }

    @Test
    public void severalProductsAreAChoiceWithTheMarkedOneChecked() throws Exception {
        // Three products go in but the group is expected to hold two buttons: adfree.1 and
        // adfree.3 share price and description. The one whose description starts with an asterisk
        // is expected checked at index 1.
        AlertDialog dialog = show(product("adfree.1", "1.99 EUR", "Ad-free"),
                product("adfree.2", "2.99 EUR", "*Ad-free, best value"),
                product("adfree.3", "1.99 EUR", "Ad-free"));

        RadioGroup group = dialog.findViewById(R.id.view_ad_free_dialog_multi_price_radio_group);
        assertEquals(View.GONE, dialog.findViewById(R.id.view_ad_free_dialog_single_price_ui).getVisibility());
        assertEquals(2, group.getChildCount());
        assertTrue(((RadioButton) group.getChildAt(1)).isChecked());
        assertEquals("adfree.2", AdFreeDialogView.selectedSku(dialog).getSku());

        ((RadioButton) group.getChildAt(0)).setChecked(true);
        // After the first button is checked, selectedSku returns the other product, so it reads
        // the group's current state rather than a choice fixed when the dialog was shown.
        assertEquals("adfree.1", AdFreeDialogView.selectedSku(dialog).getSku());
    }
}
