/*
 * Supplies Identifiable instances to the injection framework. get() reads the current Context from
 * its provider and delegates to DeviceInfoFactory.createIdentifiable, throwing
 * NullPointerException instead of returning null.
 */
package com.evdenor.corelibrary.device;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory class for injectable single {@link Identifiable} object through dependency injection framework.
 */
public final class IdentifiableProviderFactory implements Factory {
    private final DeviceInfoFactory deviceInfoFactory;
    private final Provider<Context> contextProvider;

    public IdentifiableProviderFactory(DeviceInfoFactory deviceInfoFactory, Provider<Context> contextProvider) {  
    assert deviceInfoFactory != null;
    this.deviceInfoFactory = deviceInfoFactory;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }


    public static Factory<Identifiable> create(DeviceInfoFactory deviceInfoFactory, Provider<Context> contextProvider) {  
    return new IdentifiableProviderFactory(deviceInfoFactory, contextProvider);
  }

  @Override 
  public Identifiable get() {  
    // The context provider is queried on each call, and createIdentifiable constructs a new
    // IdentifiableImpl, so every get() yields a separate object.
    Identifiable result = deviceInfoFactory.createIdentifiable(contextProvider.get());
    if (result == null) throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    return result;
  }
}
