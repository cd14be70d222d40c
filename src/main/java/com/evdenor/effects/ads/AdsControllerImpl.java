/*
 * Decides whether and how ads are shown. It combines the cached ad configuration, the ad-free
 * purchase status and network connectivity with two managers: an AdManager for banner,
 * interstitial and rewarded display, and an AdLoader for native ads. Callers pass placement names,
 * which are checked against lists in the configuration and translated through AdIds before they
 * reach a manager. Accepted interstitial names are recorded in shownPlacements, which limits
 * canShowPlacement to one acceptance per name for this instance.
 */
package com.evdenor.effects.ads;

import com.evdenor.corelibrary.activity.ActivityHost;
import com.evdenor.corelibrary.ads.AdEventListener;
import com.evdenor.corelibrary.ads.AdManager;
import com.evdenor.corelibrary.ads.placement.AdLoader;
import com.evdenor.corelibrary.ads.placement.AdPlacement;
import com.evdenor.corelibrary.ads.placement.SkipStateListener;
import com.evdenor.corelibrary.adconfig.AdConfiguration;
import com.evdenor.corelibrary.device.NetworkStatus;
import com.evdenor.corelibrary.utils.Preconditions;
import com.evdenor.effects.adfree.ProductsManager;
import com.evdenor.effects.analytics.Tracker;
import com.evdenor.effects.config.ConfigLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * AdsController implementation.
 */
class AdsControllerImpl implements AdsController {
    /**
     * Holds the names accepted by the private tryShowPlacement. Only true is ever stored and no
     * entry is ever removed, so canShowPlacement checks presence alone.
     */
    private final Map<String, Boolean> shownPlacements = new HashMap<>();
    private final NetworkStatus networkStatusProvider;
    private final AdManager adsManager;
    private final AdLoader fanAdsManager;
    private final ConfigLoader configurationProvider;
    private final Tracker analyticsTracker;
    private final ProductsManager productsManager;
    /**
     * Starts true and changes only through setEnabled. The checks in this class gate on loaded
     * state, ad-free status and connectivity rather than on this flag.
     */
    private boolean enabled = true;

    public AdsControllerImpl(NetworkStatus networkStatusProvider, AdManager adsManager, AdLoader fanAdsManager,
                             ConfigLoader configurationProvider, ProductsManager productsManager,
                             Tracker analyticsTracker) {
        // Each dependency is checked in this order, and the first null one is named in the
        // exception, so no partly built instance is created.
        if (networkStatusProvider == null) {
            throw new IllegalArgumentException("networkStatusProvider cannot be null");
        } else if (adsManager == null) {
            throw new IllegalArgumentException("adsManager cannot be null");
        } else if (fanAdsManager == null) {
            throw new IllegalArgumentException("fanAdsManager cannot be null");
        } else if (configurationProvider == null) {
            throw new IllegalArgumentException("configurationProvider cannot be null");
        } else if (analyticsTracker == null) {
            throw new IllegalArgumentException("analyticsTracker cannot be null");
        } else if (productsManager == null) {
            throw new IllegalArgumentException("productsManager cannot be null");
        } else {
            this.configurationProvider = configurationProvider;
            this.adsManager = adsManager;
            this.fanAdsManager = fanAdsManager;
            this.networkStatusProvider = networkStatusProvider;
            this.analyticsTracker = analyticsTracker;
            this.productsManager = productsManager;
        }
    }

    /**
     * Linear scan that returns the first entry whose id equals productId, skipping null entries.
     * It returns null when nothing matches, including for an empty list.
     */
    private AdConfiguration.AdPlacements.NativeAdEntry findProduct(String productId, List<AdConfiguration.AdPlacements.NativeAdEntry> products) {
        for (AdConfiguration.AdPlacements.NativeAdEntry adEntry : products) {
            if (adEntry != null && adEntry.getId().equals(productId)) {
                return adEntry;
            }
        }
        return null;
    }

    private List<AdPlacement> filterFanPlacements(AdPlacement... placements) {
        final List<AdPlacement> result = new ArrayList<>();
        final List<AdConfiguration.AdPlacements.NativeAdEntry> fanConfig = configurationProvider.loadCachedConfiguration().getPlacements().getNativeAds();
        for (AdPlacement placement : placements) {
            // Keeps the input order and drops names absent from the native ad list. For example,
            // with candidates fan_main at priority 1 and fan_other at priority 2, and a
            // configuration listing only fan_main, the result is one placement holding the AdIds
            // id for fan_main at priority 1. A name that is configured but missing from AdIds gets
            // a null placement id.
            if (findProduct(placement.placementId, fanConfig) != null) {
                result.add(new AdPlacement(AdIds.getFanPlacementId(placement.placementId), placement.priority));
            }
        }
        return result;
    }

    private boolean tryShowPlacement(String placementId, boolean randomize, AdEventListener eventListener) {
        // All three gates must hold: an ad is loaded, the user has not bought ad-free, and the
        // device is online. If any gate fails, the result is false and the configuration is not
        // read.
        if (this.adsManager.isAdLoaded() && !this.productsManager.isAdFree() && this.networkStatusProvider.isConnected()) {
            for (AdConfiguration.AdPlacements.InterstitialAdEntry interstitialAdEntry : this.configurationProvider.loadCachedConfiguration().getPlacements().getInterstitials()) {
                // The conditions short-circuit: the listener is asked only about entries whose id
                // matches, and the random draw happens only after the listener agrees. With
                // randomize on, nextInt(rate) == 0 passes with a chance of 1 in rate, so a rate of
                // 4 passes about one call in four and a rate of 1 always passes. A rate of zero or
                // below makes nextInt throw IllegalArgumentException. If several entries share the
                // id, a failed draw on one lets the next entry try.
                if (interstitialAdEntry.getId().equals(placementId) && ((eventListener == null || eventListener.onAdEvent(interstitialAdEntry)) && (!randomize || new Random().nextInt(interstitialAdEntry.getRate()) == 0))) {
                    // The name is recorded before the manager is asked, so it counts as shown even
                    // when isPlacementEnabled returns false. No ad is displayed by this method.
                    this.shownPlacements.put(placementId, true);
                    return this.adsManager.isPlacementEnabled(AdIds.getAdUnitId(placementId));
                }
            }
        }
        return false;
    }

