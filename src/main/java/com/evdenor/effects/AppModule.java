/*
 * Supplies app-wide objects for the dependency graph. It holds the application Context given at
 * construction and builds four objects on request: a WindowManager looked up from a given Context,
 * an ImageLoader backed by InitializationController, a PromoProvider holding one promo spec, and a
 * SizeStore backed by shared preferences. Generated factories such as ApplicationContextFactory
 * and MainActivityFactory call these methods from their get(), so each call builds a fresh object
 * unless the caller caches the result. The constructor must receive a non-null Context; the other
 * provide methods work only from their arguments.
 */
package com.evdenor.effects;

import android.content.Context;
import android.view.WindowManager;

import com.effects.editro.R;
import com.evdenor.corelibrary.adconfig.AdConfiguration;
import com.evdenor.corelibrary.ads.AdManager;
import com.evdenor.corelibrary.common.ImageLoader;
import com.evdenor.corelibrary.common.InitializationController;
import com.evdenor.corelibrary.data.FileManager;
import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.device.NetworkStatus;
import com.evdenor.corelibrary.promo.PromoDialogSpec;
import com.evdenor.corelibrary.promo.PromoManager;
import com.evdenor.corelibrary.promo.PromoProvider;
import com.evdenor.corelibrary.promo.PromoSpec;
import com.evdenor.effects.config.ConfigLoader;
import com.evdenor.effects.size.SharedPrefsSizeStore;
import com.evdenor.effects.size.SizeStore;
import com.evdenor.effects.analytics.Tracker;
import com.evdenor.jellify.photo.PhotoManager;

/**
 * Module providing application-wide dependencies.
 */
public class AppModule {

    /** Application context. */
    private final Context context;

    /**
     * Creates the module.
     * @param applicationContext application {@link Context}.
     */
    public AppModule(Context applicationContext) {
        // Failing here keeps a null Context from reaching ApplicationContextFactory, whose get()
        // would otherwise throw only later, when the graph first asks for the Context.
        if (applicationContext == null) {
            throw new IllegalArgumentException("applicationContext cannot be null.");
        }

        this.context = applicationContext;
    }

    public Context getContext() {
        return this.context;
    }

    public WindowManager provideWindowManager(Context context) {
        // getSystemService can return null when the service is absent; the check below turns that
        // into an immediate RuntimeException rather than a later NullPointerException in a caller.
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (windowManager == null) {
            throw new RuntimeException("Window manager system service is not available.");
        }

        return windowManager;
    }

    public ImageLoader provideAdsHelper(PreferenceStore store, NetworkStatus settings, ConfigLoader repository,
           AdManager adsFactory) {
        // Builds a new InitializationController on every call and passes the four dependencies
        // through in the order they arrive.
        return new InitializationController(store, settings, repository, adsFactory);
    }

    public PromoProvider providePromoHelper(
            DeviceInfo settings, ConfigLoader repository, Tracker effects, FileManager store,
            PreferenceStore dataSource, ResourceProvider resourceProvider,
            PhotoManager pageCacheHelper
    ) {
        // The manager receives an array holding one PromoSpec, followed by six of this method's
        // arguments in their declaration order.
        final PromoProvider promoProvider = new PromoManager(
            new PromoSpec[]{
                new PromoSpec(
                    "photo_window",
                    "photo_window_promo.gif",
                    "photo_window_promo.jpg",
                    "com.effects.editro",
                    "market://details?id=com.effects.editro",
                    "http://play.google.com/store/apps/details?id=com.effects.editro",
                    "shown_pw_promo_version",
                    1,
                    new PromoDialogSpec(
                        R.drawable.loading_spinner,
                        com.effects.editro.R.string.pw_promo_intro,
                        com.effects.editro.R.string.pw_promo_outro,
                        com.effects.editro.R.drawable.photo_window_promo,
                        com.effects.editro.R.string.pw_promo_title,
                        com.effects.editro.R.string.promo_yes,
                        com.effects.editro.R.string.promo_no
                    ),
                    new PromoSpec.ConfigurationCondition() {
                        @Override
                        public boolean matches(AdConfiguration configuration) {
                            return false;
                        }
                    }
                )
            },
            settings, repository, effects, store, dataSource, resourceProvider
        );

        return promoProvider;
    }

    public SizeStore provideEffectsPresenter(PreferenceStore store) {
        // Each call wraps the given preference store in a new SharedPrefsSizeStore.
        return new SharedPrefsSizeStore(store);
    }

}
