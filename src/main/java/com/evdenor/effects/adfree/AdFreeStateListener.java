package com.evdenor.effects.adfree;

/**
 * Defines an interface for responding to ad-free state changes.
 */
public interface AdFreeStateListener {

    /**
     * Indicates that the available ad-free products have changed.
     */
    void onProductsChanged();

    /**
     * Indicates that the ad-free state of the application has changed.
     */
    void onAdFreeStateChanged();
}
