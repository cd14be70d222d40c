/*
 * On each get() call, pulls a Logger from its Provider and asks DataModule.provideExifProcessor
 * for an ExifHelper. The module picks the processor class from the device's SDK level and throws a
 * RuntimeException below level 5.
 */
package com.evdenor.corelibrary.data;

import com.evdenor.corelibrary.logging.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExifProcessorFactory implements Factory<ExifHelper> {
  private final DataModule module;

  private final Provider<Logger> loggerProvider;

  public ExifProcessorFactory(DataModule module, Provider<Logger> loggerProvider) {
    assert module != null;
    this.module = module;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public ExifHelper get() {  
    ExifHelper result =
        module.provideExifProcessor(loggerProvider.get());
    // A null result becomes a NullPointerException, so callers never receive a null helper.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Factory<ExifHelper> create(
      DataModule module, Provider<Logger> loggerProvider) {
    return new ExifProcessorFactory(module, loggerProvider);
  }
}
