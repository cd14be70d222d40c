package com.evdenor.corelibrary.ads.placement;

import java.util.List;

import com.evdenor.corelibrary.activity.ActivityHost;

/**
 * Loads and shows placement-specific ads from specific provider.
 */
public interface AdLoader {
    /** @return True if ads of this type are available, false otherwise. */
    boolean isAvailable();

    /**
     * Shows ad for given list of placements.
     *
     * @param activity Host activity.
     * @param placements List of ad placements to choose from.
     * @param startIndex List index from which to check for available placements.
     * @param length Length to search placements within.
     * @param searchToEnd True if search should go from start index to the end of list.
     * @param timeoutSeconds Timeout in seconds.
     * @param skipStateListener State listener.
     * @return True if ad was shown or false otherwise.
     */
    boolean showAd(ActivityHost activity,
                   List<AdPlacement> placements,
                   int startIndex,
                   int length,
                   boolean searchToEnd,
                   int timeoutSeconds,
                   SkipStateListener skipStateListener);
}
