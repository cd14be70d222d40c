/*
 * Dagger factory that builds the main scene factory. It keeps the MainControllerFactory module and
 * one Provider for each dependency, and create only wraps the constructor. On each get,
 * provideMainController resolves every provider and passes the values to createMainSceneFactory in
 * the order of that method's parameters. A null result from the module is turned into a
 * NullPointerException.
 */
package com.evdenor.effects.activity.main;

import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.device.Identifiable;
import com.evdenor.corelibrary.logging.Logger;
import com.evdenor.corelibrary.location.GpsChecker;
import com.evdenor.corelibrary.ui.DialogFactory;
import com.evdenor.corelibrary.ui.SelectionChangeListener;
import com.evdenor.effects.ads.AdsController;
import com.evdenor.effects.adfree.ProductsManager;
import com.evdenor.effects.adfree.PromoDialogProvider;
import com.evdenor.effects.analytics.Tracker;
import com.evdenor.effects.config.ConfigLoader;
import com.evdenor.effects.license.LicenseController;
import com.evdenor.effects.rating.RatingRequester;
import com.evdenor.effects.size.SizeStore;
import com.evdenor.jellify.face.FaceLocator;
import com.evdenor.jellify.photo.PhotoManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Provides the main scene factory.
 * <p/>
 */
public final class MainControllerFactory_Factory implements Factory {
    /**
     * There is one provider for each constructor dependency of MainController; the MainView is not
     * among them because createScene receives it later.
     */
    private final Provider<AdsController> adsManagerProvider;
    private final Provider<Logger> loggerProvider;
    private final Provider<ResourceProvider> resourceProviderProvider;
    private final Provider<LicenseController> licenseManagerProvider;
    private final Provider<DeviceInfo> deviceInfoProvider;
    private final Provider<PhotoManager> photoManagerProvider;
    private final Provider<DialogFactory> dialogFactoryProvider;
    private final Provider<SelectionChangeListener> selectionChangeListenerProvider;
    private final Provider<Tracker> analyticsTrackerProvider;
    private final Provider<ConfigLoader> configLoaderProvider;
    private final Provider<RatingRequester> ratingRequesterProvider;
    private final Provider<SizeStore> sizeStoreProvider;
    private final Provider<FaceLocator> faceLocatorProvider;
    private final Provider<ProductsManager> productsManagerProvider;
    private final Provider<Identifiable> identifiableProvider;
    private final Provider<PromoDialogProvider> promoDialogProviderProvider;
    private final Provider<GpsChecker> gpsCheckerProvider;
    private final MainControllerFactory factory;

    public MainControllerFactory_Factory(MainControllerFactory factory,
                                         Provider<AdsController> adsManagerProvider,
                                         Provider<Logger> loggerProvider,
                                         Provider<ResourceProvider> resourceProviderProvider,
                                         Provider<LicenseController> licenseManagerProvider,
                                         Provider<DeviceInfo> deviceInfoProvider,
                                         Provider<PhotoManager> photoManagerProvider,
                                         Provider<DialogFactory> dialogFactoryProvider,
                                         Provider<SelectionChangeListener> selectionChangeListenerProvider,
                                         Provider<Tracker> analyticsTrackerProvider,
                                         Provider<ConfigLoader> configLoaderProvider,
                                         Provider<RatingRequester> ratingRequesterProvider,
                                         Provider<SizeStore> sizeStoreProvider,
                                         Provider<FaceLocator> faceLocatorProvider,
                                         Provider<ProductsManager> productsManagerProvider,
                                         Provider<Identifiable> identifiableProvider,
                                         Provider<PromoDialogProvider> promoDialogProviderProvider,
                                         Provider<GpsChecker> gpsCheckerProvider) {
        // These asserts run only when the JVM has assertions enabled; without them, null providers
        // are stored as they are and fail only when get is called on them.
        assert factory != null;
        this.factory = factory;
        assert adsManagerProvider != null;
        this.adsManagerProvider = adsManagerProvider;
        assert loggerProvider != null;
        this.loggerProvider = loggerProvider;
        assert resourceProviderProvider != null;
        this.resourceProviderProvider = resourceProviderProvider;
        assert licenseManagerProvider != null;
        this.licenseManagerProvider = licenseManagerProvider;
        assert deviceInfoProvider != null;
        this.deviceInfoProvider = deviceInfoProvider;
        assert photoManagerProvider != null;
        this.photoManagerProvider = photoManagerProvider;
        assert dialogFactoryProvider != null;
        this.dialogFactoryProvider = dialogFactoryProvider;
        assert selectionChangeListenerProvider != null;
        this.selectionChangeListenerProvider = selectionChangeListenerProvider;
        assert analyticsTrackerProvider != null;
        this.analyticsTrackerProvider = analyticsTrackerProvider;
        assert configLoaderProvider != null;
        this.configLoaderProvider = configLoaderProvider;
        assert ratingRequesterProvider != null;
        this.ratingRequesterProvider = ratingRequesterProvider;
        assert sizeStoreProvider != null;
        this.sizeStoreProvider = sizeStoreProvider;
        assert faceLocatorProvider != null;
        this.faceLocatorProvider = faceLocatorProvider;
        assert productsManagerProvider != null;
        this.productsManagerProvider = productsManagerProvider;
        assert identifiableProvider != null;
        this.identifiableProvider = identifiableProvider;
        assert promoDialogProviderProvider != null;
        this.promoDialogProviderProvider = promoDialogProviderProvider;
        assert gpsCheckerProvider != null;
        this.gpsCheckerProvider = gpsCheckerProvider;
    }

