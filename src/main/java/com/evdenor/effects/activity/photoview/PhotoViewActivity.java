/*
 * An abstract activity that shows one photo in a GL scene view and hands all behaviour to a
 * PhotoViewPresenter through PhotoViewContract. onCreate injects dependencies, creates the
 * presenter from the intent extras and the saved state, builds the views, and then starts the
 * presenter. Later lifecycle, menu, back and permission events are forwarded to it. The presenter
 * decides which menu items are visible. The activity decides whether they are enabled: it disables
 * them after a tap and re-enables them later through runnables posted on uiHandler. Subclasses
 * supply the orientation-specific parts of the contract.
 */
package com.evdenor.effects.activity.photoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.effects.editro.R;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.scene.view.SceneGLSurfaceView;
import com.evdenor.corelibrary.scene.view.SceneSurface;
import com.evdenor.corelibrary.ui.SelectionChangeListener;
import com.evdenor.effects.EffectsComponentProvider;
import com.evdenor.effects.adfree.ProductsManager;
import com.evdenor.effects.analytics.Tracker;
import com.evdenor.jellify.photo.PhotoManager;

import java.lang.reflect.Method;
import java.util.Locale;

public abstract class PhotoViewActivity extends AppCompatActivity implements PhotoViewContract {

  /**
   * These package-private fields are set by inject(this) in initPresenter and must be filled
   * before the presenter is created.
   */
  PhotoViewPresenterFactory presenterFactory;

  Tracker analyticsTracker;
  SelectionChangeListener uiFeedback;
  ResourceProvider preferences;
  DeviceInfo deviceInfoProvider;
  PhotoManager photoGalleryManager;
  ProductsManager imageController;

  private PhotoViewPresenter presenter;

  /**
   * The Handler is bound to the looper of the thread that constructs the activity, so the posted
   * runnables run there.
   */
  private final Handler uiHandler = new Handler();

  /**
   * Re-enables the help, delete, share, reset and face detect items, then rebuilds the menu so
   * that the change is shown.
   */
  private final Runnable enableMenuRunnable = new Runnable() {
    @Override
    public void run() {
      menuItemsEnabled = true;
      refreshOptionsMenu();
    }
  };

  /**
   * Controls only the confirm share item, which has its own flag so it can be locked independently
   * of the other items.
   */
  private final Runnable enableConfirmShareRunnable = new Runnable() {
    @Override
    public void run() {
      confirmShareEnabled = true;
      refreshOptionsMenu();
    }
  };

  /**
   * Both flags start true. They control setEnabled in onPrepareOptionsMenu, while visibility is
   * always decided by the presenter.
   */
  private boolean menuItemsEnabled = true;
  private boolean confirmShareEnabled = true;

  private RelativeLayout rootLayout;
  private Toolbar toolbar;
  private SceneGLSurfaceView sceneView;
  private TextView fpsTextView;
  private PopupWindow faceDetectionTip;

  /**
   * The order matters here. Injection fills presenterFactory and imageController, which are then
   * used by the next two lines. The extras argument is the savedInstanceState bundle, which is
   * null on a first launch.
   */
  private void initPresenter(Bundle extras) {
    ((EffectsComponentProvider) getApplication()).getComponent().inject(this);
    imageController.setup(false);
    presenter = presenterFactory.create(this, getImageId(), isSampleImage(), isNewFromSetup(), extras);
  }

  /**
   * Runs on uiHandler. A second call made while a post is still pending does not cancel the first,
   * so the runnable can run twice, and that is harmless because it only sets a flag and refreshes
   * the menu.
   */
  private void enableMenuAfter(int delayMs) {
    postDelayed(enableMenuRunnable, delayMs);
  }

  private void scheduleMenuEnable() {
    enableMenuAfter(2000);
  }

  private void scheduleConfirmShareEnable() {
    postDelayed(enableConfirmShareRunnable, 2000);
  }

  /**
   * Takes effect on the next menu preparation, which refreshOptionsMenu triggers.
   */
  private void disableMenuItems() {
    menuItemsEnabled = false;
    refreshOptionsMenu();
  }

  private void disableConfirmShare() {
    confirmShareEnabled = false;
    refreshOptionsMenu();
  }

  @Override
  public void refreshOptionsMenu() {
    // Calls onPrepareOptionsMenu, checks visibility of the items there.
    invalidateOptionsMenu();
  }

  /**
   * Returns 0 when the intent has no image id extra. The two boolean readers below likewise fall
   * back to false.
   */
  private int getImageId() {
    Intent intent = getIntent();
    if (intent != null) {
      return intent.getIntExtra(EXTRA_IMAGE_ID, 0);
    }
    return 0;
  }

  private boolean isSampleImage() {
    Intent intent = getIntent();
    if (intent != null) {
      return intent.getBooleanExtra(EXTRA_IS_SAMPLE_ID, false);
    }
    return false;
  }

