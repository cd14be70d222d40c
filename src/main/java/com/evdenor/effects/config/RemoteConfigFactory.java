/*
 * Supplies a ConfigurationSource for dependency injection by reading a network status, a logger
 * and a tracker from three providers and passing them to ConfigModule.createRemoteConfig.
 * Providers are only queried inside get(), so each call gathers fresh values and asks the module
 * for a new source. A null source becomes a NullPointerException.
 */
package com.evdenor.effects.config;

import com.evdenor.corelibrary.adconfig.ConfigurationSource;
import com.evdenor.corelibrary.device.NetworkStatus;
import com.evdenor.corelibrary.logging.Logger;
import com.evdenor.effects.analytics.Tracker;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RemoteConfigFactory
        implements Factory<ConfigurationSource> {

    private final ConfigModule module;
    private final Provider<NetworkStatus> sessionProvider;
    private final Provider<Logger> settingsProvider;
    private final Provider<Tracker> effectsProvider;

    public RemoteConfigFactory(ConfigModule module,
                               Provider<NetworkStatus> sessionProvider,
                               Provider<Logger> settingsProvider,
                               Provider<Tracker> effectsProvider) {
        // Checked only when assertions are enabled; otherwise a null provider fails on the first
        // get().
        assert module != null;
        this.module = module;
        assert sessionProvider != null;
        this.sessionProvider = sessionProvider;
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
        assert effectsProvider != null;
        this.effectsProvider = effectsProvider;
    }

    @Override
    public ConfigurationSource get() {
        // Argument order must match createRemoteConfig: sessionProvider feeds the NetworkStatus,
        // settingsProvider the Logger and effectsProvider the Tracker.
        ConfigurationSource configurationSource = module.createRemoteConfig(
                sessionProvider.get(), settingsProvider.get(), effectsProvider.get());
        if (configurationSource == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return configurationSource;
    }

    /**
     * Shortcut for the constructor, typed as Factory.
     */
    public static Factory<ConfigurationSource> create(ConfigModule module,
                                                      Provider<NetworkStatus> sessionProvider,
                                                      Provider<Logger> settingsProvider,
                                                      Provider<Tracker> effectsProvider) {
        return new RemoteConfigFactory(module, sessionProvider, settingsProvider, effectsProvider);
    }
}
