package com.evdenor.corelibrary.promo;

import com.evdenor.corelibrary.adconfig.AdConfiguration;

/**
 * Interface to be implemented by all promo filters.
 * A promo filter can be used to further filter potentially eligible promos based on additional
 * built-in constraints and remote configuration entry which was received.
 */
public interface PromoFilter {
    /**
     * Determines whether the given promo is accepted or not.
     * @param promoSpec Promo spec to check.
     * @param configurationEntry Configuration entry for the given promo.
     * @return True if promo is accepted, false otherwise.
     */
    boolean accepts(PromoSpec promoSpec, AdConfiguration configurationEntry);
}