  private boolean isNewFromSetup() {
    Intent intent = getIntent();
    if (intent != null) {
      return intent.getBooleanExtra(EXTRA_IS_NEW_FROM_SETUP, false);
    }
    return false;
  }

  /**
   * Must run after initPresenter and before presenter.onStart, so that the scene view, toolbar and
   * overlay exist when the presenter first uses them.
   */
  private void setupViews() {
    setContentView(R.layout.activity_photo_view);
    rootLayout = (RelativeLayout) findViewById(R.id.activity_photo_view_layout);
    toolbar = (Toolbar) findViewById(R.id.activity_photo_view_toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    getSupportActionBar().setHomeButtonEnabled(true);
    sceneView = (SceneGLSurfaceView) findViewById(R.id.activity_photo_view_scene_view);
    fpsTextView = (TextView) findViewById(R.id.activity_photo_view_fps_text_view);

    View tipView = View.inflate(this, R.layout.popup_face_detection_tip, null);
    // The popup is created with focusable set to false and a transparent background, and it stays
    // hidden until showFaceDetectionTip places it.
    faceDetectionTip = new PopupWindow(tipView, ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, false);
    faceDetectionTip.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    faceDetectionTip.setTouchInterceptor(new View.OnTouchListener() {
      @Override
      @SuppressLint("ClickableViewAccessibility")
      public boolean onTouch(View view, MotionEvent event) {
        // The first touch-down on the tip dismisses it and consumes the event. Any other action is
        // passed on.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          dismissFaceDetectionTip();
          return true;
        }
        return false;
      }
    });
  }

