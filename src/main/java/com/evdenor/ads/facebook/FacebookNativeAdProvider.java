package com.evdenor.ads.facebook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.g;
import com.facebook.ads.t;
import com.facebook.ads.v;
import com.facebook.ads.w;
import com.facebook.ads.x;
import com.facebook.ads.y;
import com.facebook.ads.z;
import com.evdenor.corelibrary.activity.ActivityHost;
import com.evdenor.corelibrary.ads.NativeAdPlaceholder;
import com.evdenor.corelibrary.ads.placement.AdLoader;
import com.evdenor.corelibrary.ads.placement.AdPlacement;
import com.evdenor.corelibrary.ads.placement.SkipStateListener;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.device.Identifiable;
import com.evdenor.corelibrary.utils.Preconditions;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Provides native and native banner ads from the Facebook advertising network.
 */
public class FacebookNativeAdProvider implements AdLoader {
    /**
     * Ad colors and other configuration.
     */
    public static class AdStyle {
        /**
         * Every int here except the two flags is a resource id, resolved through ResourceProvider
         * when an ad view or label is built. sponsoredLabelTextSize is read with getFloat and
         * applied in pixels.
         */
        public AdStyle(int backgroundColor, int titleColor, int descColor, int buttonColor,
                       int buttonBorderColor, int buttonTextColor, int sponsoredLabelText,
                       int sponsoredLabelTextSize, int sponsoredLabelBackgroundColor,
                       int sponsoredLabelTextColor, boolean expandable) {
            this.backgroundColor = backgroundColor;
            this.titleColor = titleColor;
            this.descriptionColor = descColor;
            this.buttonColor = buttonColor;
            this.buttonBorderColor = buttonBorderColor;
            this.buttonTextColor = buttonTextColor;
            this.sponsoredLabelText = sponsoredLabelText;
            this.sponsoredLabelTextSize = sponsoredLabelTextSize;
            this.sponsoredLabelBackgroundColor = sponsoredLabelBackgroundColor;
            this.sponsoredLabelTextColor = sponsoredLabelTextColor;
            this.expandable = expandable;
        }

        public final int backgroundColor;

        public final int titleColor;

        public final int descriptionColor;

        public final int buttonColor;

        public final int buttonBorderColor;

        public final int buttonTextColor;

        public final int sponsoredLabelText;

        public final int sponsoredLabelTextSize;

        public final int sponsoredLabelBackgroundColor;

        public final int sponsoredLabelTextColor;

        public final boolean expandable;
    }

    /**
     * Ad listener for native ads.
     */
    private static class NativeAdLoadListener extends AbstractAdListener {
        final t nativeAd;
        final w.a_2 bannerSize;

        public NativeAdLoadListener(ActivityHost activity, SkipStateListener skipStateListener,
                                    FacebookNativeAdProvider adConfig, t nativeAd,
                                    w.a_2 bannerSize, boolean topPlacement) {
            super(activity, skipStateListener, adConfig, topPlacement);
            this.nativeAd = nativeAd;
            this.bannerSize = bannerSize;
        }

        @Override
        protected View createAdView(ActivityHost activity) {
            x viewAttributes = createViewAttributes();
            return w.a(activity.getContext(), nativeAd, bannerSize, viewAttributes);
        }
    }

    /**
     * Ad listener for native banner ads.
     */
    private static class NativeBannerListener extends AbstractAdListener {
        final y nativeBannerAd;
        final z.a_2 nativeBannerSize;

        public NativeBannerListener(ActivityHost activity, SkipStateListener skipStateListener,
                                    FacebookNativeAdProvider adConfig, y nativeBannerAd,
                                    z.a_2 nativeBannerSize, boolean topPlacement) {
            super(activity, skipStateListener, adConfig, topPlacement);
            this.nativeBannerAd = nativeBannerAd;
            this.nativeBannerSize = nativeBannerSize;
        }

