/*
 * Supplies a GalleryFactory by pulling a DeviceInfo, a PhotoManager and a Tracker from their
 * providers and passing them to MainControllerFactory.createGalleryFactory. Both get() and
 * provideController() go through that same path, and the providers are asked again on each call.
 */
package com.evdenor.effects.activity.main;

import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.effects.activity.main.gallery.GalleryFactory;
import com.evdenor.effects.analytics.Tracker;
import com.evdenor.jellify.photo.PhotoManager;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Provides {@link GalleryFactory} instances created by {@link MainControllerFactory}.
 */
public final class ActivityControllerFactory implements Factory<GalleryFactory> {

  private final MainControllerFactory module;
  private final Provider<DeviceInfo> deviceInfoProvider;
  private final Provider<PhotoManager> photoGalleryManagerProvider;
  private final Provider<Tracker> analyticsTrackerProvider;

  /**
   * The assert checks only run when the JVM has assertions enabled, so with assertions off a null
   * argument is stored as is.
   */
  public ActivityControllerFactory(MainControllerFactory module,
      Provider<DeviceInfo> deviceInfoProvider,
      Provider<PhotoManager> photoGalleryManagerProvider,
      Provider<Tracker> analyticsTrackerProvider) {
    assert module != null;
    this.module = module;
    assert deviceInfoProvider != null;
    this.deviceInfoProvider = deviceInfoProvider;
    assert photoGalleryManagerProvider != null;
    this.photoGalleryManagerProvider = photoGalleryManagerProvider;
    assert analyticsTrackerProvider != null;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
  }

  public static Factory<GalleryFactory> create(MainControllerFactory module, Provider<DeviceInfo> deviceInfoProvider,
      Provider<PhotoManager> photoGalleryManagerProvider, Provider<Tracker> analyticsTrackerProvider) {
    return new ActivityControllerFactory(module, deviceInfoProvider, photoGalleryManagerProvider,
        analyticsTrackerProvider);
  }

  @Override
  public GalleryFactory get() {
    return provideController();
  }

  /**
   * Each provider's get() is called once per call, in the order device info, photo manager,
   * tracker. A null result from the module is turned into a NullPointerException so that callers
   * never receive null.
   */
  public GalleryFactory provideController() {
    GalleryFactory provided = module.createGalleryFactory(
        deviceInfoProvider.get(), photoGalleryManagerProvider.get(), analyticsTrackerProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }
}
