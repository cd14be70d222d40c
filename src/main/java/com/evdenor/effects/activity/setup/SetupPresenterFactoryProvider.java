/*
 * Dagger factory that turns nine providers and a SetupPresenterModule into a
 * SetupPresenterFactory. The constructor only stores them. Each get() takes one value from every
 * provider and passes them to module.providePresenterFactory in a fixed argument order. A null
 * result becomes a NullPointerException instead of being returned. Nothing is cached, so every
 * get() calls the module again.
 */
package com.evdenor.effects.activity.setup;

import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.logging.Logger;
import com.evdenor.corelibrary.ui.DialogFactory;
import com.evdenor.corelibrary.ui.SelectionChangeListener;
import com.evdenor.effects.activity.setup.scene.SetupSceneProvider;
import com.evdenor.effects.ads.AdsController;
import com.evdenor.effects.analytics.Tracker;
import com.evdenor.jellify.photo.PhotoDescriptionSerializer;
import com.evdenor.jellify.photo.PhotoManager;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Provides the presenter factory built by providePresenterFactory. All dependencies are resolved
 * when get() is called, not when a presenter is later created.
 */
public final class SetupPresenterFactoryProvider implements Factory<SetupPresenterFactory> {
  /**
   * Owns the provides method, which is called once per get() with the values just fetched.
   */
  private final SetupPresenterModule module;

  private final Provider<AdsController> adsControllerProvider;

  private final Provider<Logger> loggerProvider;

  private final Provider<SetupSceneProvider> sceneProvider;

  private final Provider<DeviceInfo> deviceInfoProvider;

  private final Provider<SelectionChangeListener> messageDisplayProvider;

  private final Provider<PhotoManager> photoManagerProvider;

  private final Provider<PhotoDescriptionSerializer> descriptionSerializerProvider;

  private final Provider<Tracker> trackerProvider;

  private final Provider<DialogFactory> dialogFactoryProvider;

  public SetupPresenterFactoryProvider(SetupPresenterModule module,
      Provider<AdsController> adsControllerProvider, Provider<Logger> loggerProvider,
      Provider<SetupSceneProvider> sceneProvider, Provider<DeviceInfo> deviceInfoProvider,
      Provider<SelectionChangeListener> messageDisplayProvider, Provider<PhotoManager> photoManagerProvider,
      Provider<PhotoDescriptionSerializer> descriptionSerializerProvider, Provider<Tracker> trackerProvider,
      Provider<DialogFactory> dialogFactoryProvider) {
    // Java asserts run only when assertions are enabled. Otherwise a null provider is stored and
    // only fails, with a NullPointerException, when get() is first called.
    assert module != null;
    this.module = module;
    assert adsControllerProvider != null;
    this.adsControllerProvider = adsControllerProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
    assert sceneProvider != null;
    this.sceneProvider = sceneProvider;
    assert deviceInfoProvider != null;
    this.deviceInfoProvider = deviceInfoProvider;
    assert messageDisplayProvider != null;
    this.messageDisplayProvider = messageDisplayProvider;
    assert photoManagerProvider != null;
    this.photoManagerProvider = photoManagerProvider;
    assert descriptionSerializerProvider != null;
    this.descriptionSerializerProvider = descriptionSerializerProvider;
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
    assert dialogFactoryProvider != null;
    this.dialogFactoryProvider = dialogFactoryProvider;
  }

  @Override
  public SetupPresenterFactory get() {
    // Java evaluates arguments left to right, so the ads controller is fetched first and the
    // dialog factory last. If any provider throws, the module is never called and the values
    // already fetched are dropped.
    SetupPresenterFactory provided = module.providePresenterFactory(adsControllerProvider.get(), loggerProvider.get(), sceneProvider.get(), deviceInfoProvider.get(), messageDisplayProvider.get(), photoManagerProvider.get(), descriptionSerializerProvider.get(), trackerProvider.get(), dialogFactoryProvider.get());
    // Enforces the non-null contract of the provides method, so a module that returns null fails
    // here, where the presenter factory is requested, rather than later where it is used.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<SetupPresenterFactory> create(SetupPresenterModule module,
      Provider<AdsController> adsControllerProvider, Provider<Logger> loggerProvider,
      Provider<SetupSceneProvider> sceneProvider, Provider<DeviceInfo> deviceInfoProvider,
      Provider<SelectionChangeListener> messageDisplayProvider, Provider<PhotoManager> photoManagerProvider,
      Provider<PhotoDescriptionSerializer> descriptionSerializerProvider, Provider<Tracker> trackerProvider,
      Provider<DialogFactory> dialogFactoryProvider) {
    // Returns an unscoped factory. Each call builds a separate instance that holds the same module
    // and providers.
    return new SetupPresenterFactoryProvider(module, adsControllerProvider, loggerProvider, sceneProvider, deviceInfoProvider, messageDisplayProvider, photoManagerProvider, descriptionSerializerProvider, trackerProvider, dialogFactoryProvider);
  }
}
