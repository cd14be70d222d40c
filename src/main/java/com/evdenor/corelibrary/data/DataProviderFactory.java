/*
 * Builds a ResourceProvider on each get() call by pulling a Logger, a Context and a FileManager
 * from their Providers and passing them to DataModule.provideDataProvider, which constructs an
 * ApplicationDataProvider. This class does no caching of its own, so every get() yields a new
 * instance.
 */
package com.evdenor.corelibrary.data;

import android.content.Context;

import com.evdenor.corelibrary.logging.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataProviderFactory implements Factory<ResourceProvider> {
  private final DataModule module;

  private final Provider<Logger> loggerProvider;

  private final Provider<Context> contextProvider;

  private final Provider<FileManager> fileManagerProvider;

  public DataProviderFactory(DataModule module, Provider<Logger> loggerProvider, Provider<Context> contextProvider, Provider<FileManager> fileManagerProvider) {
    // These asserts run only when the JVM has assertions enabled; otherwise a null argument is
    // stored here and only fails once get() dereferences it.
    assert module != null;
    this.module = module;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert fileManagerProvider != null;
    this.fileManagerProvider = fileManagerProvider;
  }

  @Override
  public ResourceProvider get() {  
    ResourceProvider result =
        module.provideDataProvider(loggerProvider.get(), contextProvider.get(), fileManagerProvider.get());
    // A null result from the module is turned into a NullPointerException, so get() either returns
    // a non-null provider or throws.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Factory<ResourceProvider> create(
      DataModule module, Provider<Logger> loggerProvider, Provider<Context> contextProvider, Provider<FileManager> fileManagerProvider) {
    return new DataProviderFactory(module, loggerProvider, contextProvider, fileManagerProvider);
  }
}
