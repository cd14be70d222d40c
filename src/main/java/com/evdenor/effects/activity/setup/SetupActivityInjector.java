/*
 * Dagger members injector for SetupActivity. The constructor, or create, stores the injector for
 * the AppCompatActivity base and one provider per activity field. injectMembers first runs the
 * base injector, then calls get() on each provider and assigns the result to the matching field.
 * The providers are queried again on every injectMembers call, so whether two activities share an
 * object depends on how each provider is scoped.
 */
package com.evdenor.effects.activity.setup;

import android.support.v7.app.AppCompatActivity;

import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.ui.SelectionChangeListener;
import com.evdenor.effects.adfree.ProductsManager;
import com.evdenor.effects.analytics.Tracker;
import com.evdenor.jellify.photo.PhotoManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the injectable fields of SetupActivity from one provider each.
 */
public final class SetupActivityInjector implements MembersInjector<SetupActivity> {
  private final MembersInjector<AppCompatActivity> baseInjector;
  private final Provider<SetupPresenterFactory> presenterFactoryProvider;
  /**
   * Supplies the Tracker stored in the activity's settings field. Each provider here is named
   * after the activity field it fills, not after the type it returns.
   */
  private final Provider<Tracker> settingsProvider;
  private final Provider<SelectionChangeListener> messageDisplayProvider;
  private final Provider<ResourceProvider> dataStoreProvider;
  private final Provider<DeviceInfo> screenSizeProvider;
  private final Provider<PhotoManager> photoFileCreatorProvider;
  private final Provider<ProductsManager> sceneHelperProvider;

  public SetupActivityInjector(
      MembersInjector<AppCompatActivity> baseInjector,
      Provider<SetupPresenterFactory> presenterFactoryProvider,
      Provider<Tracker> settingsProvider,
      Provider<SelectionChangeListener> messageDisplayProvider,
      Provider<ResourceProvider> dataStoreProvider,
      Provider<DeviceInfo> screenSizeProvider,
      Provider<PhotoManager> photoFileCreatorProvider,
      Provider<ProductsManager> sceneHelperProvider) {
    // Java asserts run only when assertions are enabled. Otherwise a null argument is stored, and
    // the first injectMembers call fails with a NullPointerException at that provider's get().
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert presenterFactoryProvider != null;
    this.presenterFactoryProvider = presenterFactoryProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
    assert messageDisplayProvider != null;
    this.messageDisplayProvider = messageDisplayProvider;
    assert dataStoreProvider != null;
    this.dataStoreProvider = dataStoreProvider;
    assert screenSizeProvider != null;
    this.screenSizeProvider = screenSizeProvider;
    assert photoFileCreatorProvider != null;
    this.photoFileCreatorProvider = photoFileCreatorProvider;
    assert sceneHelperProvider != null;
    this.sceneHelperProvider = sceneHelperProvider;
  }

  /**
   * Static factory; equivalent to calling the constructor with the same arguments.
   */
  public static MembersInjector<SetupActivity> create(
      MembersInjector<AppCompatActivity> baseInjector,
      Provider<SetupPresenterFactory> presenterFactoryProvider,
      Provider<Tracker> settingsProvider,
      Provider<SelectionChangeListener> messageDisplayProvider,
      Provider<ResourceProvider> dataStoreProvider,
      Provider<DeviceInfo> screenSizeProvider,
      Provider<PhotoManager> photoFileCreatorProvider,
      Provider<ProductsManager> sceneHelperProvider) {
    // Nothing is cached; each call returns a separate injector that holds the same providers.
    return new SetupActivityInjector(
        baseInjector,
        presenterFactoryProvider,
        settingsProvider,
        messageDisplayProvider,
        dataStoreProvider,
        screenSizeProvider,
        photoFileCreatorProvider,
        sceneHelperProvider);
  }

  @Override
  public void injectMembers(SetupActivity instance) {
    // Null is rejected before the base injector or any provider runs, so no provider's get() is
    // called for a null target.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base class fields are filled before the activity's own. Each get() below may return a
    // new object or a shared one, depending on the provider's scoping.
    baseInjector.injectMembers(instance);
    instance.presenterFactory = presenterFactoryProvider.get();
    instance.settings = settingsProvider.get();
    instance.messageDisplay = messageDisplayProvider.get();
    instance.dataStore = dataStoreProvider.get();
    // The activity field is named screenSizeProvider, but it receives a DeviceInfo from the
    // provider, not a Provider.
    instance.screenSizeProvider = screenSizeProvider.get();
    instance.photoFileCreator = photoFileCreatorProvider.get();
    instance.sceneHelper = sceneHelperProvider.get();
  }
}
