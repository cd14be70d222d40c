package com.evdenor.corelibrary.promo;

import android.content.Context;

import com.evdenor.corelibrary.ui.DialogHandle;

/**
 * Interface to be implemented by all classes providing promo information and visualisation.
 */
public interface PromoProvider {
    /**
     * Selects specification of a promo to display.
     * @param promoFilter Filter used to further filter potentially eligible promos. Can be null.
     * @return Selected promo spec, or null if no promo is eligible.
     */
    PromoSpec selectPromo(PromoFilter promoFilter);

    /**
     * Selects a promo to display and returns an instance of a dialog
     * which encapsulates the Android AlertDialog used to display the promo.
     * @param promoFilter Filter used to further filter potentially eligible promos. Can be null.
     * @return Instance of a ManagedDialog wrapping the Android AlertDialog, or null if no promo
     * is eligible.
     */
    public DialogHandle showPromo(Context activityContext, PromoFilter promoFilter);

    /**
     * Builds an Android AlertDialog which displays promo with the given ID and
     * returns an instance of a dialog which encapsulates the created AlertDialog.
     * @param id ID of promo to display.
     * @return Instance of a ManagedDialog wrapping the Android AlertDialog.
     */
    DialogHandle showPromoById(String id, Context activityContext, byte[] preloadedGifBytes);

    /**
     * Selects specification of an updated promo to display.
     * @param promoFilter Filter used to further filter potentially eligible promos. Can be null.
     * @return Selected promo spec, or null if no promo is eligible.
     */
    PromoSpec selectUpdatedPromo(PromoFilter promoFilter);
}