        @Override
        protected View createAdView(ActivityHost activity) {
            x viewAttributes = createViewAttributes();
            return z.a(activity.getContext(), nativeBannerAd, nativeBannerSize, viewAttributes);
        }
    }

    /**
     * Base ad listener that puts the loaded ad into the placeholder.
     */
    private abstract static class AbstractAdListener implements v {
        protected final WeakReference<ActivityHost> activityRef;
        protected final WeakReference<SkipStateListener> listenerRef;
        protected final FacebookNativeAdProvider adConfig;
        protected final boolean topPlacement;
        protected boolean handled;

        public AbstractAdListener(ActivityHost activity, SkipStateListener listener,
                                  FacebookNativeAdProvider adConfig, boolean topPlacement) {
            this.activityRef = new WeakReference<>(activity);
            this.listenerRef = new WeakReference<>(listener);
            this.adConfig = adConfig;
            this.topPlacement = topPlacement;
        }

        protected abstract View createAdView(ActivityHost activity);

        /**
         * Style fields are resolved on every call, so each ad view uses the resource values
         * current at the time it is built.
         */
        protected x createViewAttributes() {
            AdStyle style = adConfig.adConfiguration;
            return new x()
                    .a(adConfig.applicationDataProvider.getInt(style.backgroundColor))
                    .d(adConfig.applicationDataProvider.getInt(style.titleColor))
                    .f(adConfig.applicationDataProvider.getInt(style.descriptionColor))
                    .e(adConfig.applicationDataProvider.getInt(style.buttonColor))
                    .b(adConfig.applicationDataProvider.getInt(style.buttonTextColor))
                    .c(adConfig.applicationDataProvider.getInt(style.buttonBorderColor))
                    .b(style.expandable)
                    .a(style.expandable);
        }

        /**
         * These callbacks are ignored. Only the two a(...) overloads below change the placeholder.
         */
        @Override
        public void b(com.facebook.ads.b ad) {
        }

        @Override
        public void c(com.facebook.ads.b ad) {
        }

        @Override
        public void d(com.facebook.ads.b ad) {
        }

        @Override
        public void a(com.facebook.ads.b ad) {
            // Each listener acts on at most one result, whichever of success or error arrives
            // first. Later callbacks return here, so a second ad view or label is never added.
            if (handled) return;
            handled = true;
            SkipStateListener listener = listenerRef.get();
            ActivityHost activity = activityRef.get();
            // Weak references keep a pending load from holding the activity or skip listener
            // alive. If either has been collected, or skipping is no longer allowed, the ad is
            // dropped and the placeholder keeps the size set before the load.
            if (listener == null || activity == null || !listener.isSkipAllowed()) return;

            NativeAdPlaceholder placeholder = adConfig.findPlaceholder(activity);
            // showAd only starts a load when the placeholder is empty, so any child here breaks
            // that rule.
            if (placeholder.getChildCount() > 0) {
                // This should never happen.
                throw new IllegalStateException();
            }

            View adView = createAdView(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // This matches applyPlaceholderSize. For top placement the edge offset is the bottom
            // margin and the ad sits at the top, and the reverse for bottom placement.
            params.gravity = topPlacement ? Gravity.TOP : Gravity.BOTTOM;
            placeholder.addView(adView, params);
            // The label is added after the ad view, so it is the later child and draws over the
            // ad.
            adConfig.addSponsoredLabel(placeholder);
        }

        @Override
        public void a(com.facebook.ads.b ad, com.facebook.ads.d error) {
            if (handled) return;
            handled = true;
            SkipStateListener listener = listenerRef.get();
            ActivityHost activity = activityRef.get();
            // Error code 1001 means that no ad was available.
            if (listener == null || activity == null
                    || !listener.updateSkipAllowed(error.a() == 1001)) {
                return;
            }

            NativeAdPlaceholder placeholder = adConfig.findPlaceholder(activity);
            if (placeholder.getChildCount() > 0) {
                // This should never happen.
                throw new IllegalStateException();
            }

            // This undoes applyPlaceholderSize. The height goes back to wrap content and the
            // vertical margins to 0, so the empty placeholder no longer reserves space.
            adConfig.wrapPlaceholder(placeholder);
        }
    }

