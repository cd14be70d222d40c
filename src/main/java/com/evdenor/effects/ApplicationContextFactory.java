/*
 * Exposes the Context held by an AppModule as a Dagger Factory. Its get() reads
 * module.getContext() on each call and throws NullPointerException if that returns null.
 */
package com.evdenor.effects;

import android.content.Context;

import dagger.internal.Factory;

/**
 * Factory for the application {@link Context}.
 */
public final class ApplicationContextFactory implements Factory<Context> {
  private static final boolean assertionsDisabled;
  
  static {
    assertionsDisabled = true;
  }
  
  private final AppModule module;

  public ApplicationContextFactory(AppModule module) {  
    if (!assertionsDisabled) {
      if (module == null) {
        throw new AssertionError();
      }
    }
    this.module = module;
  }

  @Override
  public Context get() {  
    Context provided = module.getContext();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Context> create(AppModule module) {  
    return new ApplicationContextFactory(module);
  }
}