    @Override // com.evdenor.effects.ads.AdsController
    public int getDisplayedCount() {
        return this.adsManager.getAdCount();
    }

    @Override // com.evdenor.effects.ads.AdsController
    public void showInterstitialOn(ActivityHost activityHost) {
        // AdMobAdsManager pauses the banner in showBanner.
        this.adsManager.showBanner(activityHost);
    }

    @Override // com.evdenor.effects.ads.AdsController
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Uses the native ad loader, not the AdManager. It needs the loader to be available, no
     * ad-free purchase and a connection, and then at least one candidate that survives
     * filterFanPlacements. On success the skip listener goes to the loader; on every other path
     * the listener is told skipping is not allowed before false is returned.
     */
    @Override // com.evdenor.effects.ads.AdsController
    public boolean showInterstitial(ActivityHost activityHost, int closeButtonMarginRight, int closeButtonMarginTop, boolean closeButtonAlignedRight, int skipTimeout, SkipStateListener skipStateListener, AdPlacement... placementId) {
        Preconditions.checkNotNull(activityHost, "activity");
        Preconditions.checkNotNull(skipStateListener, "adListener");
        if (this.fanAdsManager.isAvailable() && !this.productsManager.isAdFree() && this.networkStatusProvider.isConnected()) {
            List<AdPlacement> fanPlacements = filterFanPlacements(placementId);
            if (fanPlacements.size() > 0) {
                return this.fanAdsManager.showAd(activityHost, fanPlacements, closeButtonMarginRight, closeButtonMarginTop, closeButtonAlignedRight, skipTimeout, skipStateListener);
            }
        }
        skipStateListener.updateSkipAllowed(false);
        return false;
    }

    /**
     * Checks the name against the banner list through hasPlacement, then asks the AdManager for an
     * interstitial in that view with that ad unit. A configured banner name missing from the AdIds
     * view table makes getViewId throw NullPointerException.
     */
    @Override // com.evdenor.effects.ads.AdsController
    public boolean showBannerPlacement(ActivityHost activityHost, String placementId, int closeButtonMarginRight, int closeButtonMarginTop, boolean closeButtonAlignedRight, int delayedCloseDelay, int skipTimeout) {
        if (hasPlacement(placementId)) {
            return this.adsManager.showInterstitial(activityHost, AdIds.getViewId(placementId), AdIds.getAdUnitId(placementId), closeButtonMarginRight, closeButtonMarginTop, closeButtonAlignedRight, delayedCloseDelay, skipTimeout);
        }
        return false;
    }

    @Override // com.evdenor.effects.ads.AdsController
    public boolean showPlacement(ActivityHost activityHost, String placementId, boolean voluntary, boolean allowSkip, int delayedCloseDelay, int skipTimeout) {
        return hasPlacement(placementId) && this.adsManager.showRewarded(activityHost, AdIds.getViewId(placementId), AdIds.getAdUnitId(placementId), voluntary, allowSkip, delayedCloseDelay, skipTimeout);
    }

    @Override // com.evdenor.effects.ads.AdsController
    public boolean hasPlacement(String placementId) {
        // Same three gates as the private tryShowPlacement. A null name never matches, because
        // equals is called on the configured id.
        if (this.adsManager.isAdLoaded() && !this.productsManager.isAdFree() && this.networkStatusProvider.isConnected()) {
            Iterator<AdConfiguration.AdPlacements.BannerAdEntry> it = this.configurationProvider.loadCachedConfiguration().getPlacements().getBanners().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                } else if (it.next().getId().equals(placementId)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override // com.evdenor.effects.ads.AdsController
    public boolean tryShowPlacement(String placementId, AdEventListener eventListener) {
        // This public form always draws against the configured rate and may consult the listener.
        // It records into shownPlacements but does not read it.
        return tryShowPlacement(placementId, true, eventListener);
    }

    @Override // com.evdenor.effects.ads.AdsController
    public void onResumeActivity(ActivityHost activityHost) {
        // AdMobAdsManager resumes the banner in loadAd.
        this.adsManager.loadAd(activityHost);
    }

    @Override // com.evdenor.effects.ads.AdsController
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Allows one acceptance per name. The first call that passes records the name, so a later call
     * with the same name returns false even if no ad was displayed. No random draw and no listener
     * apply here, and a name already accepted by the public tryShowPlacement is also refused.
     */
    @Override // com.evdenor.effects.ads.AdsController
    public boolean canShowPlacement(String placementId) {
        if (this.shownPlacements.containsKey(placementId)) {
            return false;
        }
        return tryShowPlacement(placementId, false, null);
    }

    @Override // com.evdenor.effects.ads.AdsController
    public void onPauseActivity(ActivityHost activityHost) {
        // AdMobAdsManager pauses the banner in showBanner; the next onResumeActivity resumes it.
        this.adsManager.showBanner(activityHost);
    }

    /**
     * Destroy hides the banner, while pause and showInterstitialOn call showBanner.
     */
    @Override // com.evdenor.effects.ads.AdsController
    public void onDestroyActivity(ActivityHost activityHost) {
        this.adsManager.hideBanner(activityHost);
    }
}
