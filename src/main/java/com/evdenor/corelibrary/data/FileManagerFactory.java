/*
 * Supplies a FileManager by passing the Logger from its Provider to DataModule.provideFileManager,
 * which builds a DefaultFileManager, so each get() returns a new instance.
 */
package com.evdenor.corelibrary.data;

import com.evdenor.corelibrary.logging.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FileManagerFactory implements Factory<FileManager> {
  private final DataModule module;

  private final Provider<Logger> loggerProvider;

  public FileManagerFactory(DataModule module, Provider<Logger> loggerProvider) {
    // These asserts only take effect when assertions are enabled at runtime.
    assert module != null;
    this.module = module;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public FileManager get() {  
    FileManager result =
        module.provideFileManager(loggerProvider.get());
    // A null result from the module is reported as a NullPointerException instead of being
    // returned.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Factory<FileManager> create(
      DataModule module, Provider<Logger> loggerProvider) {
    return new FileManagerFactory(module, loggerProvider);
  }
}
