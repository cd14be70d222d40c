package com.evdenor.effects.activity.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.change.image.photo.ads.splash.TansSplashActivity;
import com.effects.editro.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.evdenor.corelibrary.common.ImageLoader;
import com.evdenor.corelibrary.common.LifecycleCallbacks;
import com.evdenor.corelibrary.gallery.GridGalleryView;
import com.evdenor.effects.EffectsComponentProvider;
import com.evdenor.effects.activity.main.gallery.GalleryFactory;
import com.evdenor.effects.analytics.Tracker;
import com.evdenor.jellify.photo.PhotoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Main activity showing the effects gallery.
 * This is the view class in the MVP pattern.
 */
public class JellifyActivity extends AppCompatActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback, LifecycleCallbacks, MainView {
    /**
     * Delegates initialization to the presenter unless the activity has been destroyed.
     *
     * @return presenter's result, or false if the activity has been destroyed
     */
    @Override
    public boolean isReady() {
        // Every lifecycle callback below checks the destroyed flag, so nothing reaches the
        // presenter once onDestroy has set it.
        if (!this.isActivityDestroyed()) {
            return this.presenter.checkLicense();
        } else {
            return false;
        }
    }

    @Override
    public void onLoadingStarted() {
        if (!this.isActivityDestroyed()) {
            this.presenter.onInitialize();
        }
    }

    /**
     * Hides the loading overlay and notifies the presenter.
     */
    @Override
    public void onLoadingFinished() {
        // The overlay is hidden only while the activity is alive; after destruction its views are
        // left untouched.
        if (!this.isActivityDestroyed()) {
            this.loadingOverlay.setVisibility(View.GONE);
            this.presenter.onPauseMain();
        }
    }

    @Override
    public void onInitTestReading() {
        if (!this.isActivityDestroyed()) {
            this.presenter.onAppForeground();
        }
    }

    @Override
    public void onProcessing() {
        if (!this.isActivityDestroyed()) {
            this.presenter.onAppBackground();
        }
    }

    @Override
    public boolean isActive() {
        return true;
    }