    // Sizes that can be shown, in dp, from the largest to the smallest.
    private final w.a_2[] bannerSizes = new w.a_2[] {
            w.a_2.HEIGHT_400, w.a_2.HEIGHT_300
    };
    /**
     * Order matters here as it does for bannerSizes. chooseNativeBannerSize takes the first entry
     * that fits, so the largest fitting size wins.
     */
    private final z.a_2[] nativeBannerSizes = new z.a_2[] {
            z.a_2.HEIGHT_120, z.a_2.HEIGHT_100
    };

    private final Identifiable locationProvider;
    private final DeviceInfo deviceInfoProvider;
    private final ResourceProvider applicationDataProvider;
    private final boolean restrictUsAds;
    private final AdStyle adConfiguration;

    /**
     * All arguments except restrictUsAds must be non-null. The SDK is set up here with
     * restrictUsAds, and again before every load.
     */
    public FacebookNativeAdProvider(Identifiable locationProvider, DeviceInfo deviceInfoProvider,
                                    ResourceProvider applicationDataProvider, AdStyle adConfiguration,
                                    boolean restrictUsAds) {
        Preconditions.checkNotNull(locationProvider, "locationProvider");
        Preconditions.checkNotNull(deviceInfoProvider, "deviceInfoProvider");
        Preconditions.checkNotNull(applicationDataProvider, "applicationDataProvider");
        Preconditions.checkNotNull(adConfiguration, "adConfiguration");
        this.locationProvider = locationProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        this.applicationDataProvider = applicationDataProvider;
        this.restrictUsAds = restrictUsAds;
        this.adConfiguration = adConfiguration;
        initSdk();
    }

    /**
     * Chooses a size for a native ad.
     *
     * @param widthPx The width available to display the ad.
     * @param heightPx The height available to display the ad, in px.
     * @return The selected size, or null if none fits.
     */
    private w.a_2 chooseBannerSize(int widthPx, int heightPx) {
        // Widths under 200 px are rejected whatever the height. a() is treated as dp and converted
        // before comparing. With a() of 300 and a dpToPx that doubles, heightPx must be at least
        // 600.
        if (widthPx < 200) return null;

        w.a_2 size = null;
        for (w.a_2 availableSize : bannerSizes) {
            if (heightPx >= deviceInfoProvider.dpToPx(availableSize.a())) {
                size = availableSize;
                break;
            }
        }
        return size;
    }

    /**
     * Convenience method for finding the native ad placeholder.
     *
     * @param activity The activity in which to find the placeholder.
     * @return The ad placeholder, or null if one is not found.
     */
    private NativeAdPlaceholder findPlaceholder(ActivityHost activity) {
        // Only direct children of the root layout are searched, and the first match wins. A
        // missing root layout also yields null.
        RelativeLayout rootLayout = activity.getRootLayout();
        if (rootLayout == null) return null;

        int childCount = rootLayout.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View childAtIndex = rootLayout.getChildAt(i);
            if (childAtIndex instanceof NativeAdPlaceholder) {
                return (NativeAdPlaceholder) childAtIndex;
            }
        }
        return null;
    }

    /**
     * Loads a native ad.
     *
     * @param activity The activity receiving the ad.
     * @param placementId The identifier of the ad placement.
     * @param skipStateListener The listener that is told about the result.
     * @param bannerSize The size of the selected banner real estate.
     */
    private void loadBannerAd(ActivityHost activity, String placementId,
                              SkipStateListener skipStateListener,
                              w.a_2 bannerSize, boolean topPlacement) {
        Context activityContext = activity.getContext();
        Log.e("Lcom/facebook/ads/t; ", placementId);
        // The listener is attached before j() is called, so it is in place for any result that
        // follows. It also keeps a reference to the ad for createAdView.
        t nativeAd = new t(activityContext, placementId);
        nativeAd.a(new NativeAdLoadListener(activity, skipStateListener, this,
                nativeAd, bannerSize, topPlacement));
        nativeAd.j();
    }

