/*
 * Adapts RatingModule to Dagger's Factory interface: the module and four providers are kept from
 * construction, and every get() call fetches one value from each provider and returns whatever
 * RatingRequester the module builds from them. Each call therefore yields a new
 * RatingRequesterImpl whose launch count stays at zero until loadRequestState reads it from
 * preferences.
 */
package com.evdenor.effects.rating;

import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.ui.DialogFactory;
import com.evdenor.effects.analytics.Tracker;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Creates object implementing the RatingRequester interface.
 */
public final class RatingRequesterFactory implements Factory<RatingRequester> {
    /**
     * Always true, so the guarded null checks in the constructor never throw.
     */
    private static final boolean assertionsDisabled = true;

    private final RatingModule module;
    private final Provider<PreferenceStore> preferencesProvider;
    private final Provider<DialogFactory> alertManager;
    private final Provider<ResourceProvider> dataProvider;
    private final Provider<Tracker> analyticsTracker;

    public RatingRequesterFactory(
            RatingModule module,
            Provider<PreferenceStore> preferencesProvider,
            Provider<DialogFactory> alertManager,
            Provider<ResourceProvider> dataProvider,
            Provider<Tracker> analyticsTracker) {
        if (!assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
        if (!assertionsDisabled && preferencesProvider == null) {
            throw new AssertionError();
        }
        this.preferencesProvider = preferencesProvider;
        if (!assertionsDisabled && alertManager == null) {
            throw new AssertionError();
        }
        this.alertManager = alertManager;
        if (!assertionsDisabled && dataProvider == null) {
            throw new AssertionError();
        }
        this.dataProvider = dataProvider;
        if (!assertionsDisabled && analyticsTracker == null) {
            throw new AssertionError();
        }
        this.analyticsTracker = analyticsTracker;
    }

    @Override
    public RatingRequester get() {
        // The dialog factory comes before the resource provider here, unlike in the license
        // factory, because provideRatingRequester declares its parameters in that order;
        // RatingRequesterImpl passes each value to Preconditions.checkNotNull.
        RatingRequester result =
                module.provideRatingRequester(
                        preferencesProvider.get(), alertManager.get(), dataProvider.get(), analyticsTracker.get());
        // Same null guard as the license factory: a null result fails here with a
        // NullPointerException.
        if (result == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }

    /**
     * Builds a factory exactly as the constructor does.
     */
    public static Factory<RatingRequester> create(
            RatingModule module,
            Provider<PreferenceStore> preferencesProvider,
            Provider<DialogFactory> alertManager,
            Provider<ResourceProvider> dataProvider,
            Provider<Tracker> analyticsTracker) {
        return new RatingRequesterFactory(module, preferencesProvider, alertManager, dataProvider, analyticsTracker);
    }
}
