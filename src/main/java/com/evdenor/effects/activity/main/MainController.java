package com.evdenor.effects.activity.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.effects.editro.R;
import com.evdenor.corelibrary.ads.placement.AdPlacement;
import com.evdenor.corelibrary.ads.placement.SkipStateListener;
import com.evdenor.corelibrary.common.ParallelAsyncTask;
import com.evdenor.corelibrary.common.Size;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.device.Identifiable;
import com.evdenor.corelibrary.logging.Logger;
import com.evdenor.corelibrary.location.GpsCheckResult;
import com.evdenor.corelibrary.location.GpsChecker;
import com.evdenor.corelibrary.ui.DialogFactory;
import com.evdenor.corelibrary.ui.DialogHandle;
import com.evdenor.corelibrary.ui.DismissListener;
import com.evdenor.corelibrary.ui.SelectionChangeListener;
import com.evdenor.corelibrary.utils.Preconditions;
import com.evdenor.effects.ads.AdsController;
import com.evdenor.effects.activity.TrackedAdsActivity;
import com.evdenor.effects.activity.setup.LandscapeDimResolverActivity;
import com.evdenor.effects.activity.setup.SetupActivity;
import com.evdenor.effects.adfree.AdFreeDialogView;
import com.evdenor.effects.adfree.AdFreeStateListener;
import com.evdenor.effects.adfree.ProductsManager;
import com.evdenor.effects.adfree.PromoDialogProvider;
import com.evdenor.effects.adfree.PromoListener;
import com.evdenor.effects.analytics.Tracker;
import com.evdenor.effects.config.ConfigLoader;
import com.evdenor.effects.license.LicenseController;
import com.evdenor.effects.rating.RatingRequester;
import com.evdenor.effects.size.SizeStore;
import com.evdenor.jellify.face.FaceLocator;
import com.evdenor.jellify.photo.PhotoManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A JellifyActivityController implementation which shows the UI and manages events received from the {@link
 * MainView} implementation.
 * <p/>
 */
