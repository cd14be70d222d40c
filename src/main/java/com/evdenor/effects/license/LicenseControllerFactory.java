/*
 * Adapts LicenseModule to Dagger's Factory interface: the constructor stores the module and one
 * javax.inject Provider per dependency, and each get() call pulls a fresh value from every
 * provider, hands them to the module and returns the LicenseController it builds. No state is
 * shared between calls beyond the stored references, so create and the constructor can be used
 * interchangeably.
 */
package com.evdenor.effects.license;

import com.evdenor.corelibrary.ads.AdManager;
import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.ui.DialogFactory;
import com.evdenor.effects.analytics.Tracker;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Creates LicenseController implementation objects mapping to the project's license.
 */
public final class LicenseControllerFactory implements Factory<LicenseController> {
    /**
     * Set to true, so each null check below short-circuits to false and the constructor keeps its
     * arguments unchecked; a null module or provider surfaces only when get() dereferences it.
     */
    private static final boolean assertionsDisabled = true;

    private final LicenseModule module;
    private final Provider<PreferenceStore> preferencesProvider;
    private final Provider<ResourceProvider> dataProvider;
    private final Provider<DialogFactory> alertManager;
    private final Provider<Tracker> analyticsTracker;
    private final Provider<AdManager> adsManager;

    public LicenseControllerFactory(
            LicenseModule module,
            Provider<PreferenceStore> preferencesProvider,
            Provider<ResourceProvider> dataProvider,
            Provider<DialogFactory> alertManager,
            Provider<Tracker> analyticsTracker,
            Provider<AdManager> adsManager) {
        if (!assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
        if (!assertionsDisabled && preferencesProvider == null) {
            throw new AssertionError();
        }
        this.preferencesProvider = preferencesProvider;
        if (!assertionsDisabled && dataProvider == null) {
            throw new AssertionError();
        }
        this.dataProvider = dataProvider;
        if (!assertionsDisabled && alertManager == null) {
            throw new AssertionError();
        }
        this.alertManager = alertManager;
        if (!assertionsDisabled && analyticsTracker == null) {
            throw new AssertionError();
        }
        this.analyticsTracker = analyticsTracker;
        if (!assertionsDisabled && adsManager == null) {
            throw new AssertionError();
        }
        this.adsManager = adsManager;
    }

    @Override
    public LicenseController get() {
        // The provider values are passed in the module method's parameter order (preferences,
        // resources, dialogs, tracker, ads); LicenseControllerImpl, which the module constructs,
        // throws IllegalArgumentException if any of them is null.
        LicenseController result =
                module.provideLicenseController(
                        preferencesProvider.get(),
                        dataProvider.get(),
                        alertManager.get(),
                        analyticsTracker.get(),
                        adsManager.get());
        // A null from the module is turned into a NullPointerException here rather than being
        // handed to the injection target.
        if (result == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }

    /**
     * Static entry point equivalent to calling the constructor with the same arguments.
     */
    public static Factory<LicenseController> create(
            LicenseModule module,
            Provider<PreferenceStore> preferencesProvider,
            Provider<ResourceProvider> dataProvider,
            Provider<DialogFactory> alertManager,
            Provider<Tracker> analyticsTracker,
            Provider<AdManager> adsManager) {
        return new LicenseControllerFactory(module, preferencesProvider, dataProvider, alertManager, analyticsTracker, adsManager);
    }
}
