package com.evdenor.effects.activity.main;

import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.device.Identifiable;
import com.evdenor.corelibrary.logging.Logger;
import com.evdenor.corelibrary.location.GpsChecker;
import com.evdenor.corelibrary.gallery.GalleryConfig;
import com.evdenor.corelibrary.ui.DialogFactory;
import com.evdenor.corelibrary.ui.SelectionChangeListener;
import com.evdenor.effects.ads.AdsController;
import com.evdenor.effects.activity.main.gallery.GalleryFactory;
import com.evdenor.effects.activity.main.gallery.PhotoGalleryFactory;
import com.evdenor.effects.adfree.ProductsManager;
import com.evdenor.effects.adfree.PromoDialogProvider;
import com.evdenor.effects.analytics.Tracker;
import com.evdenor.effects.config.ConfigLoader;
import com.evdenor.effects.license.LicenseController;
import com.evdenor.effects.rating.RatingRequester;
import com.evdenor.effects.size.SizeStore;
import com.evdenor.jellify.face.FaceLocator;
import com.evdenor.jellify.photo.PhotoManager;

/**
 * Factory class, which provides the scene factory
 * <p/>
 */
public class MainControllerFactory {
    /**
     * Provides a gallery factory.
     *
     * @param deviceInfo         Provides device information.
     * @param photoManager       Applications photo manager.
     * @param analyticsTracker   The application's analytics tracker.
     * @return The main gallery factory.
     */
    public GalleryFactory createGalleryFactory(final DeviceInfo deviceInfo, final PhotoManager photoManager,
                                               final Tracker analyticsTracker) {
        // Each controller gets its own PhotoGalleryFactory. The device info, photo manager and
        // tracker are captured here and shared by every config it creates.
        return new GalleryFactory() {
            @Override
            public GalleryConfig createConfig(JellifyActivityController controller) {
                // The controller is passed through unchecked, so a null controller reaches
                // PhotoGalleryFactory as is.
                return new PhotoGalleryFactory(deviceInfo, photoManager, controller, analyticsTracker);
            }
        };
    }

    /**
     * DI method, which provides the Main scene factory.
     *
     * @param adsManager                   The object used for showing ads.
     * @param logger                       The logger used for logging.
     * @param dataProvider                 The object which provides resources.
     * @param licenseManager               Provider of the License dialog.
     * @param deviceInfo                   The class which provides the target device information.
     * @param photoManager                 Application's photo gallery.
     * @param alertManager                 Used to create alert dialogs as Views.
     * @param selectionListener            The selection change listener passed to the scene.
     * @param analyticsTracker             The application's analytics tracker.
     * @param configurationProvider        Provider of the application configuration.
     * @param ratingRequestManager         Application rating request manager.
     * @param screenInfoProvider           The object which provides the screen size.
     * @param faceDetector                 The object used for detecting faces.
     * @param productsManager              The object which manages the in-app products.
     * @param locationProvider             The object which provides unique identifier of this instance.
     * @param productsPromoManager         The object which provides promo dialog.
     * @param playServicesInfoReporter     The object which reports status of Google Play Services.
     *
     * @return The factory instance.
     */
    public MainSceneFactory createMainSceneFactory(final AdsController adsManager, final Logger logger,
                                                   final ResourceProvider dataProvider,
                                                   final LicenseController licenseManager, final DeviceInfo deviceInfo,
                                                   final PhotoManager photoManager, final DialogFactory alertManager,
                                                   final SelectionChangeListener selectionListener,
                                                   final Tracker analyticsTracker,
                                                   final ConfigLoader configurationProvider,
                                                   final RatingRequester ratingRequestManager,
                                                   final SizeStore screenInfoProvider, final FaceLocator faceDetector,
                                                   final ProductsManager productsManager,
                                                   final Identifiable locationProvider,
                                                   final PromoDialogProvider productsPromoManager,
                                                   final GpsChecker playServicesInfoReporter) {
        // The dependencies are captured once and shared by every controller this factory creates.
        // Each createScene call builds a new MainController, so no controller state carries over
        // between activities.
        return new MainSceneFactory() {
            @Override
            public JellifyActivityController createScene(MainView activity) {
                // A null activity is rejected here with its own message before the constructor's
                // checks run.
                if (activity == null) {
                    throw new IllegalArgumentException("activity cannot be null");
                }

                return new MainController(activity, logger, adsManager, dataProvider, licenseManager, deviceInfo,
                        photoManager, alertManager, selectionListener, analyticsTracker, configurationProvider,
                        ratingRequestManager, screenInfoProvider, faceDetector, productsManager, locationProvider,
                        productsPromoManager, playServicesInfoReporter);
            }
        };
    }
}
