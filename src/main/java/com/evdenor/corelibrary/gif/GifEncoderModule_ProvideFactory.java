/*
 * Supplies GifEncoder instances to the dependency injector. Each get call asks the module for a
 * new encoder built from whatever logger and bitmap selector the two providers return at that
 * moment, and rejects a null result.
 */
package com.evdenor.corelibrary.gif;

import com.evdenor.corelibrary.data.BitmapSelector;
import com.evdenor.corelibrary.logging.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GifEncoderModule_ProvideFactory implements Factory {
  /**
   * Set to true in the static initializer, so the constructor's null assertions never run and null
   * arguments are stored as given.
   */
  private static final boolean $assertionsOff;

  private final GifEncoderFactory module;

  private final Provider<Logger> loggerProvider;

  private final Provider<BitmapSelector> waterMarkProviderProvider;

  public GifEncoderModule_ProvideFactory(
      GifEncoderFactory module,
      Provider<Logger> loggerProvider,
      Provider<BitmapSelector> waterMarkProviderProvider) {
    if (!$assertionsOff && module == null) {
      throw new AssertionError();
    }
    this.module = module;
    if (!$assertionsOff && loggerProvider == null) {
      throw new AssertionError();
    }
    this.loggerProvider = loggerProvider;
    if (!$assertionsOff && waterMarkProviderProvider == null) {
      throw new AssertionError();
    }
    this.waterMarkProviderProvider = waterMarkProviderProvider;
  }

  public GifEncoder provideGifEncoder() {
    // The providers are read on every call rather than at construction.
    GifEncoder provided = module.createEncoder(loggerProvider.get(), waterMarkProviderProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  @Override
  public Object get() {
    return provideGifEncoder();
  }

  /**
   * Static entry point for wiring; it only forwards to the constructor.
   */
  public static Factory<GifEncoder> create(
      GifEncoderFactory module,
      Provider<Logger> loggerProvider,
      Provider<BitmapSelector> waterMarkProviderProvider) {
    return new GifEncoderModule_ProvideFactory(module, loggerProvider, waterMarkProviderProvider);
  }

  static {
    $assertionsOff = true;
  }
}