    /**
     * Builds a new instance on every call and does nothing else; it never caches or shares one.
     */
    public static Factory<MainSceneFactory> create(
            MainControllerFactory factory,
            Provider<AdsController> adsManagerProvider,
            Provider<Logger> loggerProvider,
            Provider<ResourceProvider> resourceProviderProvider,
            Provider<LicenseController> licenseManagerProvider,
            Provider<DeviceInfo> deviceInfoProvider,
            Provider<PhotoManager> photoManagerProvider,
            Provider<DialogFactory> dialogFactoryProvider,
            Provider<SelectionChangeListener> selectionChangeListenerProvider,
            Provider<Tracker> analyticsTrackerProvider,
            Provider<ConfigLoader> configLoaderProvider,
            Provider<RatingRequester> ratingRequesterProvider,
            Provider<SizeStore> sizeStoreProvider,
            Provider<FaceLocator> faceLocatorProvider,
            Provider<ProductsManager> productsManagerProvider,
            Provider<Identifiable> identifiableProvider,
            Provider<PromoDialogProvider> promoDialogProviderProvider,
            Provider<GpsChecker> gpsCheckerProvider) {
        return new MainControllerFactory_Factory(
                factory, adsManagerProvider, loggerProvider, resourceProviderProvider, licenseManagerProvider,
                deviceInfoProvider, photoManagerProvider, dialogFactoryProvider, selectionChangeListenerProvider,
                analyticsTrackerProvider, configLoaderProvider, ratingRequesterProvider, sizeStoreProvider,
                faceLocatorProvider, productsManagerProvider, identifiableProvider, promoDialogProviderProvider,
                gpsCheckerProvider);
    }

    public MainSceneFactory provideMainController() {
        // Every provider is asked for its value on every call, so whether repeated calls share
        // instances depends on how each provider is scoped; the argument order must match
        // createMainSceneFactory's parameter list.
        MainSceneFactory mainSceneFactory = this.factory.createMainSceneFactory(
                this.adsManagerProvider.get(), this.loggerProvider.get(), this.resourceProviderProvider.get(),
                this.licenseManagerProvider.get(), this.deviceInfoProvider.get(), this.photoManagerProvider.get(),
                this.dialogFactoryProvider.get(), this.selectionChangeListenerProvider.get(),
                this.analyticsTrackerProvider.get(), this.configLoaderProvider.get(),
                this.ratingRequesterProvider.get(), this.sizeStoreProvider.get(), this.faceLocatorProvider.get(),
                this.productsManagerProvider.get(), this.identifiableProvider.get(),
                this.promoDialogProviderProvider.get(), this.gpsCheckerProvider.get());
        // Dagger requires non-null results from a method that is not marked @Nullable, so a null
        // factory fails here rather than at the injection site.
        if (mainSceneFactory == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return mainSceneFactory;
    }

    @Override
    public Object get() {
        // The class implements the raw Factory type, so this override returns Object and simply
        // delegates.
        return provideMainController();
    }
}