    /**
     * Loads a native banner ad.
     *
     * @param activity The activity receiving the ad.
     * @param placementId The identifier of the ad placement.
     * @param skipStateListener The listener that is told about the result.
     * @param nativeBannerSize The size of the selected banner real estate.
     */
    private void loadNativeBannerAd(ActivityHost activity, String placementId,
                                    SkipStateListener skipStateListener,
                                    z.a_2 nativeBannerSize, boolean topPlacement) {
        Context activityContext = activity.getContext();
        // The same order as loadBannerAd applies: the listener is attached before j().
        y nativeBannerAd = new y(activityContext, placementId);
        nativeBannerAd.a(new NativeBannerListener(activity, skipStateListener, this,
                nativeBannerAd, nativeBannerSize, topPlacement));
        nativeBannerAd.j();
    }

    /**
     * Lets the placeholder wrap its content and removes its vertical margins.
     *
     * @param placeholder The placeholder to wrap.
     */
    private void wrapPlaceholder(NativeAdPlaceholder placeholder) {
        RelativeLayout.LayoutParams placeholderParams =
                (RelativeLayout.LayoutParams) placeholder.getLayoutParams();
        placeholderParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        placeholderParams.setMargins(placeholderParams.leftMargin, 0,
                placeholderParams.rightMargin, 0);
        placeholder.setLayoutParams(placeholderParams);
    }

    /**
     * Sets the placeholder size, before actually requesting the ad.
     *
     * @param placeholder The ad placeholder that defines the real estate that must be covered.
     * @param placeholderHeightInDp The desired height of the ad, in dp.
     * @param topPlacement True to apply the offset as bottom margin, false to apply it
     *                     as top margin.
     * @param screenEdgeOffsetRes Dimension resource of the offset from the screen edge.
     * @param context Not used.
     */
    private void applyPlaceholderSize(NativeAdPlaceholder placeholder,
                                      int placeholderHeightInDp, boolean topPlacement,
                                      int screenEdgeOffsetRes, Context context) {
        // The height is the converted size plus 2 px. Example: 300 dp with a dpToPx that doubles
        // gives 600 + 2 = 602 px.
        int placeholderHeightInPx = deviceInfoProvider.dpToPx(placeholderHeightInDp);

        // Resize placeholder before loading the ad.
        RelativeLayout.LayoutParams placeholderParams =
                (RelativeLayout.LayoutParams) placeholder.getLayoutParams();
        placeholderParams.height = placeholderHeightInPx + 2;
        // The dimension is truncated, so 12.7 px becomes 12 px.
        int screenOffsetPx = (int) applicationDataProvider.getFloat(screenEdgeOffsetRes);
        // The margin on the side away from the offset is set to 0, so a margin left from an
        // earlier placement on the other side does not remain.
        if (topPlacement) {
            placeholderParams.setMargins(placeholderParams.leftMargin, 0,
                    placeholderParams.rightMargin, screenOffsetPx);
        } else {
            placeholderParams.setMargins(placeholderParams.leftMargin, screenOffsetPx,
                    placeholderParams.rightMargin, 0);
        }
        placeholder.setLayoutParams(placeholderParams);
    }

    /**
     * Chooses a size for a native banner ad.
     *
     * @param widthPx The width available to display the ad.
     * @param heightPx The height available to display the ad, in px.
     * @return The selected size, or null if none fits.
     */
    private z.a_2 chooseNativeBannerSize(int widthPx, int heightPx) {
        if (widthPx < 200) return null;

        z.a_2 size = null;
        for (z.a_2 availableSize : nativeBannerSizes) {
            if (heightPx >= deviceInfoProvider.dpToPx(availableSize.a())) {
                size = availableSize;
                break;
            }
        }
        return size;
    }

