/*
 * Supplies the GIF export contract by pulling nine dependencies from their providers and handing
 * them to PhotoViewComponentFactory.createController, which wraps them in a new
 * GifExportController. The constructor only stores the module and the providers, so no dependency
 * is resolved until get() runs. Each get() resolves every provider again and yields a fresh
 * controller, and nothing in this class keeps the result.
 */
package com.evdenor.effects.activity.photoview;

import com.evdenor.corelibrary.data.FileManager;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.gif.GifEncoder;
import com.evdenor.corelibrary.logging.Logger;
import com.evdenor.corelibrary.ui.SelectionChangeListener;
import com.evdenor.effects.activity.photoview.dialog.gif.GifExportContract;
import com.evdenor.effects.adfree.ProductsManager;
import com.evdenor.effects.analytics.Tracker;
import com.evdenor.jellify.photo.PhotoManager;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class GifExportContractFactory implements Factory<GifExportContract> {
  private final PhotoViewComponentFactory module;

  private final Provider<Logger> fileProvider;

  private final Provider<GifEncoder> gifDecoderProvider;

  private final Provider<DeviceInfo> deviceProvider;

  private final Provider<SelectionChangeListener> dialogProvider;

  private final Provider<PhotoManager> photoProvider;

  private final Provider<FileManager> dataProvider;

  private final Provider<ResourceProvider> settingsProvider;

  private final Provider<ProductsManager> effectProvider;

  private final Provider<Tracker> filterProvider;

  /**
   * Providers are stored exactly as given, and create passes its arguments through in the same
   * order, so the two parameter lists must stay aligned; the asserts only take effect when
   * assertions are enabled.
   */
  public GifExportContractFactory(PhotoViewComponentFactory module,
      Provider<Logger> fileProvider, Provider<GifEncoder> gifDecoderProvider,
      Provider<DeviceInfo> deviceProvider, Provider<SelectionChangeListener> dialogProvider,
      Provider<PhotoManager> photoProvider, Provider<FileManager> dataProvider,
      Provider<ResourceProvider> settingsProvider, Provider<ProductsManager> effectProvider,
      Provider<Tracker> filterProvider) {
    assert module != null;
    this.module = module;
    assert fileProvider != null;
    this.fileProvider = fileProvider;
    assert gifDecoderProvider != null;
    this.gifDecoderProvider = gifDecoderProvider;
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
  public GifExportContract get() {
    // Java evaluates these arguments left to right, so the providers are queried in
    // createController's parameter order: Logger, GifEncoder, DeviceInfo, SelectionChangeListener,
    // PhotoManager, FileManager, ResourceProvider, ProductsManager, Tracker. Every type in that
    // list is distinct, so a misplaced argument fails to compile rather than passing the wrong
    // object.
    GifExportContract provided = module.createController(fileProvider.get(), gifDecoderProvider.get(),
        deviceProvider.get(), dialogProvider.get(), photoProvider.get(), dataProvider.get(), settingsProvider.get(), effectProvider.get(), filterProvider.get());
    // PhotoViewComponentFactory is not final, so an overriding createController could return null;
    // this check raises the error here at once instead of handing a null to whoever asked for the
    // contract.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Static entry point equivalent to calling the constructor, returning the result as the Factory
   * interface.
   */
  public static Factory<GifExportContract> create(PhotoViewComponentFactory module,
      Provider<Logger> fileProvider, Provider<GifEncoder> gifDecoderProvider,
      Provider<DeviceInfo> deviceProvider, Provider<SelectionChangeListener> dialogProvider,
      Provider<PhotoManager> photoProvider, Provider<FileManager> dataProvider,
      Provider<ResourceProvider> settingsProvider, Provider<ProductsManager> effectProvider,
      Provider<Tracker> filterProvider) {
    return new GifExportContractFactory(module, fileProvider, gifDecoderProvider, deviceProvider, dialogProvider, photoProvider, dataProvider, settingsProvider, effectProvider, filterProvider);
  }
}
