/*
 * Adapts DeviceInfoFactory to the injection framework's Factory contract. The constructor stores
 * the factory and three providers. Each get() call then reads the providers and asks
 * DeviceInfoFactory for a fresh DeviceInfo, refusing a null result.
 */
package com.evdenor.corelibrary.device;

import android.content.Context;
import android.view.WindowManager;

import com.evdenor.corelibrary.data.ResourceProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory class for injectable single {@link DeviceInfo} object through dependency injection framework.
 */
public final class DeviceInfoProviderFactory implements Factory {
    private final DeviceInfoFactory deviceInfoFactory;
    private final Provider<WindowManager> windowManagerProvider;
    private final Provider<Context> contextProvider;
    private final Provider<ResourceProvider> resourceProviderProvider;

    public DeviceInfoProviderFactory(DeviceInfoFactory deviceInfoFactory, Provider<WindowManager> windowManagerProvider, Provider<Context> contextProvider, Provider<ResourceProvider> resourceProviderProvider) {  
    // These asserts run only when Java assertions are enabled; otherwise a null argument is stored
    // and fails later, in get().
    assert deviceInfoFactory != null;
    this.deviceInfoFactory = deviceInfoFactory;
    assert windowManagerProvider != null;
    this.windowManagerProvider = windowManagerProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert resourceProviderProvider != null;
    this.resourceProviderProvider = resourceProviderProvider;
  }


    public static Factory<DeviceInfo> create(DeviceInfoFactory deviceInfoFactory, Provider<WindowManager> windowManagerProvider, Provider<Context> contextProvider, Provider<ResourceProvider> resourceProviderProvider) {  
    return new DeviceInfoProviderFactory(deviceInfoFactory, windowManagerProvider, contextProvider, resourceProviderProvider);
  }

  @Override 
  public DeviceInfo get() {  
    // The providers are read on every call, so each get() builds a new instance. createDeviceInfo
    // throws below API level 8, and the DeviceInfo constructors reject null arguments with
    // IllegalArgumentException.
    DeviceInfo result = deviceInfoFactory.createDeviceInfo(windowManagerProvider.get(), contextProvider.get(), resourceProviderProvider.get());
    if (result == null) throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    return result;
  }
}
