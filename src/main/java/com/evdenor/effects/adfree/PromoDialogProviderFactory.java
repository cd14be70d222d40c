/*
 * Supplies PromoDialogProvider instances for dependency injection. The constructor keeps a
 * BillingModule and four providers. Each get() call asks every provider for its value, passes the
 * four values to the module's createDialogPresenter and returns the result. A null result is
 * turned into a NullPointerException instead of being returned.
 */
package com.evdenor.effects.adfree;

import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.ui.DialogFactory;
import com.evdenor.effects.analytics.Tracker;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Provides instances of {@link PromoDialogProvider}.
 * <p/>
 * Use {@link PromoDialogProviderFactory#create(BillingModule, Provider, Provider, Provider, Provider)} to create instances.
 */
public final class PromoDialogProviderFactory implements Factory<PromoDialogProvider> {
    /**
     * Because this constant is true, every !assertionsOff guard in the constructor is false, so
     * null arguments are stored without an AssertionError being thrown.
     */
    private static final boolean assertionsOff = true;

    private final com.evdenor.effects.adfree.BillingModule module;
    private final Provider<PreferenceStore> sharedPreferencesProvider;
    private final Provider<com.evdenor.corelibrary.ui.DialogFactory> alertManager;
    private final Provider<ResourceProvider> dataProvider;
    private final Provider<com.evdenor.effects.analytics.Tracker> analyticsTracker;

    //Constructs an instance.
    public PromoDialogProviderFactory(
            com.evdenor.effects.adfree.BillingModule module,
            Provider<PreferenceStore> sharedPreferencesProvider,
            Provider<com.evdenor.corelibrary.ui.DialogFactory> alertManager,
            Provider<ResourceProvider> dataProvider,
            Provider<com.evdenor.effects.analytics.Tracker> analyticsTracker) {
        if (!assertionsOff && module == null) {
            throw new AssertionError();
        }
        this.module = module;
        if (!assertionsOff && sharedPreferencesProvider == null) {
            throw new AssertionError();
        }
        this.sharedPreferencesProvider = sharedPreferencesProvider;
        if (!assertionsOff && alertManager == null) {
            throw new AssertionError();
        }
        this.alertManager = alertManager;
        if (!assertionsOff && dataProvider == null) {
            throw new AssertionError();
        }
        this.dataProvider = dataProvider;
        if (!assertionsOff && analyticsTracker == null) {
            throw new AssertionError();
        }
        this.analyticsTracker = analyticsTracker;
    }

    /**
     * Static shortcut for the constructor that exposes the result only through the Factory
     * interface.
     */
    public static Factory<PromoDialogProvider> create(BillingModule module,
                                                      Provider<PreferenceStore> sharedPreferencesProvider,
                                                      Provider<com.evdenor.corelibrary.ui.DialogFactory> alertManager,
                                                      Provider<ResourceProvider> dataProvider,
                                                      Provider<Tracker> analyticsTracker) {
        return new com.evdenor.effects.adfree.PromoDialogProviderFactory(module, sharedPreferencesProvider, alertManager, dataProvider, analyticsTracker);
    }

    /**
     * Provides an instance of {@link PromoDialogProvider}.
     *
     * @return An instance of {@link PromoDialogProvider}.
     */
    public PromoDialogProvider providePromoDialog() {
        // The four dependencies are read from their providers here, at call time rather than at
        // construction, so each call builds the dialog from whatever the providers return at that
        // moment. A module that was null when passed to the constructor fails here with a
        // NullPointerException.
        PromoDialogProvider promoDialogProvider = module.createDialogPresenter(sharedPreferencesProvider.get(), alertManager.get(), dataProvider.get(), analyticsTracker.get());
        // Rejecting null here means get() either returns a usable provider or throws.
        if (promoDialogProvider == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return promoDialogProvider;
    }

    @Override
    public PromoDialogProvider get() {
        // get() only delegates, so both entry points fetch the dependencies and apply the null
        // check in the same way.
        return providePromoDialog();
    }
}
