/*
 * Supplies a VideoEncoder by resolving nine dependencies, one of them a FrameEncoder, and passing
 * them to PhotoViewComponentFactory.createPresenter. That method applies the same test as
 * createEffectForDevice, an SDK level of at least 22 and a large-memory-class device. It returns a
 * MediaVideoExportController that receives the FrameEncoder and the other dependencies, or
 * otherwise a NullVideoEncoder built with none of them. Each get() resolves every provider and
 * asks the module for a new encoder.
 */
package com.evdenor.effects.activity.photoview;

import com.evdenor.corelibrary.data.FileManager;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.logging.Logger;
import com.evdenor.corelibrary.ui.SelectionChangeListener;
import com.evdenor.effects.activity.photoview.encoder.FrameEncoder;
import com.evdenor.effects.activity.photoview.encoder.VideoEncoder;
import com.evdenor.effects.adfree.ProductsManager;
import com.evdenor.effects.analytics.Tracker;
import com.evdenor.jellify.photo.PhotoManager;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class VideoEncoderFactory implements Factory<VideoEncoder> {
  private final PhotoViewComponentFactory module;

  private final Provider<Logger> fileProvider;

  /**
   * Supplies the FrameEncoder that createPresenter passes on to MediaVideoExportController on
   * supported devices.
   */
  private final Provider<FrameEncoder> presenterProvider;

  private final Provider<DeviceInfo> deviceProvider;

  private final Provider<SelectionChangeListener> dialogProvider;

  private final Provider<PhotoManager> photoProvider;

  private final Provider<FileManager> dataProvider;

  private final Provider<ResourceProvider> settingsProvider;

  private final Provider<ProductsManager> effectProvider;

  private final Provider<Tracker> filterProvider;

  /**
   * Providers are stored in the order given and create forwards them in that same order; the
   * asserts only run when assertions are enabled, so otherwise a null provider surfaces as a
   * NullPointerException in get().
   */
  public VideoEncoderFactory(PhotoViewComponentFactory module, Provider<Logger> fileProvider,
      Provider<FrameEncoder> presenterProvider, Provider<DeviceInfo> deviceProvider,
      Provider<SelectionChangeListener> dialogProvider, Provider<PhotoManager> photoProvider,
      Provider<FileManager> dataProvider, Provider<ResourceProvider> settingsProvider,
      Provider<ProductsManager> effectProvider, Provider<Tracker> filterProvider) {
    assert module != null;
    this.module = module;
    assert fileProvider != null;
    this.fileProvider = fileProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert deviceProvider != null;
    this.deviceProvider = deviceProvider;
    assert dialogProvider != null;
    this.dialogProvider = dialogProvider;
    assert photoProvider != null;
    this.photoProvider = photoProvider;
    assert dataProvider != null;
    this.dataProvider = dataProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
    assert effectProvider != null;
    this.effectProvider = effectProvider;
    assert filterProvider != null;
    this.filterProvider = filterProvider;
  }

  @Override
  public VideoEncoder get() {
    // Java evaluates all arguments before createPresenter runs, so on an unsupported device every
    // provider, the FrameEncoder included, is still resolved and then discarded when
    // NullVideoEncoder is returned. The nine parameter types are distinct, so a wrong argument
    // order fails to compile.
    VideoEncoder provided = module.createPresenter(fileProvider.get(), presenterProvider.get(),
        deviceProvider.get(), dialogProvider.get(), photoProvider.get(), dataProvider.get(), settingsProvider.get(), effectProvider.get(), filterProvider.get());
    // PhotoViewComponentFactory is not final, so an override of createPresenter could return null;
    // this check reports that here instead of passing null on to the caller.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Static entry point equivalent to the constructor, returning the result as the Factory
   * interface.
   */
  public static Factory<VideoEncoder> create(PhotoViewComponentFactory module,
      Provider<Logger> fileProvider, Provider<FrameEncoder> presenterProvider,
      Provider<DeviceInfo> deviceProvider, Provider<SelectionChangeListener> dialogProvider,
      Provider<PhotoManager> photoProvider, Provider<FileManager> dataProvider,
      Provider<ResourceProvider> settingsProvider, Provider<ProductsManager> effectProvider,
      Provider<Tracker> filterProvider) {
    return new VideoEncoderFactory(module, fileProvider, presenterProvider, deviceProvider, dialogProvider, photoProvider, dataProvider, settingsProvider, effectProvider, filterProvider);
  }
}
