/*
 * Supplies a FaceLocator through the injection Factory interface. get delegates to
 * provideFaceLocator, which pulls one value from each of four providers and hands them to the held
 * FaceLocatorFactory's createFaceLocator. The factory and providers are fixed at construction, and
 * createFaceLocator builds new locator objects on each call, so successive get calls do not share
 * a locator.
 */
package com.evdenor.jellify.face;

import android.content.Context;

import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.effects.analytics.Tracker;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Provides the {@link FaceLocator} created by {@link FaceLocatorFactory}.
 */
public final class FaceLocatorFactoryProvider implements Factory {

    private final FaceLocatorFactory module;
    private final Provider<DeviceInfo> deviceInfoProvider;
    private final Provider<Tracker> effectsProvider;
    private final Provider<Context> contextProvider;
    private final Provider<PreferenceStore> dataProvider;

    private static final boolean assertionsDisabled;

    static {
        // Because this flag is set to true, each guarded null check in the constructor is skipped
        // and the arguments are stored as given.
        assertionsDisabled = true;
    }

    public FaceLocatorFactoryProvider(FaceLocatorFactory module, Provider<DeviceInfo> deviceInfoProvider, Provider<Tracker> effectsProvider, Provider<Context> contextProvider, Provider<PreferenceStore> dataProvider) {
        if (!assertionsDisabled && module == null) {
            throw new AssertionError();
        } else {
            this.module = module;
            if (!assertionsDisabled && deviceInfoProvider == null) {
                throw new AssertionError();
            } else {
                this.deviceInfoProvider = deviceInfoProvider;
                if (!assertionsDisabled && effectsProvider == null) {
                    throw new AssertionError();
                } else {
                    this.effectsProvider = effectsProvider;
                    if (!assertionsDisabled && contextProvider == null) {
                        throw new AssertionError();
                    } else {
                        this.contextProvider = contextProvider;
                        if (!assertionsDisabled && dataProvider == null) {
                            throw new AssertionError();
                        } else {
                            this.dataProvider = dataProvider;
                        }
                    }
                }
            }
        }
    }

    /**
     * Static entry point that builds the same wiring as the constructor, returned as a Factory of
     * FaceLocator.
     */
    public static Factory<FaceLocator> create(FaceLocatorFactory module, Provider<DeviceInfo> deviceInfoProvider, Provider<Tracker> effectsProvider, Provider<Context> contextProvider, Provider<PreferenceStore> dataProvider) {
        return new FaceLocatorFactoryProvider(module, deviceInfoProvider, effectsProvider, contextProvider, dataProvider);
    }

    public FaceLocator provideFaceLocator() {
        // The providers are read in the order device info, tracker, context, preference store,
        // which matches createFaceLocator's parameter order.
        FaceLocator face = module.createFaceLocator(deviceInfoProvider.get(), effectsProvider.get(), contextProvider.get(), dataProvider.get());

        // A null result becomes an immediate exception, so get never returns null.
        if (face == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return face;
    }

    @Override
    public Object get() {
        // Each call yields a fresh fallback chain in which the Vision-based locator is tried first
        // and the built-in Android locator serves as its backup.
        return provideFaceLocator();
    }
}