    /**
     * The request is asynchronous. The ad view is filled only from the callback that logs
     * onAdLoaded.
     */
    public void loadFbNative() {
        NativeAd nativeAd = new NativeAd(getApplicationContext(), "YOUR_PLACEMENT_ID");
        this.fbNativeAd = nativeAd;
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // A failed load is only logged, and no view is added to the layout.
                Log.e("MainActivity","error : "+adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("MainActivity","onAdLoaded : ");
                // Only this callback inflates the ad; the other callbacks are empty.
                inflateAd(nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        nativeAd.loadAd();
    }

    public void inflateAd(NativeAd nativeAd) {
        nativeAd.unregisterView();

        // The ad view gets native_fb as parent for its layout params, but attachToRoot is false,
        // so it must be added explicitly on the next line.
        RelativeLayout nativeAdLayout =  (RelativeLayout) findViewById(R.id.native_fb);
        // The layout is looked up by name at runtime. If no layout has that name, getIdentifier
        // returns 0 and inflation throws Resources.NotFoundException.
        RelativeLayout adView = (RelativeLayout) LayoutInflater.from(this).inflate(getLayoutId(getApplicationContext(), "native_ad_layout"), nativeAdLayout, false);
        nativeAdLayout.addView(adView);

        // Add the AdChoices icon
        LinearLayout adChoicesContainer = (LinearLayout) adView.findViewWithTag("ad_choices_container");
        AdChoicesView adOptionsView = new AdChoicesView(this, nativeAd, true);
        // Anything the layout already put in the container is removed, so the AdChoices view ends
        // up as its first and only child.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Views are found by tag, not id. A missing tag yields null, and the setText calls below
        // then throw NullPointerException.
        AdIconView nativeAdIcon = (AdIconView) adView.findViewWithTag("native_ad_icon");
        TextView nativeAdTitle = (TextView) adView.findViewWithTag("native_ad_title");
        MediaView nativeAdMedia = (MediaView) adView.findViewWithTag("native_ad_media");
        TextView nativeAdSocialContext = (TextView) adView.findViewWithTag("native_ad_social_context");
        TextView nativeAdBody = (TextView) adView.findViewWithTag("native_ad_body");
        TextView sponsoredLabel = (TextView) adView.findViewWithTag("native_ad_sponsored_label");
        Button nativeAdCallToAction = (Button) adView.findViewWithTag("native_ad_call_to_action");

        // Setting the Text
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Views that react to clicks on the ad.
        List<View> m = new ArrayList<>();
        // Only the title and the call-to-action button are passed as clickable views; the body and
        // labels do not react to taps.
        m.add(nativeAdTitle);
        m.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(nativeAdLayout, nativeAdMedia, nativeAdIcon, m);
    }

    /**
     * Returns 0 when the application package has no layout with that name.
     */
    public static int getLayoutId(Context paramContext, String paramString) {
        return paramContext.getResources().getIdentifier(paramString, "layout", paramContext.getPackageName());
    }

    /**
     * Returns the layout holding the core views.
     */
    @Override
    public RelativeLayout getRootLayout() {
        return this.coreLayout;
    }

    /**
     * Posts the given Runnable to the main event queue in a DELAYED fashion.
     *
     * @param runnable Runnable to post
     * @param delay Delay in milliseconds
     */
    @Override
    public void postDelayed(Runnable runnable, int delay) {
        // The handler was created together with the activity, so posted runnables run on the main
        // thread.
        this.handler.postDelayed(runnable, delay);
    }

    /**
     * Sets whether the gallery is enabled.
     */
    @Override
    public void setGalleryEnabled(boolean isEnabled) {
        this.galleryView.load(isEnabled);
    }

    /**
     * Requests permissions specified with the given codes.
     *
     * @param permissions permission codes
     * @param requestCode request code
     */
    @Override
    public void requestAppPermissions(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * Tells the user that the storage permission was denied.
     */
    @Override
    public void showStoragePermissionDenied() {
        Toast.makeText(this, R.string.storage_permission_denied_message, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns the main layout of this activity.
     */
    @Override
    public RelativeLayout getOverlayLayout() {
        return this.mainLayout;
    }

    /**
     * Returns the context in which this instance is run.
     */
    @Override
    public Context getContext() {
        return this;
    }

    // Trackball events are consumed without any action.
    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return true;
    }

    /**
     * Handler used for posting delayed tasks on the main thread.
     */
    private final Handler handler = new Handler();

    /**
     * Object used for synchronizing access to the destroyed flag.
     */
    private final Object lock = new Object();

    /**
     * Native ad requested in loadFbNative, destroyed in onDestroy.
     */
    private NativeAd fbNativeAd;

    /**
     * Shared instance of analytics tracker.
     */
    Tracker analyticsTracker;

    /**
     * Shared instance of scene factory.
     */
    MainSceneFactory sceneFactory;

    /**
     * Injected in initComponent and null before it runs. onCreate and cancelAdLoading depend on
     * it.
     */
    ImageLoader adLoader;

    /**
     * Injected in initComponent and handed to adLoader.load in onCreate.
     */
    PhotoManager photoSource;

    /**
     * Shared instance of effects adapter and binding holder.
     */
    GalleryFactory adapter;

    /**
     * Re-enables the "Remove ads" menu items.
     */
    private final Runnable hideAdRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 2000 ms after purchaseAdFree. It restores both the drawer item and the toolbar
            // item.
            adFreeEnabled = true;
            updateAdFreeMenuEnabled();
            invalidateOptionsMenu();
        }
    };

    /**
     * Main view of this activity.
     */
    private RelativeLayout mainLayout;

    /**
     * Layout where all the core views are placed.
     */
    private RelativeLayout coreLayout;

    /**
     * Drawer toggle used for opening or closing the drawer using an icon in the action bar.
     */
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Grid gallery view used for showing the available effects.
     */
    private GridGalleryView galleryView;

    /**
     * Drawer layout wrapping the navigation view.
     */
    private DrawerLayout drawerLayout;

    /**
     * Navigation view inside the drawer.
     */
    private NavigationView navigationView;

    /**
     * Image view used to display a loading indicator.
     */
    private ImageView loadingImage;

    /**
     * Overlay layout shown while resources are loading.
     */
    private LinearLayout loadingOverlay;

    /**
     * Activity presenter controlling the logic of this activity.
     */
    private JellifyActivityController presenter;

    /**
     * Flag storing whether the "Remove ads" menu item is currently enabled.
     */
    private boolean adFreeEnabled = true;

    /**
     * Flag storing whether the launch has been aborted and the activity is finishing.
     */
    private boolean finishing = false;

    /**
     * Flag storing whether this activity has been destroyed.
     * Use {@link #setActivityDestroyed(boolean)} and {@link #isActivityDestroyed()} to access it.
     */
    private boolean destroyed = false;

    /**
     * Sets the flag storing whether the activity has been destroyed in synchronized context.
     *
     * @param destroyed should the activity be set as destroyed
     */
    private void setActivityDestroyed(boolean destroyed) {
        // The flag is read and written only under lock, so the write from onDestroy is seen by
        // callbacks on any thread.
        synchronized (this.lock) {
            this.destroyed = destroyed;
        }
    }

    /**
     * Checks whether the underlying activity has been destroyed in a synchronized context.
     *
     * @return whether the activity has been destroyed.
     */
    private boolean isActivityDestroyed() {
        synchronized (this.lock) {
            return this.destroyed;
        }
    }

    /**
     * Injects dependencies and creates the presenter.
     */
    private void initComponent() {
        ((EffectsComponentProvider) this.getApplication()).getComponent().inject(this);
        // sceneFactory is an injected field, so the presenter can only be created after inject()
        // has run.
        this.presenter = sceneFactory.createScene(this);
    }

    /**
     * Checks whether this activity should continue launching.
     * If this activity is not the task root and was started by the launcher, it finishes
     * immediately.
     *
     * @return whether this activity should continue launching
     */
    private boolean shouldContinueLaunch() {
        // An instance started from the launcher (ACTION_MAIN with CATEGORY_LAUNCHER) that is not
        // the task root finishes at once instead of stacking a second copy on the existing task.
        if(!isTaskRoot()) {
            final Intent intent = getIntent();
            if (intent != null) {
                final String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                    this.finish();
                    // Nothing is set up on this path, so presenter, views and drawerToggle stay
                    // null. Every later lifecycle method checks finishing before touching them.
                    this.finishing = true;
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Sets up views used by this activity.
     */
    private void setupViews() {
        // Setup layout
        this.setContentView(R.layout.activity_jellify);

        // Setup action bar
        final Toolbar actionBar = (Toolbar) this.findViewById(R.id.activity_jellify_toolbar);
        this.setSupportActionBar(actionBar);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);

        this.mainLayout = (RelativeLayout) this.findViewById(R.id.activity_jellify_main_relative_layout);
        this.coreLayout = (RelativeLayout) this.findViewById(R.id.activity_jellify_core_relative_layout);
        this.drawerLayout = (DrawerLayout) this.findViewById(R.id.activity_jellify_drawer_layout);
        this.navigationView = (NavigationView) this.findViewById(R.id.activity_jellify_navigation_view);
        this.navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Close the menu on new selection
                drawerLayout.closeDrawers();

                switch (menuItem.getItemId()) {
                    case R.id.navigation_action_rate:
                        presenter.showRatingRequest();
                        break;
                    case R.id.navigation_action_privacy_policy:
                        presenter.openPrivacyPolicy();
                        break;
                    case R.id.navigation_action_more_apps:
                        presenter.openPublisherSite();
                        break;
                    case R.id.navigation_action_ad_free:
                        purchaseAdFree();
                        break;
                    case R.id.navigation_action_about:
                        presenter.showAboutDialog();
                        break;
                    default:
                        break;
                }

                // Returning false means the navigation view does not mark the tapped item as
                // selected.
                return false;
            }
        });
        // This reads from the presenter, so setupViews must run after initComponent.
        this.updateAdFreeMenuVisibility();

        // Setup drawer toggle and drawer layout
        this.drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.drawer_open, R.string.drawer_close) {
            @Override public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        this.drawerLayout.addDrawerListener(this.drawerToggle);

        // Setup loading indicator
        this.loadingImage = (ImageView) findViewById(R.id.activity_jellify_view_loading_image);
        this.loadingOverlay = (LinearLayout) findViewById(R.id.activity_jellify_loading_overlay);

        // Setup adapter for the grid view
        this.galleryView = (GridGalleryView) findViewById(R.id.activity_jellify_grid_gallery_view);
        // The adapter is built around the presenter, which must already exist.
        this.galleryView.initialize(adapter.createConfig(presenter));
    }

    /**
     * Updates the ad free menu item visibility as returned by presenter.
     */
    private void updateAdFreeMenuVisibility() {
        final MenuItem removeAdsItem = this.navigationView.getMenu().findItem(R.id.navigation_action_ad_free);
        // Visibility is taken from the presenter each time; this runs at setup and on
        // refreshOptionsMenu.
        removeAdsItem.setVisible(this.presenter.isPromoAvailable());
    }

    /**
     * Updates the ad free menu item enabled state.
     */
    private void updateAdFreeMenuEnabled() {
        final MenuItem removeAdsItem = this.navigationView.getMenu().findItem(R.id.navigation_action_ad_free);
        removeAdsItem.setEnabled(this.adFreeEnabled);
    }

    /**
     * Starts the purchase of the ad free product.
     */
    private void purchaseAdFree() {
        // Taps made while the item is disabled are ignored. hideAdRunnable restores it after 2000
        // ms.
        if (this.adFreeEnabled) {
            // Disable this button, and reset it after 2 seconds to prevent repeated clicks on the
            // "Remove ads" button.
            this.adFreeEnabled = false;

            this.presenter.showAdFreeDialog();
            this.updateAdFreeMenuEnabled();
            // invalidateOptionsMenu leads to onPrepareOptionsMenu, which applies adFreeEnabled to
            // the toolbar item. updateAdFreeMenuEnabled covers the drawer item.
            this.invalidateOptionsMenu();
            this.handler.postDelayed(this.hideAdRunnable, 2000);
        }
    }

    /**
     * Cancels any pending loading.
     */
    @Override
    public void cancelAdLoading() {
        this.adLoader.cancelAll();
    }

    /**
     * Shows the progress indicator.
     */
    @Override
    public void showGalleryProgress() {
        this.galleryView.unload();
    }

    /**
     * Hides the progress indicator.
     */
    @Override
    public void hideGalleryProgress() {
        this.galleryView.recycleImages();
    }

    /**
     * Resets the contents of the gallery.
     */
    @Override
    public void resetGallery() {
        this.galleryView.keepScrollPosition();
    }

    /**
     * Re-creates the underlying activity by itself.
     */
    @Override
    public void recreateActivity() {
        // recreate() exists from API 11 on. Older platforms restart the activity with its own
        // intent and then finish this instance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.recreate();
        } else {
            this.startActivity(this.getIntent());
            this.finish();
        }
    }

