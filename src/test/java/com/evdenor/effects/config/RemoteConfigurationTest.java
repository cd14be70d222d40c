/*
 * Builds the configuration loader from ConfigModule, taking its URL from a system property, serves
 * files from a local ConfigServer, and checks the loader's state after a refresh. The property is
 * process-wide, so stopServer puts back the build's value and stops the server after each test.
 * refresh runs the fetch task on the calling thread and drains the main looper, so results can be
 * checked right after it returns.
 */
package com.evdenor.effects.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evdenor.corelibrary.data.DataModule;
import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.device.DeviceInfoFactory;
import com.evdenor.corelibrary.device.NetworkStatus;
import com.evdenor.corelibrary.logging.Logger;
import com.evdenor.corelibrary.logging.LoggerFactory;
import com.evdenor.effects.analytics.Tracker;
import com.evdenor.effects.analytics.TrackerModule;

import example.config.ConfigServer;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The configuration comes from the local replacement server and steers the ad-free offer;
 * offline, the defaults hold.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteConfigurationTest {
    private ConfigServer server;
    /** The address the build gives every test (pom.xml: a closed loopback port), put back after each test. */
    private final String buildUrl = System.getProperty(ConfigModule.CONFIG_URL_PROPERTY);

    @After
    public void stopServer() {
        // The property is cleared first and only set back when the build supplied one, because
        // System.setProperty throws on a null value.
        System.clearProperty(ConfigModule.CONFIG_URL_PROPERTY);
        if (buildUrl != null) {
            System.setProperty(ConfigModule.CONFIG_URL_PROPERTY, buildUrl);
        }
        // server stays null in the test that never starts one.
        if (server != null) {
            server.stop();
        }
    }

    /** Builds the loader as the component joins it. */
    private static ConfigLoader createLoader() {
        Context context = RuntimeEnvironment.getApplication();
        DeviceInfoFactory deviceModule = new DeviceInfoFactory();
        DataModule dataModule = new DataModule();
        Logger logger = new LoggerFactory().createLogger();
        PreferenceStore preferences = dataModule.providePreferences(context);
        NetworkStatus network = deviceModule.createNetworkStatus(context);
        Tracker tracker = new TrackerModule().create(context, preferences);
        ConfigModule module = new ConfigModule();
        // Every call builds new preferences, network status and tracker from the same application
        // context, so a second loader shares with the first only what is stored under that
        // context.
        return module.createConfigLoader(preferences, context, deviceModule.createIdentifiable(context),
                module.createRemoteConfig(network, logger, tracker), network, tracker, logger,
                dataModule.provideFileManager(logger));
    }

    /** Refreshes; the fetch task runs at once and reports back on the main looper. */
    private static void refresh(ConfigLoader loader) {
        // With Runnable::run as the executor, the AsyncTask's background work runs on the calling
        // thread; idling the looper then delivers its completion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        loader.refresh();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void configurationFromTheLocalServerOpensTheAdFreeOffer() throws Exception {
        // The server is started with port 0, and its URL is read back with getUrl rather than
        // assumed.
        server = ConfigServer.start(new File("stubs/example/config"), 0);
        System.setProperty(ConfigModule.CONFIG_URL_PROPERTY, server.getUrl("/app/app_config.html"));
        ConfigLoader loader = createLoader();
        // Before any refresh the cached configuration lacks the product center for "us", so its
        // presence afterwards comes from the download.
        assertFalse(loader.loadCachedConfiguration().hasAffProdCenter("us"));

        refresh(loader);

        assertTrue(loader.isAvailable());
        assertTrue(loader.loadCachedConfiguration().hasAffProdCenter("us"));
        assertEquals("banner_main_bottom", loader.getConfiguration().getPlacements().getBanners().get(0).getId());
        // The next start reads the stored configuration without a download.
        assertTrue(createLoader().loadCachedConfiguration().hasAffProdCenter("us"));
    }

    @Test
    public void offlineTheDefaultsHold() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the network status report no connection, even
        // though the server below is running.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        server = ConfigServer.start(new File("stubs/example/config"), 0);
        System.setProperty(ConfigModule.CONFIG_URL_PROPERTY, server.getUrl("/app/app_config.html"));
        ConfigLoader loader = createLoader();

        refresh(loader);

        assertFalse(loader.isAvailable());
        assertFalse(loader.loadCachedConfiguration().hasAffProdCenter("us"));
        // These are the defaults: no product center and no banner placements.
        assertTrue(loader.getConfiguration().getPlacements().getBanners().isEmpty());
    }

    @Test
    public void unreachableServerKeepsTheDefaults() throws Exception {
        // The URL points at a closed local port, so the network is up but the fetch fails.
        System.setProperty(ConfigModule.CONFIG_URL_PROPERTY, "http://127.0.0.1:9/app/app_config.html");
        ConfigLoader loader = createLoader();

        refresh(loader);

        assertFalse(loader.isAvailable());
        // This test checks the native list, where the offline test checked banners; both are empty
        // by default.
        assertTrue(loader.getConfiguration().getPlacements().getNativeAds().isEmpty());
    }
}
