package com.evdenor.effects.activity.setup;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.effects.editro.R;
import com.evdenor.corelibrary.common.Size;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.scene.view.SceneGLSurfaceView;
import com.evdenor.corelibrary.scene.view.SceneSurface;
import com.evdenor.corelibrary.ui.SelectionChangeListener;
import com.evdenor.effects.EffectsComponentProvider;
import com.evdenor.effects.adfree.ProductsManager;
import com.evdenor.effects.analytics.Tracker;
import com.evdenor.jellify.photo.PhotoManager;

import java.io.File;
import java.util.List;

/**
 * An activity in which the user loads an image, from the gallery or the camera, and can
 * choose the screen rotation before going to the next screen.
 */
public class SetupActivity extends android.support.v7.app.AppCompatActivity implements SetupView {

    /** Intent extra keys for the usable screen sizes. */
    private static final String PORTRAIT_USABLE_WIDTH = "portrait_usable_width",
            PORTRAIT_USABLE_HEIGHT = "portrait_usable_height",
            LAND_USABLE_WIDTH = "land_usable_width",
            LAND_USABLE_HEIGHT = "land_usable_height";

    /**
     * Creates an intent used to start the instance of SetupActivity.
     *
     * @param portraitUsableSize The usable screen size available to SetupActivity in portrait mode,
     *                           in pixels.
     * @param context The context of the current activity.
     * @return The created intent.
     */
    public static Intent createIntent(Size portraitUsableSize, Size landscapeUsableSize, Context context) {
        // All four extras must be positive. getUsableSizeFromIntent throws on a missing or
        // non-positive value.
        Intent intent = new Intent(context, SetupActivity.class);
        intent.putExtra(PORTRAIT_USABLE_WIDTH, portraitUsableSize.width);
        intent.putExtra(PORTRAIT_USABLE_HEIGHT, portraitUsableSize.height);
        intent.putExtra(LAND_USABLE_WIDTH, landscapeUsableSize.width);
        intent.putExtra(LAND_USABLE_HEIGHT, landscapeUsableSize.height);
        return intent;
    }

    /**
     * Gets a Size based on width and height keys corresponding to
     * ints in the intent. The intent must not be null.
     *
     * @param intent The intent containing the size fields.
     * @param widthKey The key for the size width.
     * @param heightKey The key for the size height.
     *
     * @return The size containing the desired values.
     */
    public static Size getUsableSizeFromIntent(Intent intent, String widthKey, String heightKey) {
        if (intent == null)
            throw new IllegalStateException("Unable to retrieve usable screen size - intent not available.");

        // The default of 0 makes a missing extra fail the check below.
        final int usableWidth = intent.getIntExtra(widthKey, 0);
        if (usableWidth <= 0)
            throw new IllegalStateException("Intent usable screen width error.");

        final int usableHeight = intent.getIntExtra(heightKey, 0);
        if (usableHeight <= 0)
            throw new IllegalStateException("Intent usable screen height error.");

        return new Size(usableWidth, usableHeight);
    }

    /**
     * Revokes read and write permissions for the given image if it is not null.
     */
    private void revokeImagePermission(Uri imageUri) {
        if (imageUri != null) {
            // Revocation is best effort. A SecurityException is ignored.
            try { getContext().revokeUriPermission(imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION); } catch (SecurityException e) {}
        }
    }

    /**
     * Created on the thread that constructs the activity, so posted runnables run on that thread's
     * looper.
     */
    private final Handler handler = new Handler();

    /**
     * Invalidating the menu makes onCreateOptionsMenu rebuild the rotate item with the new
     * rotateEnabled value.
     */
    private final Runnable enableRotateRunnable = new Runnable() {
        @Override
        public void run() {
            rotateEnabled = true;
            invalidateOptionsMenu();
        }
    };

    private final Runnable enableButtonsRunnable = new Runnable() {
        @Override
        public void run() {
            loadFloatingButton.setEnabled(true);
            galleryFloatingButton.setEnabled(true);
            cameraFloatingButton.setEnabled(true);
        }
    };

