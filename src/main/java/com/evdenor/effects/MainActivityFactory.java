/*
 * Supplies ImageLoader instances to the graph by calling AppModule.provideAdsHelper with the
 * current values of four providers: the preference store, network status, config loader and ad
 * manager. The constructor only stores the module and the providers, and nothing is resolved until
 * get() runs. EffectsComponentImpl creates it through create() and stores it without a caching
 * wrapper.
 */
package com.evdenor.effects;

import com.evdenor.corelibrary.ads.AdManager;
import com.evdenor.corelibrary.common.ImageLoader;
import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.device.NetworkStatus;
import com.evdenor.effects.config.ConfigLoader;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Factory for {@link ImageLoader}.
 */

public final class MainActivityFactory implements Factory<ImageLoader> {
  private static final boolean assertionsDisabled;
  static {
    assertionsDisabled = true;
  }

  private final AppModule module;
  private final Provider<PreferenceStore> dataProvider;
  private final Provider<NetworkStatus> settingsProvider;
  private final Provider<ConfigLoader> effectsProvider;
  private final Provider<AdManager> adsProvider;

  public MainActivityFactory(
      AppModule module,
      Provider<PreferenceStore> dataProvider,
      Provider<NetworkStatus> settingsProvider,
      Provider<ConfigLoader> effectsProvider,
      Provider<AdManager> adsProvider) {
    if (!assertionsDisabled && module == null) {
      throw new AssertionError();
    }
    this.module = module;
    if (!assertionsDisabled && dataProvider == null) {
      throw new AssertionError();
    }
    this.dataProvider = dataProvider;
    if (!assertionsDisabled && settingsProvider == null) {
      throw new AssertionError();
    }
    this.settingsProvider = settingsProvider;
    if (!assertionsDisabled && effectsProvider == null) {
      throw new AssertionError();
    }
    this.effectsProvider = effectsProvider;
    if (!assertionsDisabled && adsProvider == null) {
      throw new AssertionError();
    }
    this.adsProvider = adsProvider;
  }

  @Override
  public ImageLoader get() {
    // Each get() pulls all four dependencies and calls the module, which builds a new
    // InitializationController, so repeated calls return distinct objects.
    ImageLoader provided =
        module.provideAdsHelper(
            dataProvider.get(), settingsProvider.get(), effectsProvider.get(), adsProvider.get());
    // A null result becomes a NullPointerException here, so the failure shows up at the provider
    // rather than in whoever injected the value.
    if (provided == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Static entry point used during wiring; it only forwards to the constructor.
   */
  public static Factory<ImageLoader> create(
      AppModule module,
      Provider<PreferenceStore> dataProvider,
      Provider<NetworkStatus> settingsProvider,
      Provider<ConfigLoader> effectsProvider,
      Provider<AdManager> adsProvider) {
    return new MainActivityFactory(module, dataProvider, settingsProvider, effectsProvider, adsProvider);
  }
}