    /**
     * Refreshes the options menu.
     */
    @Override
    public void refreshOptionsMenu() {
        this.updateAdFreeMenuVisibility();
        this.invalidateOptionsMenu();
    }

    /**
     * Closes the drawer if it is open, otherwise performs the default back action.
     */
    @Override
    public void onBackPressed() {
        // After an aborted launch drawerLayout is null, so finishing is checked first.
        if (!this.finishing && this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Passes the configuration change to the drawer toggle.
     *
     * @param newConfig The new device configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // drawerToggle is never created when the launch was aborted.
        if (!this.finishing) {
            this.drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stop the launching of the activity if this instance has been launched incorrectly.
        if (!this.shouldContinueLaunch()) {
            // Returning here leaves presenter, views and loaders unset; finishing guards all later
            // callbacks.
            return;
        }

        // The native ad request is made after the launch check, so an instance that finishes
        // right away makes none.
        this.loadFbNative();

        // Order matters: injection and the presenter come first, then views that need both, then
        // the loader that needs loadingImage, and finally presenter.showGalleryWarning.
        this.initComponent();
        this.setupViews();

        this.adLoader.load(this, photoSource, this.loadingImage, 2500L);
        this.presenter.showGalleryWarning();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.activity_jellify, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // The flag is set before anything else, so lifecycle callbacks arriving during teardown no
        // longer reach the presenter.
        this.setActivityDestroyed(true);
        if (this.fbNativeAd != null) {
            this.fbNativeAd.destroy();
            this.fbNativeAd = null;
        }
        if (!this.finishing) {
            // No presenter exists when the launch was aborted.
            this.presenter.onGalleryChanged();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle sees the item first, so the home icon opens and closes the drawer.
        if (this.drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case R.id.action_view_ad_free_product:
                this.purchaseAdFree();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        // The presenter pauses before the framework does. onResume mirrors this order, with super
        // first.
        if (!this.finishing) {
            this.presenter.onPause();
        }

        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!this.finishing) {
            this.drawerToggle.syncState();
        }
    }

    /**
     * Updates the visibility and enabled state of the ad free menu item.
     *
     * @param menu The options menu as last shown or first initialized by onCreateOptionsMenu().
     * @return always true, so the menu is displayed
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        final MenuItem removeAdvertItem = menu.findItem(R.id.action_view_ad_free_product);
        // Applies the same visibility and enabled state as the drawer item, so both entries stay
        // in step.
        removeAdvertItem.setVisible(this.presenter.isPromoAvailable());
        removeAdvertItem.setEnabled(this.adFreeEnabled);
        return true;
    }

    /**
     * Callback for the result from requesting permissions; must be received on the main thread.
     *
     * @param requestCode The request code passed in requestPermissions(android.app.Activity, String[], int)
     * @param permissions The requested permissions.
     * @param grantResults The grant results for the corresponding permissions.
     * @see #requestAppPermissions(String[], int)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // A result arriving on any other thread throws before it reaches the base class or the
        // presenter.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Permission request result has to be received on main thread.");
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        this.presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!this.finishing) {
            this.presenter.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!this.finishing) {
            Tracker analyticsTracker = this.analyticsTracker;
            this.getContext();
            this.presenter.onStart();
        }
    }

    @Override
    protected void onStop() {
        // This runs on every stop, including after an aborted launch.
        TansSplashActivity.initIcon(this.getApplicationContext());
        if (!this.finishing) {
            // The presenter stops before super.onStop, mirroring onStart, where super runs first.
            this.presenter.onStop();
            super.onStop();
            Tracker analyticsTracker = this.analyticsTracker;
            this.getContext();
        } else {
            super.onStop();
        }
    }
}
