/*
 * Dialog content for GIF export, with three layouts inflated from one resource: a spinner with
 * progress text, the loaded GIF, and an error view. showGif loads bytes into the GifImageView,
 * sizes it to the screen and switches to the loaded layout, while showErrorLayout switches to the
 * error view. A paused flag and a destroyed flag control when the animation starts or stops: it
 * does so only while the loaded layout is visible and the view has not been dismissed. Once
 * destroyed, showGif returns false.
 */
package com.evdenor.effects.activity.photoview.dialog.gif;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.effects.editro.R;
import com.felipecsl.gifimageview.library.GifImageView;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.ui.SpinnerAnimations;
import com.evdenor.effects.activity.photoview.dialog.PhotoDialogView;

import java.util.Locale;

/**
 * The constructor also needs a DeviceInfo, so this view is created in code rather than inflated
 * from XML.
 */
@SuppressLint("ViewConstructor")
public class GifExportView extends PhotoDialogView {
  private final DeviceInfo deviceInfoProvider;
  private boolean destroyed;
  private boolean paused;
  private ViewGroup errorLayout;
  private ViewGroup loadedLayout;
  private ViewGroup loadingLayout;
  private ImageView loadingImageView;
  private GifImageView gifImageView;
  private TextView progressTextView;

  public GifExportView(final Context context, final DeviceInfo deviceInfoProvider) {
    super(context);
    if (deviceInfoProvider == null) {
      throw new IllegalArgumentException("deviceInfoProvider cannot be null.");
    }
    this.deviceInfoProvider = deviceInfoProvider;
    inflateLayout();
  }

  /**
   * Worked example with density 2 on a 1080×1920 display: the cap is 800, maxWidth is min(800,
   * 810) = 800, and maxHeight is min(800, 576) = 576; a 400×300 GIF gets ratios 2.0 and 1.92, so
   * it is drawn at 768×576. Small GIFs are scaled up as well as down.
   */
  private void scaleGifView(final int sceneWidth, final int sceneHeight, final ImageView imageView) {
    final int displayWidth = this.deviceInfoProvider.getSize().width;
    final int displayHeight = this.deviceInfoProvider.getSize().height;
    final float maximumSize = deviceInfoProvider.getDensity() * 400.0F;
    final float maxWidth = Math.min(maximumSize, displayWidth * 0.75F);
    final float maxHeight = Math.min(maximumSize, displayHeight * 0.3F);
    final float ratioWidth = maxWidth / (float) sceneWidth;
    final float ratioHeight = maxHeight / (float) sceneHeight;
    final float ratioScale = Math.min(ratioWidth, ratioHeight);
    final ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
    layoutParams.width = (int) (sceneWidth * ratioScale);
    layoutParams.height = (int) (sceneHeight * ratioScale);
    imageView.setLayoutParams(layoutParams);
    imageView.requestLayout();
  }

  /**
   * The spinner starts animating as soon as the layout is inflated.
   */
  private void inflateLayout() {
    final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.view_photo_gif, this);
    this.loadingImageView = (ImageView) findViewById(R.id.view_photo_gif_loading_image_view);
    this.loadingImageView.startAnimation(SpinnerAnimations.createSpinnerAnimation());
    this.loadingLayout = (ViewGroup) findViewById(R.id.view_photo_gif_loading_layout);
    this.loadedLayout = (ViewGroup) findViewById(R.id.view_photo_gif_loaded_layout);
    this.errorLayout = (ViewGroup) findViewById(R.id.view_photo_gif_error_layout);
    this.gifImageView = (GifImageView) findViewById(R.id.view_photo_gif_gif_image_view);
    this.progressTextView = (TextView) findViewById(R.id.view_photo_gif_progress_text_view);
  }

  private void showLoadedLayout() {
    this.loadingImageView.clearAnimation();
    this.loadingImageView.setVisibility(GONE);
    this.loadingLayout.setVisibility(GONE);
    this.errorLayout.setVisibility(GONE);
    this.loadedLayout.setVisibility(VISIBLE);
  }

  @Override
  public void showProgress(final int progress, final int totalSteps) {
    // Formats with the default locale; for example, 3 and 10 give "3 / 10".
    this.progressTextView.setText(String.format(Locale.getDefault(), "%d / %d", progress, totalSteps));
  }

  @Override
  public boolean isLoadedVisible() {
    return this.loadedLayout.getVisibility() == View.VISIBLE;
  }

  public boolean showGif(final byte[] gifData) {
    if (destroyed) {
      return false;
    }
    // Null or empty data counts as success and shows the loaded layout with no image; the
    // controller relies on this when it skips reading the file back.
    if (gifData == null || gifData.length == 0) {
      showLoadedLayout();
      return true;
    }
    this.gifImageView.setBytes(gifData);
    final int sceneWidth = this.gifImageView.getGifWidth();
    final int sceneHeight = this.gifImageView.getGifHeight();
    // A non-positive size means the bytes could not be read as a GIF; the error layout is shown
    // and false makes the controller set ERROR.
    if (sceneHeight <= 0 || sceneWidth <= 0) {
      showErrorLayout();
      return false;
    }
    scaleGifView(sceneWidth, sceneHeight, this.gifImageView);
    // Skipped while paused; resume calls startAnimation() once the loaded layout is visible.
    if (!paused) {
      this.gifImageView.startAnimation();
    }
    showLoadedLayout();
    return true;
  }

  @Override
  public void onDismissing() {
    if (!destroyed && isLoadedVisible()) {
      this.gifImageView.stopAnimation();
    }
    this.destroyed = true;
  }

  @Override
  public void pause() {
    // The flag is recorded even when nothing is loaded, so a later showGif does not start the
    // animation.
    this.paused = true;
    if (!destroyed && isLoadedVisible()) {
      this.gifImageView.stopAnimation();
    }
  }

  @Override
  public void resume() {
    this.paused = false;
    if (!destroyed && isLoadedVisible()) {
      this.gifImageView.startAnimation();
    }
  }

  /**
   * Also stops the spinner, so the error view replaces whichever layout was showing.
   */
  public void showErrorLayout() {
    this.loadingImageView.clearAnimation();
    this.loadingImageView.setVisibility(GONE);
    this.loadingLayout.setVisibility(GONE);
    this.errorLayout.setVisibility(VISIBLE);
    this.loadedLayout.setVisibility(GONE);
  }
}
