package com.evdenor.admob;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.evdenor.corelibrary.activity.ActivityHost;
import com.evdenor.corelibrary.ads.AdManager;
import com.evdenor.corelibrary.ads.BannerAdPlaceholder;
import com.evdenor.corelibrary.common.ParallelAsyncTask;
import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.utils.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class for working with AdMob ads.
 */
public class AdMobAdsManager implements AdManager {

    /**
     * Configuration for AdMob ad views.
     */
    public static class Marker {
    }

    /**
     * Application context.
     */
    private final Context applicationContext;

    /**
     * Configuration for AdMob Ad views.
     */
    private final Marker adViewConfiguration;

    /**
     * Provides abstracted access to device info.
     */
    private final DeviceInfo deviceInfoProvider;

    /**
     * Provides abstracted access to shared preferences.
     */
    private final PreferenceStore sharedPreferencesProvider;

    /**
     * Interstitial ads by ad unit id.
     */
    private final Map<String, InterstitialAd> interstitialsByAdUnitId;

    /**
     * Interstitial ads whose loading failed.
     */
    private final List<InterstitialAd> pendingInterstitials;

    /**
     * Whether to present personalized ads.
     */
    private boolean personalizedAds;

    /**
     * Whether we detected location from which we should ask for
     * consent.
     */
    private boolean unknownOrEu;

    /**
     * Whether we successfully obtained consent status for the current
     * location.
     */
    private boolean consentKnown;

    /**
     * Lock object for thread-safe access to internal state.
     */
    private final Object lock;

    /**
     * AdMob publisher ID.
     */
    private final String publisherId;

    /**
     * Predefined test device IDs for AdMob.
     */
    private static final String[] testDeviceIds = {
            "B3EEABB8EE11C2BE770B684D95219ECB",
            "EF2BA20D38010A9F98488C1976806738",
            "05DE47F6D7E6AB63931EE6EE9F56B461",
            "F2264698BE7AEAD0143DABA796D48910",
            "C75A57E51A2F2D453B1CD2AEC8A0572C",
            "B7C5A4C0F3DB7670E6DCFBCABAA58701"
    };

    /**
     * AdMob application ID.
     */
    private final String appId;

    /**
     * Ad size bounds for small banner ad size.
     * Size units are density-independent pixels.
     */
    private static final AdSizeBounds sizeSmall = new AdSizeBounds(280, 1200, 80, 612);

    /**
     * Ad size bounds for medium banner ad size.
     * Size units are density-independent pixels.
     */
    private static final AdSizeBounds sizeMedium = new AdSizeBounds(280, 1200, 132, 1200);

    /**
     * Ad size bounds for large banner ad size.
     * Size units are density-independent pixels.
     */
    private static final AdSizeBounds sizeLarge = new AdSizeBounds(280, 1200, 250, 1200);

    /**
     * Creates new instance of this class.
     * @param applicationContext Application context.
     * @param adViewConfiguration Configuration for AdMob Ad views.
     * @param deviceInfoProvider Provides abstracted access to device info.
     * @param sharedPreferencesProvider Provides abstracted access to shared preferences.
     * @param publisherId AdMob publisher ID.
     * @param appId AdMob application ID.
     */
    public AdMobAdsManager(Context applicationContext, Marker adViewConfiguration,
                           DeviceInfo deviceInfoProvider, PreferenceStore sharedPreferencesProvider,
                           String publisherId, String appId) {
        super();

        this.lock = new Object();
        this.interstitialsByAdUnitId = new HashMap<>();
        this.pendingInterstitials = new ArrayList<>();

        // Any null dependency fails here with IllegalArgumentException, and publisherId and appId
        // must be non-empty, so later code never checks these fields again.
        if (applicationContext == null) {
            throw new IllegalArgumentException("applicationContext cannot be null.");
        } else if (adViewConfiguration == null) {
            throw new IllegalArgumentException("adViewConfiguration cannot be null.");
        } else if (deviceInfoProvider == null) {
            throw new IllegalArgumentException("deviceInfoProvider cannot be null.");
        } else if (sharedPreferencesProvider == null) {
            throw new IllegalArgumentException("sharedPreferencesProvider cannot be null.");
        }

        Preconditions.checkNotEmpty(publisherId, "publisherId");
        Preconditions.checkNotEmpty(appId, "appId");

        this.applicationContext = applicationContext;
        this.adViewConfiguration = adViewConfiguration;
        this.deviceInfoProvider = deviceInfoProvider;
        this.sharedPreferencesProvider = sharedPreferencesProvider;
        this.publisherId = publisherId;
        this.appId = appId;

        // This runs last because applyConsent synchronizes on lock. It passes saveToStore false,
        // so restoring does not write back the values it just read.
        readSavedConsent();
    }