    private void initSdk() {
        g.a(restrictUsAds);
    }

    /**
     * Adds the sponsored label to the ad.
     *
     * @param placeholder Placeholder that contains the ad view.
     */
    @SuppressLint("RtlHardcoded")
    private void addSponsoredLabel(NativeAdPlaceholder placeholder) {
        AppCompatTextView label = new AppCompatTextView(placeholder.getContext());
        label.setText(adConfiguration.sponsoredLabelText);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                applicationDataProvider.getFloat(adConfiguration.sponsoredLabelTextSize));
        label.setTextColor(applicationDataProvider.getInt(adConfiguration.sponsoredLabelTextColor));
        label.setBackgroundColor(
                applicationDataProvider.getInt(adConfiguration.sponsoredLabelBackgroundColor));

        FrameLayout.LayoutParams labelLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // RIGHT rather than END is used on purpose (hence the lint suppression), so the label
        // stays at the physical right edge in right-to-left layouts.
        labelLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        placeholder.addView(label, labelLayoutParams);
    }

    @Override
    public boolean isAvailable() {
        // Facebook ads are always available.
        return true;
    }

    @Override
    public boolean showAd(ActivityHost activity, List<AdPlacement> ads, int widthPx, int heightPx,
                          boolean topPlacement, int screenOffsetRes,
                          SkipStateListener adDisplayListener) {
        // Returns true only when a load was started, and the listener then hears the result
        // through the ad callbacks. Every false path calls updateSkipAllowed(false) first.
        Preconditions.checkNotNull(activity, "activity");
        Preconditions.checkNotNull(ads, "ads");
        Preconditions.checkNotNull(adDisplayListener, "adListener");
        if (ads.size() == 0) throw new IllegalArgumentException("ads cannot be empty");

        // Perform basic checks first, to see if ad can at least be shown.
        if (restrictUsAds) {
            String userLocation = locationProvider.getIdentifier();
            // The match is exact and case-sensitive. A null identifier does not block ads.
            if (userLocation != null && userLocation.equals("us")) {
                adDisplayListener.updateSkipAllowed(false);
                return false;
            }
        }

        // A placeholder is needed to contain the ad.
        NativeAdPlaceholder placeholder = findPlaceholder(activity);
        // A non-empty placeholder already holds an ad or label, so no second ad is requested into
        // it.
        if (placeholder == null || placeholder.getChildCount() > 0) {
            adDisplayListener.updateSkipAllowed(false);
            return false;
        }

        // Now choose the right ad placement provider, based on configuration.
        for (AdPlacement adPlacement : ads) {
            // Priority 1 selects a native ad and 2 a native banner. Other values are skipped. The
            // first placement whose size fits wins, so list order is preference order.
            if (adPlacement.priority == 1) {
                // Native ad.
                w.a_2 bannerSize = chooseBannerSize(widthPx, heightPx);
                if (bannerSize == null) continue;

                // Space is reserved before the request, so it is taken while the ad loads. The
                // error callback releases it through wrapPlaceholder.
                applyPlaceholderSize(placeholder, bannerSize.a(), topPlacement,
                        screenOffsetRes, activity.getContext());
                initSdk();
                loadBannerAd(activity, adPlacement.placementId, adDisplayListener,
                        bannerSize, topPlacement);
                return true;
            } else if (adPlacement.priority == 2) {
                // Native banner ad.
                z.a_2 bannerSize = chooseNativeBannerSize(widthPx, heightPx);
                if (bannerSize == null) continue;

                applyPlaceholderSize(placeholder, bannerSize.a(), topPlacement,
                        screenOffsetRes, activity.getContext());
                initSdk();
                loadNativeBannerAd(activity, adPlacement.placementId, adDisplayListener,
                        bannerSize, topPlacement);
                return true;
            }
        }

        // No placement could be used.
        adDisplayListener.updateSkipAllowed(false);
        return false;
    }

}
