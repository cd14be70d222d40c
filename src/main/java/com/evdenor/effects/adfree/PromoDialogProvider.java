package com.evdenor.effects.adfree;

import com.evdenor.corelibrary.activity.ActivityHost;
import com.evdenor.corelibrary.ui.DialogHandle;

/**
 * Provides a dialog promoting the ad-free product.
 * <p/>
 * Instances are provided by {@link PromoDialogProviderFactory}.
 */
public interface PromoDialogProvider {

    /**
     * Shows the promotion dialog to the user.
     *
     * @param activity              Activity that will host the promotion.
     * @param productsPromoListener Listener notified when the promotion is accepted.
     *
     * @return Dialog handle, or null if the promotion is not shown.
     */
    DialogHandle show(ActivityHost activity, PromoListener productsPromoListener);

    /**
     * Initializes the dialog provider. Must be called before {@link #show(ActivityHost, PromoListener)}.
     */
    void initialize();
}