    /** Listener invoked when floating buttons are clicked. */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clearing rotateEnabled blocks repeated next requests until enableRotateRunnable or
            // setRotateMenuEnabled sets it again.
            if (view == nextFloatingButton) {
                if (nextVisible && rotateEnabled) {
                    rotateEnabled = false;
                    presenter.onNextRequested();
                }
            } else if (view == loadFloatingButton) {
                if (loadEnabled) {
                    if (galleryButtonsShown)
                        hideLoadOptions();
                    else
                        showLoadOptions();
                }
            } else if (view == galleryFloatingButton) {
                // The load buttons stay disabled for 2000 ms so a double tap cannot start the
                // picker twice. They re-enable after the fixed delay whatever the picker does.
                if (galleryButtonsShown) {
                    hideLoadOptions();
                    loadFloatingButton.setEnabled(false);
                    galleryFloatingButton.setEnabled(false);
                    cameraFloatingButton.setEnabled(false);
                    handler.postDelayed(enableButtonsRunnable, 2000);
                    presenter.onGalleryLoadRequested();
                }
            } else if (view == cameraFloatingButton) {
                if (cameraButtonShown) {
                    hideLoadOptions();
                    loadFloatingButton.setEnabled(false);
                    galleryFloatingButton.setEnabled(false);
                    cameraFloatingButton.setEnabled(false);
                    handler.postDelayed(enableButtonsRunnable, 2000);
                    presenter.onCameraLoadRequested();
                }
            }
        }
    };

    /** The rotate options menu view. */
    private ActionMenuView actionMenuView;

    /** The presenter controlling interaction with the user. */
    private SetupPresenter presenter;

    /** True if rotate menu items are enabled. */
    private boolean rotateEnabled = true;

    /** The activity_setup_core_layout layout. */
    private RelativeLayout coreLayout;

    /** The activity_setup_main_layout layout. */
    private RelativeLayout mainLayout;

    /** The scene-based view. */
    private SceneGLSurfaceView sceneView;

    /** Floating button used to load images. */
    private FloatingActionButton loadFloatingButton;

    /** Floating button used to load gallery photo images. */
    private FloatingActionButton galleryFloatingButton;

    /** Floating button used to load images from camera. */
    private FloatingActionButton cameraFloatingButton;

    /** Floating button used to go to the next screen. */
    private FloatingActionButton nextFloatingButton;

    /** URI of the last image requested from the camera. */
    private Uri cameraImageUri;

    /** Factory used to create a SetupPresenter. */
    SetupPresenterFactory presenterFactory;

    /** True if next menu button is visible. */
    private boolean nextVisible;

    /** True if the image loading buttons are shown. */
    private boolean galleryButtonsShown, cameraButtonShown;

    /** True if image loading from an external source is enabled currently. */
    private boolean loadEnabled = true;

    Tracker settings;

    /** SelectionChangeListener used to display message to users. */
    SelectionChangeListener messageDisplay;

    /** Provides access to data files. */
    ResourceProvider dataStore;

    DeviceInfo screenSizeProvider;

    /** Creates photo file when using the camera image. */
    PhotoManager photoFileCreator;

    ProductsManager sceneHelper;

    /**
     * Grants read and write permissions to the given resource to all application that can
     * handle the given intent. Returns true if the permission was granted to all applications,
     * false if there was an error.
     */
    private boolean grantUriPermissionToApps(Intent intent, Uri resource) {
        try {
            // MATCH_DEFAULT_ONLY matches how startActivity resolves an implicit intent. Grants
            // made before a SecurityException are not undone here; the caller revokes them.
            List<ResolveInfo> resInfoList = getContext().getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                getContext().grantUriPermission(resolveInfo.activityInfo.packageName, resource,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } catch (SecurityException e) {
            return false;
        }

        return true;
    }

    /** Hides image loading buttons. */
    private void hideLoadOptions() {
        galleryFloatingButton.hide();
        galleryButtonsShown = false;
        cameraFloatingButton.hide();
        cameraButtonShown = false;

        loadFloatingButton.setImageResource(R.drawable.ic_setup_load);
    }

    /** @return The context of the current activity. */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Shows image load floating buttons and changes the image
     * of the combined floating load button.
     */
    private void showLoadOptions() {
        galleryFloatingButton.show();
        galleryButtonsShown = true;
        cameraFloatingButton.show();
        cameraButtonShown = true;

        loadFloatingButton.setImageResource(R.drawable.ic_setup_load_close);
    }

    /**
     * setContentView must come first, or every findViewById below returns null.
     */
    private void initViews() {
        setContentView(com.effects.editro.R.layout.activity_setup);
        mainLayout = (RelativeLayout) findViewById(com.effects.editro.R.id.activity_setup_main_layout);
        coreLayout = (RelativeLayout) findViewById(com.effects.editro.R.id.activity_setup_core_layout);

        nextFloatingButton = (FloatingActionButton) findViewById(com.effects.editro.R.id.activity_setup_next_floating_button);
        nextFloatingButton.setOnClickListener(buttonClickListener);

        loadFloatingButton = (FloatingActionButton) findViewById(com.effects.editro.R.id.activity_setup_load_floating_button);
        loadFloatingButton.setOnClickListener(buttonClickListener);

        galleryFloatingButton = (FloatingActionButton) findViewById(com.effects.editro.R.id.activity_setup_load_from_gallery_floating_button);
        galleryFloatingButton.setOnClickListener(buttonClickListener);

        cameraFloatingButton = (FloatingActionButton) findViewById(com.effects.editro.R.id.activity_setup_load_from_camera_floating_button);
        cameraFloatingButton.setOnClickListener(buttonClickListener);

        Toolbar toolbar = (Toolbar) findViewById(com.effects.editro.R.id.activity_setup_toolbar);
        actionMenuView = (ActionMenuView)toolbar.findViewById(com.effects.editro.R.id.activity_setup_menu_view);
        actionMenuView.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onOptionsItemSelected(item);
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        sceneView = (SceneGLSurfaceView) findViewById(com.effects.editro.R.id.activity_setup_scene_view);
        if (sceneView == null)
            throw new RuntimeException("Unable to create SetupActivity - scene OpenGL view is not available.");
    }

    @Override
    public Size getPortraitUsableSize() {
        return getUsableSizeFromIntent(getIntent(), PORTRAIT_USABLE_WIDTH,
                PORTRAIT_USABLE_HEIGHT);
    }

    @Override
    public Size getLandscapeUsableSize() {
        return getUsableSizeFromIntent(getIntent(), LAND_USABLE_WIDTH, LAND_USABLE_HEIGHT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // 101 and 102 are the request codes used by openGallery and openCamera.
        if (requestCode == 101) {
            // A gallery result is used only when it carries a data URI.
            if (resultCode == RESULT_OK && resultData != null && resultData.getData() != null) {
                presenter.onImageSelected(resultData.getData());
            }
        } else if (requestCode == 102) {
            // The camera writes into the EXTRA_OUTPUT URI, so the stored URI is used instead of
            // resultData.
            if (resultCode == RESULT_OK) {
                if (cameraImageUri != null)
                    presenter.onImageSelected(cameraImageUri);
            }

            // Runs for any camera result, including cancel. Clearing the field prevents a second
            // revoke.
            revokeImagePermission(cameraImageUri);
            cameraImageUri = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created first, but onStart waits until initViews has built the views it
        // may touch.
        initPresenter(savedInstanceState);
        initViews();
        presenter.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Add hard-coded options.
        Menu localMenu = actionMenuView.getMenu();
        // Cleared before inflating because every invalidateOptionsMenu call re-runs this method.
        // Without it, items would duplicate.
        localMenu.clear();
        getMenuInflater().inflate(R.menu.activity_setup, localMenu);
        MenuItem rotateItem = localMenu.findItem(com.effects.editro.R.id.action_setup_rotate);
        // The rotate item is shown with the next button and enabled by rotateEnabled.
        rotateItem.setVisible(nextVisible);
        rotateItem.setEnabled(rotateEnabled);

        return true;
    }

    @Override
    public void onDestroy() {
        presenter.onStop();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case com.effects.editro.R.id.action_setup_rotate:
                presenter.onRotateRequested();
                return true;
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The presenter pauses before the activity and resumes after it (see onResume), mirroring
        // the lifecycle order.
        presenter.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera URI is saved so a result delivered after the activity is recreated can still
        // be used. The key must match initPresenter.
        outState.putAll(presenter.saveState());
        outState.putParcelable("last_camera_image", cameraImageUri);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(getPackageManager()) != null) {
            File file = photoFileCreator.createCameraFile();
            if (file != null) {
                // FileProvider throws IllegalArgumentException for a file outside its configured
                // paths. The authority must match the manifest's provider.
                try { cameraImageUri = FileProvider.getUriForFile(this, "com.effects.editro.fileprovider", file); }
                catch (IllegalArgumentException e) {
                    messageDisplay.onSelectionChanged(com.effects.editro.R.string.camera_image_error, true);
                    return;
                }

                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                // Each app that can handle the capture intent is explicitly granted access to the
                // output URI.
                if (grantUriPermissionToApps(intent, cameraImageUri)) {
                    startActivityForResult(intent, 102);
                    return;
                } else {
                    // On a failed grant, any grants already made are revoked and the camera error
                    // message is shown below.
                    revokeImagePermission(cameraImageUri);
                }
            }
        }
        messageDisplay.onSelectionChanged(com.effects.editro.R.string.camera_image_error, true);
    }

    @Override
    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // CATEGORY_OPENABLE limits results to content that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            // ActivityNotFoundException is caught when no app can handle the chooser.
            startActivityForResult(Intent.createChooser(intent,
                            getResources().getString(com.effects.editro.R.string.setup_image_selection_dialog_title)),
                            101);
        } catch (ActivityNotFoundException anfe) {
            messageDisplay.onSelectionChanged(com.effects.editro.R.string.image_picking_error, true);
        }
    }

    public void runOnUiThread(Runnable action, int delayInMillis) {
        // Always deferred through the handler, even with a zero delay.
        handler.postDelayed(action, delayInMillis);
    }

    @Override
    public void setLoadButtonsEnabled(boolean enabled) {
        if (enabled) {
            loadFloatingButton.show();
        } else {
            loadFloatingButton.hide();
        }

        loadEnabled = enabled;
        // Any expanded gallery and camera options are always collapsed, whichever way the flag
        // goes.
        hideLoadOptions();
    }

    /** Re-enables the rotate menu item; when the argument is true this happens after a delay. */
    @Override
    public void setRotateMenuEnabled(boolean enabled) {
        if (enabled) {
            runOnUiThread(enableRotateRunnable, 2000);
        } else {
            rotateEnabled = true;
            invalidateOptionsMenu();
        }
    }

    @Override
    public void setNextButtonEnabled(boolean enabled) {
        if (enabled) {
            nextFloatingButton.show();
        } else {
            nextFloatingButton.hide();
        }

        // nextVisible also controls the rotate menu item, so the menu is rebuilt.
        nextVisible = enabled;
        invalidateOptionsMenu();
    }

    @Override
    public SceneSurface getGlView() {
        return sceneView;
    }

    @Override
    public RelativeLayout getRootLayout() { return coreLayout; }

    @Override
    public RelativeLayout getOverlayLayout() { return mainLayout; }

    /**
     * Trackball events are consumed and ignored.
     */
    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) { return true; }

    /** Creates the presenter for this activity. */
    private void initPresenter(Bundle savedInstanceState) {
        ((EffectsComponentProvider)getApplication()).getComponent().inject(this);

        // Restored before the presenter exists, so a pending camera result can still find its URI.
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("last_camera_image");
        }

        sceneHelper.setup(false);
        // savedInstanceState is null on first launch and is passed through as is.
        presenter = presenterFactory.createPresenter(this, savedInstanceState);
    }
}