  /**
   * Forces icons to show in the overflow menu by calling MenuBuilder's setOptionalIconsVisible
   * through reflection. The class is matched by its simple name only. A missing method falls back
   * to the default behaviour, and any other reflection failure is rethrown as a RuntimeException.
   */
  @SuppressLint("RestrictedApi")
  @Override
  protected boolean onPrepareOptionsPanel(View view, Menu menu) {
    if (menu != null) {
      if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
        try {
          Method method = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
          method.setAccessible(true);
          method.invoke(menu, true);
        } catch (NoSuchMethodException e) {
          return super.onPrepareOptionsPanel(view, menu);
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    }
    return super.onPrepareOptionsPanel(view, menu);
  }

  @Override
  public Context getContext() {
    return this;
  }

  @Override
  public RelativeLayout getRootLayout() {
    // Returns null, while the inflated root layout is exposed through getOverlayLayout instead.
    return null;
  }

  @Override
  public RelativeLayout getOverlayLayout() {
    return rootLayout;
  }

  @Override
  public void setHomeAsUp(boolean homeIsUp) {
    getSupportActionBar().setDisplayHomeAsUpEnabled(homeIsUp);
  }

  /**
   * The presenter gets the first chance to handle back. When it consumes the event, only the menu
   * is refreshed and the activity stays open.
   */
  @Override
  public void onBackPressed() {
    if (presenter.onBackPressed()) {
      refreshOptionsMenu();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The presenter is started only after the views exist. See the order described in
    // initPresenter and setupViews.
    super.onCreate(savedInstanceState);
    initPresenter(savedInstanceState);
    setupViews();
    presenter.onStart();
  }

  @Override
  public SceneSurface getGlView() {
    return sceneView;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.activity_photo_view, menu);
    super.onCreateOptionsMenu(menu);
    return true;
  }

  @Override
  public void onDestroy() {
    // The presenter is stopped before the base activity is torn down.
    presenter.onStop();
    super.onDestroy();
  }

  @Override
  public boolean dispatchTrackballEvent(MotionEvent event) {
    return true;
  }

  /**
   * After a tap, reset and face detect lock the general items for 1000 ms, and help, delete and
   * share lock them for 2000 ms. Confirm share locks only itself for 2000 ms. Home behaves like
   * back, except that an unhandled press calls finish() directly.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // Respond to the action bar's Up/Home button
        if (!presenter.onBackPressed()) {
          finish();
        } else {
          refreshOptionsMenu();
        }
        return true;
      case R.id.action_view_reset:
        presenter.onResetClicked();
        disableMenuItems();
        enableMenuAfter(1000);
        return true;
      case R.id.action_view_help:
        presenter.onHelpClicked();
        disableMenuItems();
        scheduleMenuEnable();
        return true;
      case R.id.action_view_delete:
        presenter.onDeleteClicked();
        disableMenuItems();
        scheduleMenuEnable();
        return true;
      case R.id.action_view_share:
        presenter.onExportClicked();
        disableMenuItems();
        scheduleMenuEnable();
        return true;
      case R.id.action_view_confirm_share:
        presenter.onQualityClicked();
        disableConfirmShare();
        scheduleConfirmShareEnable();
        return true;
      case R.id.action_view_face_detect:
        presenter.onShareClicked();
        disableMenuItems();
        enableMenuAfter(1000);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onPause() {
    presenter.onPause();
    super.onPause();
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    MenuItem helpItem = menu.findItem(R.id.action_view_help);
    helpItem.setVisible(presenter.isMenuItemEnabled(helpItem.getItemId()));
    helpItem.setEnabled(menuItemsEnabled);
    MenuItem deleteItem = menu.findItem(R.id.action_view_delete);
    deleteItem.setVisible(presenter.isMenuItemEnabled(deleteItem.getItemId()));
    deleteItem.setEnabled(menuItemsEnabled);
    MenuItem shareItem = menu.findItem(R.id.action_view_share);
    shareItem.setVisible(presenter.isMenuItemEnabled(shareItem.getItemId()));
    shareItem.setEnabled(menuItemsEnabled);
    MenuItem resetItem = menu.findItem(R.id.action_view_reset);
    resetItem.setVisible(presenter.isMenuItemEnabled(resetItem.getItemId()));
    resetItem.setEnabled(menuItemsEnabled);
    MenuItem faceDetectItem = menu.findItem(R.id.action_view_face_detect);
    faceDetectItem.setVisible(presenter.isMenuItemEnabled(faceDetectItem.getItemId()));
    faceDetectItem.setEnabled(menuItemsEnabled);
    MenuItem confirmShareItem = menu.findItem(R.id.action_view_confirm_share);
    confirmShareItem.setVisible(presenter.isMenuItemEnabled(confirmShareItem.getItemId()));
    confirmShareItem.setEnabled(confirmShareEnabled);
    return true;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Any thread other than the main looper throws before the result reaches the presenter.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      throw new RuntimeException("Permission request result has to be received on main thread.");
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onResume() {
    super.onResume();
    presenter.onResume();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The presenter's bundle is merged after super's state, so its keys overwrite any that are
    // equal. The combined bundle returns as savedInstanceState and is passed to the presenter
    // factory in initPresenter.
    outState.putAll(presenter.onSaveState());
  }

  @Override
  protected void onStart() {
    super.onStart();
    getContext();
  }

  @Override
  protected void onStop() {
    super.onStop();
    getContext();
  }

  @Override
  public void setKeepScreenOn(boolean keepOn) {
    // Adds or clears the window flag that keeps the screen on while this activity is visible.
    if (keepOn) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    } else {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }

  @Override
  public void postDelayed(Runnable runnable, int delayMs) {
    uiHandler.postDelayed(runnable, delayMs);
  }

  @Override
  public boolean hasFpsView() {
    return fpsTextView != null;
  }

  @Override
  public void requestRuntimePermissions(String[] permissions, int requestCode) {
    ActivityCompat.requestPermissions(this, permissions, requestCode);
  }

  @Override
  @SuppressLint("RtlHardcoded")
  public void showFaceDetectionTip() {
    // The tip is shown at most once per activity instance, because dismissing it sets
    // faceDetectionTip to null.
    if (faceDetectionTip == null || faceDetectionTip.isShowing()) {
      return;
    }
    View menuItem = toolbar.findViewById(R.id.action_view_face_detect);
    // The item has no view in the toolbar when it is not shown there, for example when it is
    // hidden. In that case no tip is shown.
    if (menuItem == null) {
      return;
    }
    int[] location = new int[2];
    menuItem.getLocationOnScreen(location);
    Rect rect = new Rect();
    getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
    // As an example, an item at x 900 with width 96, a toolbar 1080 wide, and a decor width equal
    // to rect.right gives 900 + 48 - 540 - 0 = 408. When the decor is wider than the visible
    // frame, half of the difference is also subtracted. The tip is then placed just below the
    // toolbar.
    int x = location[0] + menuItem.getWidth() / 2 - toolbar.getWidth() / 2 -
        ((getWindow().getDecorView().getWidth() - rect.right) / 2);
    int y = toolbar.getHeight();
    faceDetectionTip.showAtLocation(getOverlayLayout(), Gravity.TOP, x, y);
  }

  @Override
  public void dismissFaceDetectionTip() {
    // Setting the field to null after dismissing means later calls to showFaceDetectionTip return
    // early.
    if (faceDetectionTip != null && faceDetectionTip.isShowing()) {
      faceDetectionTip.dismiss();
      faceDetectionTip = null;
    }
  }

  @Override
  public void showFps(double fps) {
    // Locale.US keeps a '.' decimal separator, so 59.9412 is shown as "59.94".
    String fpsString = String.format(Locale.US, "%.2f", fps);
    fpsTextView.setText(fpsString);
  }

  // Keys used in Intents.
  public static final String EXTRA_IMAGE_ID = "image_id";
  /**
   * Read with a default of false. PhotoItemViewHolder sets it only for sample images.
   */
  public static final String EXTRA_IS_SAMPLE_ID = "is_sample_id";
  /**
   * Read with a default of false when the intent does not carry it.
   */
  public static final String EXTRA_IS_NEW_FROM_SETUP = "is_new_from_setup_extra";
}