    /**
     * Returns whether ads are available.
     * @return Always true.
     */
    @Override
    public boolean isAdLoaded() {
        return true;
    }

    @Override
    public boolean areAdsEnabled() {
        // Reads are made under lock because applyConsent can write these flags from the consent
        // callback's thread.
        synchronized (lock) {
            return unknownOrEu;
        }
    }

    @Override
    public boolean isInitialized() {
        synchronized (lock) {
            return consentKnown;
        }
    }

    /**
     * Builds new ad request.
     * @return New ad request.
     */
    private AdRequest.Builder buildAdRequest() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        for (int i = 0; i < testDeviceIds.length; i++) {
            adRequestBuilder = adRequestBuilder.addTestDevice(testDeviceIds[i]);
        }

        // When personalized ads are off, the request carries the "npa" extra set to "1" for the
        // AdMob adapter. Banners and interstitials both use this builder, so the same consent rule
        // applies to both.
        if (!isPersonalizedAds()) {
            Bundle npaExtrasBundle = new Bundle();
            npaExtrasBundle.putString("npa", "1");

            adRequestBuilder = adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, npaExtrasBundle);
        }

        return adRequestBuilder;
    }

    /**
     * Loads AdMob ad.
     * @param layoutHostActivity Application activity, which contains placeholder for Ad.
     */
    private void loadAdRequest(ActivityHost layoutHostActivity) {
        if (layoutHostActivity == null) {
            throw new IllegalArgumentException("activity cannot be null");
        }

        // This must run after the banner has been added. If no banner is found, it throws rather
        // than doing nothing.
        AdMobBannerView adView = findAdView(layoutHostActivity);

        if (adView == null) {
            throw new IllegalArgumentException("activity argument is not valid - " +
                    "ad view cannot be retrieved.");
        }

        AdRequest adRequest = buildAdRequest().build();

        adView.loadAd(adRequest);
    }

    /**
     * Returns AdMob ad view from specified activity.
     * @param activityHost Application activity, which contains placeholder for Ad.
     * @return AdMob ad view from specified activity.
     */
    private AdMobBannerView findAdView(ActivityHost activityHost) {
        RelativeLayout overlayLayout = activityHost.getOverlayLayout();

        // The search order is the overlay's direct children first, then the placeholder's first
        // child. A banner nested deeper in the overlay is not found.
        if (overlayLayout == null) {
            // Fall back to the banner placeholder.
            return findAdViewInPlaceholder(activityHost);
        }

        int childCount = overlayLayout.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = overlayLayout.getChildAt(i);

            if (child instanceof AdMobBannerView) {
                return (AdMobBannerView)child;
            }
        }

        return findAdViewInPlaceholder(activityHost);
    }

    /**
     * Adds AdMob banner to the activity's banner placeholder.
     * @param activityHost Application activity, on which we are adding AdMob ad.
     * @param adViewId Id for the added AdMob ad layout view.
     * @param adUnitId AdMob ad unit id.
     * @param placementTop Whether the Ad is at the top or at the bottom of the screen.
     * @param backgroundColorResId Ad layout background color resource id.
     * @param paddingResId AdMob ad padding resource id.
     */
    private void addBannerToPlaceholder(ActivityHost activityHost, int adViewId, String adUnitId,
                                        boolean placementTop, int backgroundColorResId, int paddingResId) {
        if (activityHost == null) {
            throw new IllegalArgumentException("activity cannot be null");
        } else if (adUnitId == null || adUnitId.equals("")) {
            throw new IllegalArgumentException("adUnitId cannot be null or empty");
        }

        BannerAdPlaceholder adPlaceholder = findPlaceholder(activityHost);
        if (adPlaceholder == null) {
            throw new IllegalArgumentException("banner placeholder is not available");
        }

        adPlaceholder.setFocusable(false);

        // This is the same size that fitsScreen measures, so the fit check matches the banner that
        // is actually added.
        AdMobBannerView adView = new AdMobBannerView(activityHost.getContext(), AdSize.MEDIUM_RECTANGLE,
                placementTop, adUnitId, backgroundColorResId, paddingResId);
        adView.setId(adViewId);
        adView.setFocusable(false);

        RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);

        adPlaceholder.addView(adView, adLayoutParams);
    }

    /**
     * Adds AdMob banner to the activity's content.
     * @param activityHost Application activity, on which we are adding AdMob ad.
     * @param adViewId Id for the added AdMob ad layout view.
     * @param adUnitId AdMob ad unit id.
     * @param anchorAtEdge Whether to skip anchoring the adjacent content view below or above
     *                     the Ad.
     * @param placementTop Whether the Ad is at the top or at the bottom of the screen.
     * @param backgroundColorResId Ad layout background color resource id.
     * @param paddingResId AdMob ad padding resource id.
     */
    private void addBannerToLayout(ActivityHost activityHost, int adViewId, String adUnitId,
                                   boolean anchorAtEdge, boolean placementTop,
                                   int backgroundColorResId, int paddingResId) {
        if (activityHost == null) {
            throw new IllegalArgumentException("activity cannot be null");
        } else if (adUnitId == null || adUnitId.equals("")) {
            throw new IllegalArgumentException("adUnitId cannot be null or empty");
        }

        RelativeLayout contentRelativeLayout = activityHost.getOverlayLayout();

        if (contentRelativeLayout == null) {
            throw new IllegalArgumentException("activity main layout is not available");
        }

        // The neighbour is picked before the banner is added. Otherwise, for a bottom banner, the
        // last child would be the banner itself.
        View adjacentView = null;
        int childCount = contentRelativeLayout.getChildCount();
        if (childCount > 0) {
            if (placementTop) {
                adjacentView = contentRelativeLayout.getChildAt(0);
            } else {
                adjacentView = contentRelativeLayout.getChildAt(childCount - 1);
            }
        }

        // This size makes AdMobBannerView stretch to full width, which matches the MATCH_PARENT
        // params set below.
        AdMobBannerView adView = new AdMobBannerView(activityHost.getContext(), AdSize.SMART_BANNER,
                placementTop, adUnitId, backgroundColorResId, paddingResId);
        adView.setId(adViewId);
        adView.setFocusable(false);

        RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adLayoutParams.addRule(placementTop ? RelativeLayout.ALIGN_PARENT_TOP :
                RelativeLayout.ALIGN_PARENT_BOTTOM);
        adView.setLayoutParams(adLayoutParams);

        contentRelativeLayout.addView(adView);

        // Anchoring the neighbour to the banner's id keeps content off the banner. This needs
        // adViewId to be unique in this layout. The cast holds because the neighbour is a direct
        // child of a RelativeLayout.
        if (!anchorAtEdge && adjacentView != null) {
            RelativeLayout.LayoutParams adjacentViewParams =
                    (RelativeLayout.LayoutParams) adjacentView.getLayoutParams();
            adjacentViewParams.addRule(placementTop ? RelativeLayout.BELOW :
                    RelativeLayout.ABOVE, adViewId);
        }
    }

    @Override
    public void pauseAds() {
        Preconditions.checkNotEmpty(publisherId, "publisherId");

        // The consent status for this publisher arrives asynchronously in the listener below, not
        // before this method returns.
        final ConsentInformation consentInformation = ConsentInformation.getInstance(applicationContext);
        String[] publisherIds = {publisherId};

        consentInformation.requestConsentInfoUpdate(
                publisherIds, new ConsentInfoUpdateListener() {
                    @Override
                    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                        boolean requestLocationInEeaOrUnknown = consentInformation.isRequestLocationInEeaOrUnknown();

                        // PERSONALIZED and NON_PERSONALIZED are applied as given. For UNKNOWN,
                        // personalized ads are on only when the request location is outside the
                        // EEA and not unknown. In every case consent is marked known and the
                        // result is saved.
                        if (consentStatus == ConsentStatus.PERSONALIZED) {
                            applyConsent(true, requestLocationInEeaOrUnknown, true, true);

                        } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                            applyConsent(false, requestLocationInEeaOrUnknown, true, true);

                        } else if (consentStatus == ConsentStatus.UNKNOWN) {
                            applyConsent(!requestLocationInEeaOrUnknown,
                                    requestLocationInEeaOrUnknown, true, true);
                        }
                    }

                    // On failure the previous consent state is kept unchanged.
                    @Override
                    public void onFailedToUpdateConsentInfo(String s) {
                    }
                });
    }

    @Override
    public void loadAd(ActivityHost activityHost) {
        if (activityHost == null) {
            throw new IllegalArgumentException("activity cannot be null");
        }

        AdMobBannerView adView = findAdView(activityHost);
        // A missing banner is not an error here; the call simply does nothing.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void showBanner(ActivityHost activityHost) {
        if (activityHost == null) {
            throw new IllegalArgumentException("activity cannot be null");
        }

        AdMobBannerView adView = findAdView(activityHost);
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void resumeAd(ActivityHost activityHost) {
        if (activityHost == null) {
            throw new IllegalArgumentException("activity cannot be null");
        }

        AdMobBannerView adView = findAdView(activityHost);
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void hideBanner(ActivityHost activityHost) {
        if (activityHost == null) {
            throw new IllegalArgumentException("activity cannot be null");
        }

        // Only banners among the overlay's children are removed; a banner in the placeholder is
        // left as it is.
        RelativeLayout overlayLayout = activityHost.getOverlayLayout();
        if (overlayLayout == null) {
            return;
        }

        int childCount = overlayLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = overlayLayout.getChildAt(i);

            if (child instanceof AdMobBannerView) {
                AdMobBannerView adView = (AdMobBannerView)child;

                adView.resume();
                adView.destroy();

                overlayLayout.removeView(child);

                // The loop stops right after removeView, so the stale childCount and the shifted
                // indices are never used.
                break;
            }
        }
    }

    /**
     * Returns AdMob ad view from specified activity.
     * @param activityHost Application activity, which contains placeholder for Ad.
     * @return AdMob ad view from specified activity.
     */
    private AdMobBannerView findAdViewInPlaceholder(ActivityHost activityHost) {
        BannerAdPlaceholder adPlaceholder = findPlaceholder(activityHost);

        if (adPlaceholder != null) {
            // Only the first child is checked. An empty placeholder gives a null child and so a
            // null result.
            View child = adPlaceholder.getChildAt(0);

            if (child != null && child instanceof AdMobBannerView) {
                return (AdMobBannerView)child;
            }
        }

        return null;
    }

    /**
     * Reads previously saved consent preferences.
     */
    private void readSavedConsent() {
        // When nothing is saved yet, personalization defaults to off and location to -1. The value
        // -1 counts as "unknown or EU" but leaves consent not known. Examples: a stored 0 gives
        // unknownOrEu false and consentKnown true; a missing value gives true and false.
        int pa = sharedPreferencesProvider.getInt("pa_on", 0);
        int euOrUnknown = sharedPreferencesProvider.getInt("unknown_or_eu", -1);

        applyConsent(pa > 0, euOrUnknown == 1 || euOrUnknown == -1, euOrUnknown >= 0, false);
    }

    /**
     * Saves consent preferences.
     */
    private static class SavePreferencesTask extends ParallelAsyncTask<Void, Void, Void> {
        /**
         * Preferences store to which to save data.
         */
        private final PreferenceStore preferences;

        /**
         * Whether personalized ads are turned on.
         */
        private final boolean personalized;

        /**
         * Whether we detected location from which we should ask for consent.
         */
        private final boolean unknownOrEu;

        /**
         * Creates new instance.
         * @param preferences Preferences store to which to save the data.
         * @param personalized Whether personalized ads are turned on.
         * @param unknownOrEu Whether we detected location from which we should ask for consent.
         */
        private SavePreferencesTask(PreferenceStore preferences, boolean personalized,
                                    boolean unknownOrEu) {
            Preconditions.checkNotNull(preferences, "sharedPreferencesProvider");

            this.preferences = preferences;
            this.personalized = personalized;
            this.unknownOrEu = unknownOrEu;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only 0 or 1 are ever written, so readSavedConsent sees its -1 default only before
            // the first save. The writes happen off the calling thread.
            preferences.putInt("pa_on", personalized ? 1 : 0);
            preferences.putInt("unknown_or_eu", unknownOrEu ? 1 : 0);

            return null;
        }
    }

    /**
     * Applies details about user consent to the Ads manager.
     * @param pa Whether personalized ads should be shown.
     * @param unknownOrEu Whether we detected location from which we should ask for consent.
     * @param consentKnown Whether consent status for the current location is known.
     * @param saveToStore Whether to save provided details to preferences storage.
     */
    private void applyConsent(boolean pa, boolean unknownOrEu, boolean consentKnown,
                              boolean saveToStore) {
        // All three flags change together under lock, so a reader never sees a mix of old and new
        // values. The save task is started after the lock is released.
        synchronized (lock) {
            personalizedAds = pa;
            this.unknownOrEu = unknownOrEu;
            this.consentKnown = consentKnown;
        }

        if (saveToStore) {
            new SavePreferencesTask(sharedPreferencesProvider, pa, unknownOrEu)
                    .executeParallel(new Void[0]);
        }
    }

    /**
     * Returns whether to present personalized ads.
     * @return Whether to present personalized ads?
     */
    private boolean isPersonalizedAds() {
        synchronized (lock) {
            return personalizedAds;
        }
    }

    /**
     * Does the ad fit into the given maximum width and height?
     * @param maxWidth Maximum ad width.
     * @param maxHeight Maximum ad height.
     * @param activity Activity in which the ad is shown.
     * @return True if the ad fits, false otherwise.
     */
    private boolean fitsScreen(int maxWidth, int maxHeight, ActivityHost activity) {
        // Both limits must hold. Example: if the size reports width 320 and height 50, limits of
        // 400 and 60 pass, while limits of 300 and 60 fail.
        Context context = activity.getContext();
        int height = AdSize.MEDIUM_RECTANGLE.getHeightInPixels(context);

        return AdSize.MEDIUM_RECTANGLE.getWidthInPixels(context) <= maxWidth && height <= maxHeight;
    }

    /**
     * Loads new interstitial ad.
     * @param interstitial Ad that needs to be loaded.
     */
    private void loadInterstitial(InterstitialAd interstitial) {
        // Interstitials use the same builder as banners, so the same device IDs and the same
        // non-personalized flag apply.
        AdRequest.Builder adRequestBuilder = buildAdRequest();
        interstitial.loadAd(adRequestBuilder.build());
    }

    /**
     * Returns appropriate AdMob placeholder for the specified activity, or null in case no
     * placeholder is available.
     * @param activityHost Activity for which to get the placeholder.
     * @return Appropriate AdMob placeholder for the specified activity, or null in case no
     * placeholder is available.
     */
    private BannerAdPlaceholder findPlaceholder(ActivityHost activityHost) {
        RelativeLayout rootRelativeLayout = activityHost.getRootLayout();
        if (rootRelativeLayout == null) {
            return null;
        }

        int childCount = rootRelativeLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = rootRelativeLayout.getChildAt(i);

            if (child instanceof BannerAdPlaceholder) {
                return (BannerAdPlaceholder)child;
            }
        }

        return null;
    }

    @Override
    public boolean showInterstitial(ActivityHost layoutHostActivity, int adViewId, String adUnitId,
                                    int adWidth, int adHeight, boolean placementTop,
                                    int backgroundColorResId, int paddingResId) {
        // If there is already an active ad, do not show a new one.
        AdMobBannerView adView = findAdView(layoutHostActivity);
        // False means nothing was changed. True is returned only after the banner was added to the
        // placeholder and a request was started.
        if (adView != null) {
            return false;
        }

        if (fitsScreen(adWidth, adHeight, layoutHostActivity)) {
            addBannerToPlaceholder(layoutHostActivity, adViewId, adUnitId, placementTop,
                    backgroundColorResId, paddingResId);
            loadAdRequest(layoutHostActivity);

            return true;
        }

        return false;
    }

    @Override
    public boolean showRewarded(ActivityHost layoutHostActivity, int adViewId, String adUnitId,
                                boolean anchorAtEdge, boolean placementTop,
                                int backgroundColorResId, int paddingResId) {
        // Unlike showInterstitial, this does no fit check. It adds the banner to the overlay
        // layout and throws if that layout is missing.
        AdMobBannerView adView = findAdView(layoutHostActivity);
        if (adView == null) {
            addBannerToLayout(layoutHostActivity, adViewId, adUnitId, anchorAtEdge, placementTop,
                    backgroundColorResId, paddingResId);
            loadAdRequest(layoutHostActivity);

            return true;
        }

        return false;
    }

    @Override
    public boolean isPlacementEnabled(String adUnitId) {
        if (adUnitId == null || adUnitId.trim().equals("")) {
            throw new IllegalArgumentException("adUnitId cannot be null or whitespace.");
        }

        // The first call for an ad unit creates and caches the interstitial, starts a request, and
        // returns false. Only the branch below returns true.
        InterstitialAd interstitial = interstitialsByAdUnitId.get(adUnitId);
        if (interstitial == null) {
            interstitial = new InterstitialAd(applicationContext);
            interstitial.setAdUnitId(adUnitId);
            interstitial.setAdListener(new InterstitialListener(interstitial));

            interstitialsByAdUnitId.put(adUnitId, interstitial);
        } else {
            if (interstitial.isLoaded()) {
                interstitial.show();

                return true;
            }

            // The interstitial is still loading, so there is nothing to do yet.
            if (!pendingInterstitials.contains(interstitial)) {
                return false;
            }

            // The interstitial is taken off the list before it is requested again. A repeated
            // failure then adds it back as a single entry.
            pendingInterstitials.remove(interstitial);
        }

        loadInterstitial(interstitial);

        return false;
    }

    @Override
    public int getAdCount() {
        return AdSize.SMART_BANNER.getHeightInPixels(applicationContext);
    }

    /**
     * Represents ranges of sizes used by AdMob Ad views.
     */
    private static class AdSizeBounds {
        /**
         * Minimal width for the custom ad banner.
         * Size units are density-independent pixels.
         */
        public final int minWidth;

        /**
         * Maximum width for the custom ad banner.
         * Size units are density-independent pixels.
         */
        public final int maxWidth;

        /**
         * Minimum height for the custom ad banner.
         * Size units are density-independent pixels.
         */
        public final int minHeight;

        /**
         * Maximum height for the custom ad banner.
         * Size units are density-independent pixels.
         */
        public final int maxHeight;

        /**
         * Creates new instance of this class.
         * @param minWidth Minimal width for the custom ad banner.
         *                 Size units are density-independent pixels.
         * @param maxWidth Maximum width for the custom ad banner.
         *                 Size units are density-independent pixels.
         * @param minHeight Minimum height for the custom ad banner.
         *                 Size units are density-independent pixels.
         * @param maxHeight Maximum height for the custom ad banner.
         *                 Size units are density-independent pixels.
         */
        public AdSizeBounds(int minWidth, int maxWidth, int minHeight, int maxHeight) {
            this.minWidth = minWidth;
            this.maxWidth = maxWidth;
            this.minHeight = minHeight;
            this.maxHeight = maxHeight;
        }
    }

    /**
     * Listener for responding to interstitial ad events.
     */
    private class InterstitialListener extends AdListener {
        /**
         * Interstitial ad that this listener monitors.
         */
        private final InterstitialAd interstitial;

        public InterstitialListener(InterstitialAd interstitial) {
            this.interstitial = interstitial;
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Marking the interstitial here makes the next isPlacementEnabled call for its ad unit
            // request it again instead of waiting.
            pendingInterstitials.add(interstitial);
        }

        @Override
        public void onAdClosed() {
            // A new request is started as soon as this callback fires, so the cached interstitial
            // is refilled without waiting for isPlacementEnabled.
            loadInterstitial(interstitial);
        }
    }
}