class MainController extends TrackedAdsActivity<MainView>
        implements SkipStateListener, DismissListener, JellifyActivityController, AdFreeStateListener, PromoListener {
    /**
     * Provider of the License dialog.
     */
    private final LicenseController licenseManager;

    /**
     * Application's photo gallery.
     */
    private final PhotoManager photoGalleryManager;

    /**
     * Used to create alert dialogs as Views.
     */
    private final DialogFactory alertManager;

    /**
     * Application configuration provider.
     */
    private final ConfigLoader configurationProvider;

    /**
     * Application rating request manager.
     */
    private final RatingRequester ratingRequestManager;

    /**
     * The object which provides the screen size information.
     */
    private final SizeStore screenInfoProvider;

    /**
     * The object used to detect faces on the selected image.
     */
    private final FaceLocator faceDetector;

    /**
     * The object which provides the application's resources.
     */
    private final ResourceProvider dataProvider;

    /**
     * The object which manages the in-app products.
     */
    private final ProductsManager productsManager;

    /**
     * The object which provides unique identifier.
     */
    private final Identifiable locationProvider;

    /**
     * The object which shows promo dialog.
     */
    private final PromoDialogProvider productsPromoManager;

    /**
     * Reports the Play Services status.
     */
    private final GpsChecker playServicesInfoReporter;

    /**
     * List of opened dialogs.
     */
    private final ArrayList<DialogHandle> listeners = new ArrayList<>();

    /**
     * Indicates whether this UI was stopped.
     */
    private boolean stopped;

    /**
     * Indicates whether this UI was paused.
     */
    private boolean paused;

    /**
     * Indicates whether this UI was destroyed.
     */
    private boolean destroyed;

    /**
     * Indicates whether initialize was invoked.
     */
    private boolean initialized;

    /**
     * Indicates whether a banner ad is currently loaded.
     */
    private boolean bannerShown;

    /**
     * Indicates whether products promo is available.
     */
    private boolean promoAvailable;

    /**
     * The currently pending permission request. If none, this is set to zero.
     */
    private int pendingPermissionRequest = 0;

    /**
     * Class constructor.
     *
     * @param activity The MainView which the newly constructed instance will use.
     * @throws IllegalArgumentException in case invalid argument was supplied.
     */
    public MainController(MainView activity, Logger logger, AdsController adsManager,
                          ResourceProvider dataProvider, LicenseController licenseManager, DeviceInfo deviceInfo,
                          PhotoManager photoGalleryManager, DialogFactory alertManager,
                          SelectionChangeListener selectionChangeListener, Tracker analyticsTracker,
                          ConfigLoader configurationProvider, RatingRequester ratingRequestManager,
                          SizeStore screenInfoProvider, FaceLocator faceDetector, ProductsManager productsManager,
                          Identifiable locationProvider, PromoDialogProvider productsPromoManager,
                          GpsChecker playServicesInfoReporter) {
        // Every collaborator is required. A null one fails here with IllegalArgumentException
        // rather than later inside a lifecycle callback. The activity, logger, ads, tracker,
        // device info and selection listener go to the base class, which does its own checking.
        super(activity, logger, adsManager, analyticsTracker, deviceInfo, selectionChangeListener);
        if (dataProvider == null) {
            throw new IllegalArgumentException("dataProvider cannot be null.");
        }
        if (licenseManager == null) {
            throw new IllegalArgumentException("licenseManager cannot be null.");
        }
        if (photoGalleryManager == null) {
            throw new IllegalArgumentException("photoGalleryManager cannot be null.");
        }
        if (alertManager == null) {
            throw new IllegalArgumentException("alertManager cannot be null.");
        }
        if (configurationProvider == null) {
            throw new IllegalArgumentException("configurationProvider cannot be null.");
        }
        if (ratingRequestManager == null) {
            throw new IllegalArgumentException("ratingRequestManager cannot be null.");
        }
        if (screenInfoProvider == null) {
            throw new IllegalArgumentException("screenInfoProvider cannot be null.");
        }
        if (faceDetector == null) {
            throw new IllegalArgumentException("faceDetector cannot be null.");
        }
        if (productsManager == null) {
            throw new IllegalArgumentException("productsManager cannot be null.");
        }
        if (locationProvider == null) {
            throw new IllegalArgumentException("locationProvider cannot be null.");
        }
        if (productsPromoManager == null) {
            throw new IllegalArgumentException("productsPromoManager cannot be null.");
        }

        if (playServicesInfoReporter == null) {
            throw new IllegalArgumentException("playServicesInfoReporter cannot be null.");
        }

        this.dataProvider = dataProvider;
        this.licenseManager = licenseManager;
        this.photoGalleryManager = photoGalleryManager;
        this.alertManager = alertManager;
        this.configurationProvider = configurationProvider;
        this.ratingRequestManager = ratingRequestManager;
        this.screenInfoProvider = screenInfoProvider;
        this.faceDetector = faceDetector;
        this.productsManager = productsManager;
        this.locationProvider = locationProvider;
        this.productsPromoManager = productsPromoManager;
        this.playServicesInfoReporter = playServicesInfoReporter;
    }

    /**
     * This has a side effect: ads are re-enabled on every query. Once onStop has set destroyed, it
     * answers false.
     */
    @Override
    public boolean isSkipAllowed() {
        // Enable ads after skip is allowed.
        adsManager.setEnabled(true);
        return !this.destroyed;
    }

    @Override
    public boolean updateSkipAllowed(boolean isSkipAllowed) {
        // Callers on any other thread get a RuntimeException, because the banner calls below touch
        // the activity's views.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Native ad event has to be received on main thread.");
        }

        // Ads stay disabled for as long as skipping is allowed.
        this.adsManager.setEnabled(!isSkipAllowed);

        // Banners load only while the screen is neither stopped nor destroyed. The bottom banner
        // is tried only when the IAB banner could not be shown. True means a banner attempt was
        // made, not that one appeared.
        if (!this.stopped && !this.destroyed) {
            if (!showIabBanner()) {
                this.showBottomBanner();
            }

            return true;
        }

        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        configurationProvider.refresh();
        productsManager.addListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other request code are ignored. A matching result frees the pending slot
        // before anything else, so requestStoragePermission can ask again even if the result is
        // denied or malformed.
        if (this.pendingPermissionRequest != requestCode) {
            return;
        }

        this.pendingPermissionRequest = 0;

        // 1 is the storage permission request code used by requestStoragePermission()
        if (requestCode != 1) {
            return;
        }

        // Only a single-entry result for this exact permission is acted on. A result of 0 is
        // PackageManager.PERMISSION_GRANTED. Any other permission array is dropped silently, with
        // no denial message.
        if (permissions.length == 1 && permissions[0].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
            if (grantResults[0] == 0) {
                openSetupActivity();
                return;
            }

            this.activity.showStoragePermissionDenied();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The stopped flag is only ever set by onPauseMain.
        if (this.stopped) {
            this.activity.setGalleryEnabled(this.photoGalleryManager.isBusy());
        }

        new GalleryRefreshTask().executeParallel();
        // The paused flag is cleared before refreshAds, which returns early while paused and would
        // otherwise never refresh on resume.
        this.paused = false;
        refreshAds(true);

        // While a promo is available, it is offered again on every resume. Handles are tracked so
        // that onStop can dismiss them. A null handle means no dialog was shown.
        if (promoAvailable) {
            DialogHandle handle = this.productsPromoManager.show(activity, this);

            if (handle != null) {
                addListener(handle);
            }
        }
    }

    @Override
    public void onPause() {
        // The paused flag is set before the base class pauses, so ad callbacks arriving during the
        // pause already see it.
        this.paused = true;
        this.activity.resetGallery();
        super.onPause();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onStop() {
        // Despite its name, destroyed is set on stop. From here on, skip queries, banners, the
        // delayed license dialog and interstitials all stand down.
        this.destroyed = true;

        // The loop iterates over a copy. If dismissing calls onDialogDismissed synchronously,
        // removing from the live list mid-iteration would throw ConcurrentModificationException.
        for (DialogHandle dialogHandle : (ArrayList<DialogHandle>) listeners.clone()) {
            dialogHandle.dismiss();
        }

        this.activity.showGalleryProgress();
        this.productsManager.removeListener(this);
        productsManager.reset();

        super.onStop();
    }

    @Override
    public boolean checkLicense() {
        // This returns false for as long as the license is not accepted. When the dialog cannot be
        // shown yet, it is retried once after 1500 ms. The retry shows the dialog without checking
        // canShowAds again.
        if (!licenseManager.isLicenseAccepted()) {
            if (licenseManager.canShowAds()) {
                showLicenseDialog();
            } else {
                this.activity.postDelayed(this.licenseCheckRunnable, 1500);
            }

            return false;
        }

        return true;
    }

    @Override
    public void onAppForeground() {
        // Product setup is posted to the UI thread. Size loading and promo initialization run on
        // the calling thread.
        this.activity.runOnUiThread(productsRefreshRunnable);
        this.screenInfoProvider.load();
        productsPromoManager.initialize();
    }

    @Override
    public void onAppBackground() {
        this.faceDetector.isAvailable();
    }

    @Override
    public void onInitialize() {
        // The status check runs in doInBackground, and its result is handed to reportResult in
        // onPostExecute.
        new PlayServicesInfoTask(playServicesInfoReporter).executeParallel();
        loadNativeAds();

        // The initialized flag must be set before updateAdFreeState. Until it is set, refreshAds
        // and onProductsChanged do nothing, and showIabBanner and showBottomBanner still overwrite
        // bannerShown.
        this.initialized = true;
        updateAdFreeState();
    }

    @Override
    public void onDialogDismissed(DialogHandle handle) {
        this.listeners.remove(handle);
    }

    @Override
    public void openPublisherSite() {
        try {
            // The store app URI is tried first. If no activity handles it, the web search page is
            // tried, and a second failure is only logged.
            this.activity.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:%22Sample Studio%22")));
        } catch (ActivityNotFoundException e) {
            logger.debug("JellifyActivityController", "Unable to show publisher Google Play site.", e);

            try {
                this.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/search?q=com.effects.editro")));
            } catch (ActivityNotFoundException e2) {
                logger.verbose("JellifyActivityController", "Unable to show publisher Google Play web site.", e2);
            }
        }
    }

    @Override
    public void showAboutDialog() {
        AboutView aboutView = new AboutView(this.activity.getContext(), alertManager, this.dataProvider);
        addListener(this.alertManager.createViewDialog(activity.getContext(), aboutView,
                this.dataProvider.getString2(com.effects.editro.R.string.about_dialog_title),
                this.dataProvider.getString2(com.effects.editro.R.string.generic_dialog_confirm_label),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Click does nothing.
                    }
                }, true, null));
    }

    @Override
    public void openPrivacyPolicy() {
        // If no activity can open the policy link, the failure is logged and nothing is shown to
        // the user.
        String url = this.dataProvider.getString2(com.effects.editro.R.string.privacy_policy_link);

        try {
            this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e2) {
            logger.verbose("JellifyActivityController", "Unable to show the privacy policy.", e2);
        }
    }

    @Override
    public void showRatingRequest() {
        ratingRequestManager.rateApp(this.activity);
    }

    @Override
    public boolean requestStoragePermission() {
        // Only one permission request may be in flight at a time. Further calls return false until
        // the result arrives.
        if (pendingPermissionRequest != 0) {
            return false;
        }

        boolean granted = android.support.v4.content.ContextCompat.checkSelfPermission(this.activity.getContext(),
                "android.permission.WRITE_EXTERNAL_STORAGE") == 0;
        // If the permission is already granted, setup opens immediately and no result callback
        // follows.
        if (!granted) {
            // request code of the storage permission
            this.pendingPermissionRequest = 1;

            this.activity.requestAppPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    this.pendingPermissionRequest);
        } else {
            openSetupActivity();
        }

        return true;
    }

    @Override
    public void showGalleryWarning() {
        if (!this.deviceInfo.isExternalStorageReadable()) {
            this.toastManager.show(com.effects.editro.R.string.gallery_not_accessible_warning, true);
        }
    }

    @Override
    public void onGalleryChanged() {
        this.activity.showGalleryProgress();
    }

    @Override
    public void onPauseMain() {
        // When the screen is not paused, gallery state is refreshed before stopped is latched. The
        // flag is never cleared in this class.
        if (!this.paused) {
            this.activity.setGalleryEnabled(this.photoGalleryManager.isBusy());
        }

        this.stopped = true;
    }

    @Override
    public boolean isPromoAvailable() {
        return promoAvailable;
    }

    @Override
    public void showAdFreeDialog() {
        // Without a valid cached configuration for this instance's identifier, the dialog is not
        // shown at all.
        if (!hasValidLicense()) {
            return;
        }

        AdFreeDialogView adFreeView = new AdFreeDialogView(activity.getContext(), productsManager.getPurchases());

        // The neutral button is null, so only buy and cancel appear. The positive button is routed
        // to purchaseClickListener.
        addListener(alertManager.createViewDialogWithThreeButtons(activity.getContext(), adFreeView,
                dataProvider.getString2(com.effects.editro.R.string.ad_free_dialog_title),
                dataProvider.getString2(com.effects.editro.R.string.ad_free_dialog_text_buy),
                null,
                dataProvider.getString2(com.effects.editro.R.string.ad_free_dialog_text_cancel),
                purchaseClickListener,
                true,
                null));
    }

    @Override
    public void onAdFreeStateChanged() {
        // This runs without the 200 ms delay, so the interstitial check happens at once, subject
        // to the same lifecycle guard.
        refreshAds(false);
    }

    @Override
    public void onProductsChanged() {
        // This uses the same guard as refreshAds but only recomputes the promo state. It never
        // triggers an interstitial.
        if (!this.destroyed && !this.paused && this.initialized) {
            updateAdFreeState();
        }
    }

    @Override
    public void onPromoAccepted() {
        // Availability is checked again because the promo can be accepted after the state has
        // changed.
        if (isPromoAvailable()) {
            showAdFreeDialog();
        }
    }

    /**
     * A task which verifies whether Google Play Services are available.
     */
    private static class PlayServicesInfoTask extends ParallelAsyncTask<Void, Void, GpsCheckResult> {
        /**
         * The Play Services reporter.
         */
        private final GpsChecker reporter;

        /**
         * Initializes the task.
         *
         * @param reporter The Play Services reporter.
         */
        private PlayServicesInfoTask(GpsChecker reporter) {
            Preconditions.checkNotNull(reporter, "playServicesInfoReporter");
            this.reporter = reporter;
        }

        @Override
        protected GpsCheckResult doInBackground(Void... params) {
            return this.reporter.checkStatus();
        }

        @Override
        protected void onPostExecute(GpsCheckResult result) {
            this.reporter.reportResult(result);
        }
    }

    /**
     * A task which clears the cache of the photo gallery.
     */
    private class GalleryRefreshTask extends ParallelAsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            MainController.this.photoGalleryManager.clearCache();
            return null;
        }
    }

    /**
     * Runnable which shows a new License dialog.
     */
    private final Runnable licenseCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (!MainController.this.destroyed) {
                showLicenseDialog();
            }
        }
    };

    /**
     * Sets up the products manager.
     */
    private final Runnable productsRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            productsManager.setup(true);
        }
    };

    /**
     * Runnable which renews interstitial ad, if it is pending.
     */
    private final Runnable interstitialRunnable = new Runnable() {
        @Override
        public void run() {
            // State is checked again because a pause, stop or similar event may arrive during the
            // 200 ms delay.
            if (!destroyed && !paused && initialized) {
                showInterstitialIfReady();
            }
        }
    };

    /**
     * Listener which gets provided with the Ad Free dialog selection.
     */
    private final DialogInterface.OnClickListener purchaseClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the buy button starts a purchase. Cancel and dismiss do nothing. The product is
            // read from the dialog's current selection.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                com.android.billingclient.api.i sku =
                        AdFreeDialogView.selectedSku((android.support.v7.app.AlertDialog) dialog);
                purchase(sku.a(), (Activity) activity.getContext());
            }
        }
    };

    private void showLicenseDialog() {
        addListener(licenseManager.createLicenseDialog(activity.getContext(), new DialogInterface.OnClickListener() {
            // The flag makes only the first click count, so repeated taps cannot accept twice or
            // finish twice.
            private boolean handled = false;

            @Override
            public void onClick(DialogInterface arg0, int which) {
                // only perform the operations below if this method has not been
                // called yet
                if (this.handled) {
                    return;
                }

                this.handled = true;

                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        licenseManager.acceptLicense();
                        activity.cancelAdLoading();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        activity.finish();
                        break;
                    default:
                        // Only the positive and negative buttons are expected. Any other button
                        // value throws.
                        throw new RuntimeException(
                                String.format(Locale.US, "Unable to process License dialog result '%d'.", which));
                }
            }
        }));
    }

    /**
     * Invokes an attempt for loading native ads.
     */
    private void loadNativeAds() {
        this.loadNativeAd();
    }

    /**
     * Computes maximum bounding rectangle, in pixels, of the native ad in the scroll view.
     *
     * @return The size of the bounding rectangle.
     */
    private Size computeBannerSizeFallback() {
        // For example, a 1080x1920 phone with a margin of 16 px gives 1080 - 32 = 1048 wide and
        // (int)(1920 * 0.33) = 633 high. A tablet uses 3/8 instead, giving 720.
        Size screenSize = this.deviceInfo.getSize();
        int margin = (int) this.activity.getContext().getResources()
                .getDimension(R.dimen.main_banner_margin);
        int bannerWidth = screenSize.width - 2 * margin;
        float heightPercent = this.deviceInfo.isTablet() ? 3 / 8f : 0.33f;
        int bannerHeight = (int) (screenSize.height * heightPercent);

        return new Size(bannerWidth, bannerHeight);
    }

    /**
     * Invokes an attempt for loading native ad.
     */
    private void loadNativeAd() {
        Size size = this.computeBannerSizeFallback();

        boolean shown = this.adsManager.showNativeAd(this.activity, size.width, size.height, true,
                com.effects.editro.R.dimen.panel_vertical_spacing, this,
                new AdPlacement("fan_main", 1),
                new AdPlacement("fan_main_nb", 2));

        // The field is only ever raised here, never cleared, even when the ad is not shown.
        if (shown) {
            this.bannerShown = true;
        }
    }

    /**
     * Computes maximum bounding rectangle, in pixels, of the banner in the scroll view.
     *
     * @return The size of the bounding rectangle.
     */
    private Size computeBannerSize() {
        Size screenSize = this.deviceInfo.getSize();
        int margin = (int) this.activity.getContext().getResources()
                .getDimension(R.dimen.main_banner_margin);
        // This is 2 px narrower than the native ad box. With the same 1080 px screen and 16 px
        // margin, it gives 1046.
        int bannerWidth = screenSize.width - 2 * margin - 2;
        float heightPercent = this.deviceInfo.isTablet() ? 3 / 8f : 0.33f;
        int bannerHeight = (int) (screenSize.height * heightPercent);

        return new Size(bannerWidth, bannerHeight);
    }

    /**
     * Shows an IAB banner and returns a value indicating whether it's being shown.
     */
    private boolean showIabBanner() {
        Size adSize = this.computeBannerSize();
        boolean bannerShown = this.adsManager.showBanner(this.activity, "banner_main_iab", adSize.width,
                adSize.height, true, com.effects.editro.R.color.window_background,
                com.effects.editro.R.dimen.panel_vertical_spacing);
        // A banner that loads while paused triggers an interstitial on this activity.
        if (bannerShown && this.paused) {
            this.adsManager.showInterstitialOn(this.activity);
        }

        // The local variable shadows the field. The field only follows banner results until
        // initialization. After that, only loadNativeAd can change it.
        if (!this.initialized) {
            this.bannerShown = bannerShown;
        }

        return bannerShown;
    }

    /**
     * Loads and shows the bottom banner ad.
     */
    private void showBottomBanner() {
        boolean bannerShown = this.adsManager.showBanner(this.activity, "banner_main_bottom", false, false,
                com.effects.editro.R.color.window_background, R.dimen.main_banner_padding);
        if (bannerShown && this.paused) {
            this.adsManager.showInterstitialOn(this.activity);
        }

        // This uses the same rule as showIabBanner: the field only follows banner results before
        // initialization.
        if (!this.initialized) {
            this.bannerShown = bannerShown;
        }
    }

    /**
     * Opens Setup Activity.
     */
    private void openSetupActivity() {
        Size screenSize = this.deviceInfo.getUsableSize(true, this.activity.getContext());
        Size packSize = this.screenInfoProvider.getSize();

        Intent intent;
        // Without a stored pack size, the user is routed to LandscapeDimResolverActivity instead
        // of setup.
        if (packSize != null) {
            intent = SetupActivity.createIntent(screenSize, packSize, this.activity.getContext());
        } else {
            intent = LandscapeDimResolverActivity.createIntent(screenSize, this.activity.getContext());
        }

        this.activity.startActivity(intent);
    }

    /**
     * Indicates whether the cached configuration is valid for this instance's identifier.
     */
    private boolean hasValidLicense() {
        final String id = this.locationProvider.getIdentifier();

        // A null or empty identifier is checked as the literal string "null", not skipped.
        return TextUtils.isEmpty(id) ?
                this.configurationProvider.loadCachedConfiguration().hasAffProdCenter("null") :
                this.configurationProvider.loadCachedConfiguration().hasAffProdCenter(id);
    }

    /**
     * Updates the state of the promo.
     */
    private void updateAdFreeState() {
        boolean promoWasAvailable = this.promoAvailable;

        // The promo requires a purchase to exist, ad-free not yet active, and a valid license. The
        // options menu is rebuilt only when availability flips.
        this.promoAvailable = productsManager.hasPurchase() && !productsManager.isAdFree() && hasValidLicense();

        if (this.promoAvailable != promoWasAvailable) {
            this.activity.refreshOptionsMenu();
        }
    }

    /**
     * Shows an interstitial, if it is ready.
     */
    private void showInterstitialIfReady() {
        // The activity is recreated only when ad-free is active and a banner was shown, so that
        // screen is rebuilt.
        if (productsManager.isAdFree() && this.bannerShown) {
            this.activity.recreateActivity();
        }
    }

    /**
     * Performs a purchase attempt for a given product.
     */
    private void purchase(String sku, Activity activity) {
        // This is checked again here because the dialog may stay open while the configuration
        // changes.
        if (!hasValidLicense()) {
            return;
        }

        this.productsManager.purchase(sku, activity);
    }

    /**
     * Adds a dialog to the list.
     */
    private void addListener(DialogHandle listener) {
        this.listeners.add(listener);
        // Registering for dismissal keeps the list limited to open dialogs. Otherwise closed
        // handles would stay referenced until onStop.
        listener.addDismissListener(this);
    }

    /**
     * Refreshes the ad free state and conditionally shows Interstitial Ad.
     */
    private void refreshAds(boolean pauseBeforeRefreshingAds) {
        // Nothing happens while destroyed, paused or before onInitialize. On resume, the
        // interstitial is deferred 200 ms; otherwise it is checked at once.
        if (this.destroyed || this.paused || !this.initialized) {
            return;
        }

        this.updateAdFreeState();

        if (pauseBeforeRefreshingAds) {
            this.activity.postDelayed(this.interstitialRunnable, 200);
        } else {
            this.showInterstitialIfReady();
        }
    }
}
