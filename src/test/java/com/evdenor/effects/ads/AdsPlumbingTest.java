/*
 * Builds the ads controller from AdsModule, BillingModule and a fixed configuration, hosts the
 * main screen's inflated layout in Host, and checks banners, native slots and the licence consent
 * text. ShadowAdView replaces AdView's resume, pause and destroy with appends to a static log, so
 * a test can read the exact order in which a screen's lifecycle reaches the banner. setUp empties
 * that log and rebuilds preferences, resources, device info and tracker before each test, and
 * controller relies on them being in place.
 */
package com.evdenor.effects.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.effects.editro.R;
import com.evdenor.admob.AdMobBannerView;
import com.evdenor.corelibrary.activity.ActivityHost;
import com.evdenor.corelibrary.adconfig.AdConfiguration.AdPlacements;
import com.evdenor.corelibrary.adconfig.AdConfiguration.RemoteAssetEntry;
import com.evdenor.corelibrary.ads.AdManager;
import com.evdenor.corelibrary.ads.BannerAdPlaceholder;
import com.evdenor.corelibrary.ads.NativeAdPlaceholder;
import com.evdenor.corelibrary.ads.placement.AdPlacement;
import com.evdenor.corelibrary.ads.placement.SkipStateListener;
import com.evdenor.corelibrary.data.DataModule;
import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.device.DeviceInfoFactory;
import com.evdenor.corelibrary.logging.Logger;
import com.evdenor.corelibrary.logging.NoOpLogger;
import com.evdenor.corelibrary.ui.UiModule;
import com.evdenor.effects.activity.TrackedAdsActivity;
import com.evdenor.effects.adfree.BillingModule;
import com.evdenor.effects.adfree.ProductsManager;
import com.evdenor.effects.analytics.Tracker;
import com.evdenor.effects.analytics.TrackerModule;
import com.evdenor.effects.config.ConfigLoader;
import com.evdenor.effects.config.EffectConfig;
import com.evdenor.effects.license.LicenseView;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;

