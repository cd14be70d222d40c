package com.evdenor.corelibrary.ads;

import com.evdenor.corelibrary.activity.ActivityHost;

/**
 * Manages ads shown in the program.
 */
public interface AdManager {
    /**
     * Loads ads.
     * @param activity Activity host.
     */
    void loadAd(ActivityHost activity);

    /** @return True if any ad is loaded, false otherwise. */
    boolean isAdLoaded();

    /**
     * Shows interstitial ad.
     * @param activity Activity host.
     * @param adType Specific ad type to show.
     * @param placementId Ad placement to use to show ad.
     * @param capSeconds Time interval to cap ad at.
     * @param timeout Timeout in seconds.
     * @param isSkippable Defines if ad is skippable.
     * @param skipDelay Delay in seconds after which ad is skippable.
     * @param options Additional options.
     * @return True if show ad operation is started, false otherwise.
     */
    boolean showInterstitial(ActivityHost activity,
                             int adType,
                             String placementId,
                             int capSeconds,
                             int timeout,
                             boolean isSkippable,
                             int skipDelay,
                             int options);

    /**
     * Shows rewarded ad.
     * @param activity Activity host.
     * @param adType Specific ad type to show.
     * @param placementId Ad placement to use to show ad.
     * @param closeable Defines if ad can be closed.
     * @param allowExit Defines if user can exit the ad.
     * @param closeDelay Delay in seconds after which ad can be closed.
     * @param options Additional options.
     * @return True if show ad operation is started, false otherwise.
     */
    boolean showRewarded(ActivityHost activity,
                         int adType,
                         String placementId,
                         boolean closeable,
                         boolean allowExit,
                         int closeDelay,
                         int options);

    /**
     * Checks if placement is enabled.
     * @param placementId Placement ID to check.
     * @return True if placement is enabled, false otherwise.
     */
    boolean isPlacementEnabled(String placementId);

    /** @return Number of ads watched so far. */
    int getAdCount();

    /** Shows banner in given activity. */
    void showBanner(ActivityHost activity);

    /** Requests the user's ad consent information; the answer arrives asynchronously. */
    void pauseAds();

    /** Resumes ads for given activity. */
    void resumeAd(ActivityHost activity);

    /** Hides banner in given activity. */
    void hideBanner(ActivityHost activity);

    /**
     * Returns whether the manager has finished initializing. Implementations decide how calls made
     * before that point behave.
     */
    boolean isInitialized();

    /**
     * Returns whether the user's EU consent is asked for ads (the request location is in the EEA
     * or unknown). This is separate from isPlacementEnabled, which checks one placement, and from
     * isAdLoaded.
     */
    boolean areAdsEnabled();
}
