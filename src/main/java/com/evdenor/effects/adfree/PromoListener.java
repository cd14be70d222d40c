package com.evdenor.effects.adfree;

/**
 * Informs potential components that a promotion was accepted.
 *
 */
public interface PromoListener {
    /**
     * The promotion has been accepted.
     */
    void onPromoAccepted();
}
