/*
 * Creates the two configuration objects the effects code needs: a remote ConfigurationSource, and
 * the DefaultConfigLoader that uses such a source together with storage, device and logging
 * helpers. Both methods build a new object on every call and hold no state of their own.
 */
package com.evdenor.effects.config;

import android.content.Context;

import com.evdenor.corelibrary.adconfig.ConfigurationSource;
import com.evdenor.corelibrary.adconfig.RemoteConfigurationDownloader;
import com.evdenor.corelibrary.data.FileManager;
import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.device.Identifiable;
import com.evdenor.corelibrary.device.NetworkStatus;
import com.evdenor.corelibrary.logging.Logger;
import com.evdenor.effects.analytics.Tracker;

public class ConfigModule {
    /**
     * System property holding the address of the configuration; without it the remote one is used.
     */
    public static final String CONFIG_URL_PROPERTY = "effects.config.url";

    /**
     * The system property is read on each call, so a change to it only reaches sources created
     * afterwards.
     */
    public ConfigurationSource createRemoteConfig(NetworkStatus networkHelper,
                                                 Logger logger,
                                                 Tracker tracker) {
        // Every downloader made here fetches from this one address, so changing it moves all
        // configuration loading.
        return new RemoteConfigurationDownloader(
                networkHelper,
                logger,
                tracker,
                System.getProperty(CONFIG_URL_PROPERTY, "https://www.config.example/app/app_config.html"));
    }

    /**
     * Passes every argument unchanged and in the same order to a new DefaultConfigLoader, which
     * does the parsing and defaulting.
     */
    public ConfigLoader createConfigLoader(PreferenceStore preferences,
                                           Context context,
                                           Identifiable helper,
                                           ConfigurationSource remoteConfig,
                                           NetworkStatus dimensions,
                                           Tracker tracker,
                                           Logger logger,
                                           FileManager diskCache) {
        return new DefaultConfigLoader(
                preferences,
                context,
                helper,
                remoteConfig,
                dimensions,
                tracker,
                logger,
                diskCache);
    }
}
