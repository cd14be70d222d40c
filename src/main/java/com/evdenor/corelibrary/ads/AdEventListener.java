package com.evdenor.corelibrary.ads;

import com.evdenor.corelibrary.adconfig.AdConfiguration.AdPlacements.InterstitialAdEntry;

/**
 * A listener can veto an interstitial. Returning false cancels the ad entry's event.
 */
public interface AdEventListener {
    /**
     * Called when an ad event occurs, with the possibility to cancel the event.
     * @param adEntryAboutToBeCancelled Interstitial ad entry of the event.
     * @return True if ad shall proceed, false if ad shall be cancelled.
     */
    boolean onAdEvent(InterstitialAdEntry adEntryAboutToBeCancelled);
}
