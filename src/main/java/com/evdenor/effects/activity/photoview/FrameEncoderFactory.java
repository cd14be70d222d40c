/*
 * Supplies a FrameEncoder by resolving a DeviceInfo, a BitmapSelector and a FileManager from their
 * providers and passing them to PhotoViewComponentFactory.createEffectForDevice. That method
 * returns a MuxerFrameEncoder when the SDK level is at least 22 and the device reports a large
 * memory class, and a NullFrameEncoder otherwise.
 */
package com.evdenor.effects.activity.photoview;

import com.evdenor.corelibrary.data.BitmapSelector;
import com.evdenor.corelibrary.data.FileManager;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.effects.activity.photoview.encoder.FrameEncoder;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class FrameEncoderFactory implements Factory<FrameEncoder> {
  private final PhotoViewComponentFactory module;

  private final Provider<DeviceInfo> deviceProvider;

  private final Provider<BitmapSelector> recordProvider;

  private final Provider<FileManager> dataProvider;

  public FrameEncoderFactory(PhotoViewComponentFactory module,
      Provider<DeviceInfo> deviceProvider, Provider<BitmapSelector> recordProvider,
      Provider<FileManager> dataProvider) {
    // Java assertions run only with -ea; without it a null provider is stored here and fails with
    // NullPointerException at the first get().
    assert module != null;
    this.module = module;
    assert deviceProvider != null;
    this.deviceProvider = deviceProvider;
    assert recordProvider != null;
    this.recordProvider = recordProvider;
    assert dataProvider != null;
    this.dataProvider = dataProvider;
  }

  @Override
  public FrameEncoder get() {
    // Each call resolves all three providers again and asks the module again, so nothing is cached
    // here and the module builds a new encoder every time.
    FrameEncoder provided = module.createEffectForDevice(deviceProvider.get(), recordProvider.get(), dataProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<FrameEncoder> create(PhotoViewComponentFactory module,
      Provider<DeviceInfo> deviceProvider, Provider<BitmapSelector> recordProvider,
      Provider<FileManager> dataProvider) {
    return new FrameEncoderFactory(module, deviceProvider, recordProvider, dataProvider);
  }
}
