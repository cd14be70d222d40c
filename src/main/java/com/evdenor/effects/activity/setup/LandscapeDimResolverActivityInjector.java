/*
 * Fills the sizeStore, deviceInfo and settings fields of a LandscapeDimResolverActivity from three
 * providers, after first running the injector given for its AppCompatActivity base. The static
 * create method and the constructor take the same four arguments. injectMembers requires a
 * non-null activity and fetches one value from each provider on every call.
 */
package com.evdenor.effects.activity.setup;

import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.effects.size.SizeStore;
import com.evdenor.effects.analytics.Tracker;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class LandscapeDimResolverActivityInjector implements MembersInjector<LandscapeDimResolverActivity> {
  private final MembersInjector<android.support.v7.app.AppCompatActivity> baseMembersInjector;

  private final Provider<SizeStore> appComponentProvider;

  private final Provider<DeviceInfo> screenSizeProvider;

  private final Provider<Tracker> settingsProvider;

  public LandscapeDimResolverActivityInjector(
      MembersInjector<android.support.v7.app.AppCompatActivity> baseMembersInjector,
      Provider<SizeStore> appComponentProvider,
      Provider<DeviceInfo> screenSizeProvider,
      Provider<Tracker> settingsProvider) {
    // These checks only run when Java assertions are enabled; otherwise a null argument is stored
    // and only surfaces later as a NullPointerException inside injectMembers.
    assert baseMembersInjector != null;
    this.baseMembersInjector = baseMembersInjector;
    assert appComponentProvider != null;
    this.appComponentProvider = appComponentProvider;
    assert screenSizeProvider != null;
    this.screenSizeProvider = screenSizeProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<LandscapeDimResolverActivity> create(
      MembersInjector<android.support.v7.app.AppCompatActivity> baseMembersInjector,
      Provider<SizeStore> appComponentProvider,
      Provider<DeviceInfo> screenSizeProvider,
      Provider<Tracker> settingsProvider) {
    return new LandscapeDimResolverActivityInjector(
          baseMembersInjector, appComponentProvider, screenSizeProvider, settingsProvider);
  }

  @Override
  public void injectMembers(LandscapeDimResolverActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base injector runs before the three field assignments, so base-class members are filled
    // first.
    baseMembersInjector.injectMembers(instance);
    instance.sizeStore = appComponentProvider.get();
    instance.deviceInfo = screenSizeProvider.get();
    instance.settings = settingsProvider.get();
  }
}
