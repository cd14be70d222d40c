/*
 * Holds the construction steps the ads factories call: a native ad loader with its style
 * resources, the AdManager backed by AdMob, and the AdsControllerImpl that ties them to
 * configuration, purchases, network state and analytics. Each method builds a new object per call,
 * and the module keeps no state.
 */
package com.evdenor.effects.ads;

import android.content.Context;

import com.effects.editro.R;
import com.evdenor.admob.AdMobAdsManager;
import com.evdenor.ads.facebook.FacebookNativeAdProvider;
import com.evdenor.corelibrary.ads.AdManager;
import com.evdenor.corelibrary.ads.placement.AdLoader;
import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.device.Identifiable;
import com.evdenor.corelibrary.device.NetworkStatus;
import com.evdenor.effects.adfree.ProductsManager;
import com.evdenor.effects.analytics.Tracker;
import com.evdenor.effects.config.ConfigLoader;

public class AdsModule {
    public AdLoader createFanAds(Identifiable debugInfoProvider, DeviceInfo deviceInfo, ResourceProvider resourceProvider) {
        // AdStyle takes these resource ids by position. All are ints, so reordering them compiles
        // but hands each field a different resource.
        final FacebookNativeAdProvider.AdStyle adStyle = new FacebookNativeAdProvider.AdStyle(
                R.color.ads_native_background,
                R.color.ads_native_text,
                R.color.ads_native_text,
                R.color.ads_native_button,
                R.color.ads_native_button_border,
                R.color.ads_native_button_text,
                R.string.ad_marker_text,
                R.dimen.ads_native_label_text_size,
                R.color.ads_native_label_background,
                R.color.ads_native_button,
                true);
        // The Identifiable, device info, resource provider and the style built above all go into a
        // new loader on each call.
        return new FacebookNativeAdProvider(debugInfoProvider, deviceInfo, resourceProvider, adStyle, false);
    }

    /**
     * A new AdMobAdsManager.Marker is created for each manager, together with the publisher and
     * app ids fixed here.
     */
    public AdManager createAdsManager(Context context, DeviceInfo deviceInfo, PreferenceStore preferenceStore) {
        return new AdMobAdsManager(context, new AdMobAdsManager.Marker(), deviceInfo, preferenceStore, "YOUR_ADMOB_PUBLISHER_ID", "YOUR_ADMOB_APP_ID");
    }

    /**
     * Returns the concrete AdsControllerImpl as an AdsController. Its constructor throws
     * IllegalArgumentException for any null dependency, so this method either returns a non-null
     * controller or throws.
     */
    public AdsController createAdsController(NetworkStatus networkStatusProvider, AdManager adsManager, AdLoader fanAdsManager, ConfigLoader configurationProvider, ProductsManager productsManager, Tracker analyticsTracker) {
        return new AdsControllerImpl(networkStatusProvider, adsManager, fanAdsManager, configurationProvider, productsManager, analyticsTracker);
    }
}
