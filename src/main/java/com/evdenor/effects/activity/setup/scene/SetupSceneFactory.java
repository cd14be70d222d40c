/*
 * Dagger factory for the setup scene builder. The constructor only stores the module and three
 * providers. get() fetches the resource provider, ad manager and device info in that order, hands
 * them to the module and refuses a null result. Nothing changes after construction, so get() may
 * be called any number of times.
 */
package com.evdenor.effects.activity.setup.scene;

import com.evdenor.corelibrary.ads.AdManager;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.device.DeviceInfo;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for SetupSceneProvider; every get() builds a new builder from freshly fetched
 * dependencies.
 */
public final class SetupSceneFactory implements Factory<SetupSceneProvider> {
    private final SetupSceneModule module;
    private final Provider<ResourceProvider> dataProvider;
    private final Provider<AdManager> adManagerProvider;
    private final Provider<DeviceInfo> deviceInfoProvider;

    public SetupSceneFactory(SetupSceneModule module, Provider<ResourceProvider> dataProvider,
                             Provider<AdManager> adManagerProvider, Provider<DeviceInfo> deviceInfoProvider) {
        // Java asserts run only when assertions are enabled. Otherwise a null argument is kept and
        // fails with a NullPointerException on the first get().
        assert module != null;
        this.module = module;
        assert dataProvider != null;
        this.dataProvider = dataProvider;
        assert adManagerProvider != null;
        this.adManagerProvider = adManagerProvider;
        assert deviceInfoProvider != null;
        this.deviceInfoProvider = deviceInfoProvider;
    }

    @Override
    public SetupSceneProvider get() {
        // Java evaluates the arguments left to right, so the resource provider is fetched first.
        // An exception from any provider stops the call before the module runs.
        SetupSceneProvider provided = module.provideSceneBuilder(dataProvider.get(), adManagerProvider.get(), deviceInfoProvider.get());
        // The module shown always returns a new SetupSceneBuilder, so with it this check never
        // fires. It upholds the non-null contract for any module that does return null.
        if (provided == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<SetupSceneProvider> create(SetupSceneModule module, Provider<ResourceProvider> dataProvider,
                                                     Provider<AdManager> adManagerProvider, Provider<DeviceInfo> deviceInfoProvider) {
        // Each call makes a separate, unscoped factory over the same module and providers.
        return new SetupSceneFactory(module, dataProvider, adManagerProvider, deviceInfoProvider);
    }
}
