/*
 * Builds a ConfigLoader for dependency injection by pulling one value from each of eight providers
 * and handing them to ConfigModule.createConfigLoader. The providers are stored at construction
 * and only queried inside get(), so every get() call asks each provider again and asks the module
 * for a loader anew. A null result from the module is turned into a NullPointerException instead
 * of being returned. The static create method is just a shortcut for the constructor.
 */
package com.evdenor.effects.config;

import android.content.Context;

import com.evdenor.corelibrary.adconfig.ConfigurationSource;
import com.evdenor.corelibrary.data.FileManager;
import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.device.Identifiable;
import com.evdenor.corelibrary.device.NetworkStatus;
import com.evdenor.corelibrary.logging.Logger;
import com.evdenor.effects.analytics.Tracker;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConfigLoaderFactory implements Factory<ConfigLoader> {

    /**
     * Holds the actual construction logic; get() only gathers the arguments for it.
     */
    private final ConfigModule module;
    private final Provider<PreferenceStore> preferencesProvider;
    private final Provider<Context> contextProvider;
    private final Provider<Identifiable> helperProvider;
    private final Provider<ConfigurationSource> remoteConfigProvider;
    private final Provider<NetworkStatus> dimensionsProvider;
    private final Provider<Tracker> effectsProvider;
    private final Provider<Logger> settingsProvider;
    private final Provider<FileManager> cacheProvider;

    public ConfigLoaderFactory(ConfigModule module,
                               Provider<PreferenceStore> preferencesProvider,
                               Provider<Context> contextProvider,
                               Provider<Identifiable> helperProvider,
                               Provider<ConfigurationSource> remoteConfigProvider,
                               Provider<NetworkStatus> dimensionsProvider,
                               Provider<Tracker> effectsProvider,
                               Provider<Logger> settingsProvider,
                               Provider<FileManager> cacheProvider) {
        // These null checks run only when the JVM has assertions enabled; otherwise a null
        // provider is stored and fails with a NullPointerException on the first get().
        assert module != null;
        this.module = module;
        assert preferencesProvider != null;
        this.preferencesProvider = preferencesProvider;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert helperProvider != null;
        this.helperProvider = helperProvider;
        assert remoteConfigProvider != null;
        this.remoteConfigProvider = remoteConfigProvider;
        assert dimensionsProvider != null;
        this.dimensionsProvider = dimensionsProvider;
        assert effectsProvider != null;
        this.effectsProvider = effectsProvider;
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
        assert cacheProvider != null;
        this.cacheProvider = cacheProvider;
    }

    @Override
    public ConfigLoader get() {
        // Provider values are passed by position in the module method's parameter order
        // (preferences, context, helper, remote config, network status, tracker, logger, file
        // manager), so effectsProvider feeds the Tracker slot and settingsProvider the Logger
        // slot. With ConfigModule as shown, every call yields a new DefaultConfigLoader rather
        // than a shared one.
        ConfigLoader configLoader = module.createConfigLoader(
                preferencesProvider.get(),
                contextProvider.get(),
                helperProvider.get(),
                remoteConfigProvider.get(),
                dimensionsProvider.get(),
                effectsProvider.get(),
                settingsProvider.get(),
                cacheProvider.get());
        // Rejects a null loader where it is created, so callers of get() can rely on a non-null
        // result.
        if (configLoader == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return configLoader;
    }

    /**
     * Equivalent to calling the constructor, but returns the object typed as the Factory
     * interface.
     */
    public static Factory<ConfigLoader> create(ConfigModule module,
                                               Provider<PreferenceStore> preferencesProvider,
                                               Provider<Context> contextProvider,
                                               Provider<Identifiable> helperProvider,
                                               Provider<ConfigurationSource> remoteConfigProvider,
                                               Provider<NetworkStatus> dimensionsProvider,
                                               Provider<Tracker> effectsProvider,
                                               Provider<Logger> settingsProvider,
                                               Provider<FileManager> cacheProvider) {
        return new ConfigLoaderFactory(
                module,
                preferencesProvider,
                contextProvider,
                helperProvider,
                remoteConfigProvider,
                dimensionsProvider,
                effectsProvider,
                settingsProvider,
                cacheProvider);
    }
}