/**
 * The screens' ad calls through AdsControllerImpl, AdMobAdsManager and FacebookNativeAdProvider,
 * on the main screen's layout, with the stand-in ad services (which never fill).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = AdsPlumbingTest.ShadowAdView.class,
        instrumentedPackages = "com.google.android.gms.ads")
public class AdsPlumbingTest {
    /** Records what reaches the banner's ad view. */
    @Implements(AdView.class)
    public static class ShadowAdView extends ShadowViewGroup {
        /**
         * Static, so every shadowed AdView writes to one log; setUp clears it because it otherwise
         * outlives each test.
         */
        static final StringBuilder calls = new StringBuilder();

        /**
         * Each shadowed method replaces the real one and only appends its name and a space, so an
         * expected log is a space-separated sequence that ends in a space.
         */
        @Implementation
        protected void resume() {
            calls.append("resume ");
        }

        @Implementation
        protected void pause() {
            calls.append("pause ");
        }

        @Implementation
        protected void destroy() {
            calls.append("destroy ");
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final Logger logger = new NoOpLogger();
    private final AdsModule module = new AdsModule();
    private PreferenceStore preferences;
    private ResourceProvider resources;
    private DeviceInfo deviceInfo;
    private Tracker tracker;
    private Host host;

    @Before
    public void setUp() {
        ShadowAdView.calls.setLength(0);
        DataModule dataModule = new DataModule();
        preferences = dataModule.providePreferences(context);
        // The resource provider gets its own file manager from the same data module; device info
        // and the toast notifier both read resources through it.
        resources = dataModule.provideDataProvider(logger, context, dataModule.provideFileManager(logger));
        deviceInfo = new DeviceInfoFactory().createDeviceInfo(
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE), context, resources);
        tracker = new TrackerModule().create(context, preferences);
        host = new Host();
    }

    /**
     * Each call makes a fresh billing manager and products manager; between tests only the ad
     * manager and the placements differ.
     */
    private AdsController controller(AdManager adManager, AdPlacements placements) {
        BillingModule billing = new BillingModule();
        ProductsManager products = billing.createInventory(
                billing.createBillingManager(context, logger, tracker), preferences, tracker);
        // The screens set up the products manager before they show ads.
        products.setup(true);
        // The native ad provider gets a newly made identifiable plus the shared device info and
        // resources, and FixedConfig returns the given placements on every read.
        return module.createAdsController(new DeviceInfoFactory().createNetworkStatus(context), adManager,
                module.createFanAds(new DeviceInfoFactory().createIdentifiable(context), deviceInfo, resources),
                new FixedConfig(placements), products, tracker);
    }

    @Test
    public void screenLifecycleReachesTheBannerAndDisabledPlacementsAreNotRequested() {
        AdManager adManager = module.createAdsManager(context, deviceInfo, preferences);
        // Only banner_main_bottom is configured, with no interstitial or native entries.
        AdsController ads = controller(adManager, new AdPlacements(
                new AdPlacements.BannerAdEntry[] {new AdPlacements.BannerAdEntry("banner_main_bottom")},
                new AdPlacements.InterstitialAdEntry[0], new AdPlacements.NativeAdEntry[0]));
        // The screen object's lifecycle methods are called directly below, one by one, to play out
        // a resume, pause, stop and return.
        TrackedAdsActivity<Host> screen = new TrackedAdsActivity<>(host, logger, ads, tracker, deviceInfo,
                new UiModule().createToastNotifier(context, resources));

        // banner_main_iab is not in the configuration: nothing is added to its placeholder.
        assertFalse(ads.showBannerPlacement(host, "banner_main_iab", 1000, 1000, true,
                R.color.window_background, R.dimen.panel_vertical_spacing));
        // The false result together with the empty placeholder shows that an id missing from the
        // configuration adds no view.
        assertEquals(0, host.bannerPlaceholder.getChildCount());
        assertTrue(ads.showPlacement(host, "banner_main_bottom", false, false,
                R.color.window_background, R.dimen.main_banner_padding));
        View banner = host.getOverlayLayout().findViewById(R.id.activity_jellify_banner_bottom_ad);
        // The banner must be an AdMobBannerView; its lifecycle is then read through the shadowed
        // AdView log.
        assertTrue(banner instanceof AdMobBannerView);

        screen.onResume();
        screen.onPause();
        screen.onStop();
        // Back from another screen: the stopped banner resumes, so it must not have been destroyed.
        screen.onResume();
        // Expected trace: the first onResume gives resume, onPause and onStop each give pause, and
        // the second onResume gives resume. A destroy anywhere in the log would mean onStop tore
        // the banner down.
        assertEquals("resume pause pause resume ", ShadowAdView.calls.toString());
    }

    @Test
    public void nativeAdSlotStaysEmptyWhenNoAdFills() {
        // Two native entries and no banners are configured; both are then passed to
        // showInterstitial as AdPlacement objects, with 1 and 2.
        AdsController ads = controller(module.createAdsManager(context, deviceInfo, preferences), new AdPlacements(
                new AdPlacements.BannerAdEntry[0], new AdPlacements.InterstitialAdEntry[0],
                new AdPlacements.NativeAdEntry[] {new AdPlacements.NativeAdEntry("fan_main"),
                        new AdPlacements.NativeAdEntry("fan_main_nb")}));
        // answers collects every skipAllowed value the listener receives, so the later check
        // proves it was called exactly once, with true.
        final StringBuilder answers = new StringBuilder();
        SkipStateListener listener = new SkipStateListener() {
            @Override
            public boolean updateSkipAllowed(boolean skipAllowed) {
                answers.append(skipAllowed);
                return true;
            }

            @Override
            public boolean isSkipAllowed() {
                // The listener answers true to both of its methods.
                return true;
            }
        };

        assertTrue(ads.showInterstitial(host, 1000, 2000, true, R.dimen.panel_vertical_spacing, listener,
                new AdPlacement("fan_main", 1), new AdPlacement("fan_main_nb", 2)));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) host.nativePlaceholder.getLayoutParams();
        // Before the looper runs, the native slot already has a positive height, reserving space
        // for an ad.
        assertTrue(params.height > 0);
        // Idling the main looper delivers the pending ad results.
        shadowOf(Looper.getMainLooper()).idle();

        // The no-fill answer lets the screen go on, and the slot gives its space back.
        assertEquals("true", answers.toString());
        assertEquals(0, host.nativePlaceholder.getChildCount());
        params = (RelativeLayout.LayoutParams) host.nativePlaceholder.getLayoutParams();
        // After no fill the slot is back to WRAP_CONTENT with zero top and bottom margins; with no
        // child, that takes no space.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.height);
        assertEquals(0, params.topMargin);
        assertEquals(0, params.bottomMargin);
    }

    @Test
    public void licenceEuSentenceFollowsTheConsentAnswer() {
        // The sentence is read from resources, so the check follows whatever the string holds.
        String euSentence = context.getString(R.string.license_eu_consent_text);

        // No consent answer yet: the location counts as in the EEA or unknown.
        AdManager adManager = module.createAdsManager(context, deviceInfo, preferences);
        adManager.pauseAds();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(consentText(adManager).contains(euSentence));

        // A saved answer from outside the EEA drops the sentence.
        preferences.putInt("unknown_or_eu", 0);
        // A new manager is built so that it starts with the preference written just above; the
        // first manager was created before that value existed.
        adManager = module.createAdsManager(context, deviceInfo, preferences);
        // The second manager is checked as initialized right after creation, with no looper idling
        // in between.
        assertTrue(adManager.isInitialized());
        assertFalse(consentText(adManager).contains(euSentence));
    }

    /**
     * Builds the licence view in the app theme around the given manager and reads back its consent
     * text.
     */
    private String consentText(AdManager adManager) {
        LicenseView view = new LicenseView(new ContextThemeWrapper(context, R.style.AppTheme), adManager);
        return ((TextView) view.findViewById(R.id.view_license_consent_text_view)).getText().toString();
    }

    /** The main screen's layout, hosted as JellifyActivity hosts it. */
    private class Host implements ActivityHost {
        /**
         * The layout is inflated without a parent, so it is attached to no window; every lookup
         * goes through this one content view.
         */
        final View content = LayoutInflater.from(new ContextThemeWrapper(context, R.style.AppTheme))
                .inflate(R.layout.activity_jellify, null);
        final BannerAdPlaceholder bannerPlaceholder = content.findViewById(R.id.activity_jellify_banner_placeholder);
        final NativeAdPlaceholder nativePlaceholder = content.findViewById(R.id.activity_jellify_native_ad_placeholder);

        @Override
        public Context getContext() {
            // Returns the themed context the layout was inflated with.
            return content.getContext();
        }

        /**
         * startActivity and finish do nothing, so any navigation the controller starts goes
         * nowhere.
         */
        @Override
        public void startActivity(Intent intent) {
        }

        @Override
        public void finish() {
        }

        @Override
        public RelativeLayout getRootLayout() {
            // Root and overlay are two different RelativeLayouts of the inflated layout; the
            // banner test looks its view up under the overlay.
            return content.findViewById(R.id.activity_jellify_core_relative_layout);
        }

        @Override
        public RelativeLayout getOverlayLayout() {
            return content.findViewById(R.id.activity_jellify_main_relative_layout);
        }
    }

    /** The ad configuration as the configuration server would hand it over. */
    private static class FixedConfig implements ConfigLoader {
        private final EffectConfig config;

        FixedConfig(AdPlacements placements) {
            // Only the placements carry data; every other constructor argument is null, an empty
            // asset array, 0 or false.
            config = new EffectConfig(null, placements, new RemoteAssetEntry[0], 0, false, null);
        }

        /**
         * refresh does nothing and isAvailable is true, so the controller always sees the same
         * configuration, already loaded.
         */
        @Override
        public void refresh() {
        }

        @Override
        public EffectConfig loadCachedConfiguration() {
            return config;
        }

        @Override
        public EffectConfig getConfiguration() {
            return config;
        }

        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public File getCachedFile(String name) {
            // No file is cached, so every name gets null.
            return null;
        }
    }
}
