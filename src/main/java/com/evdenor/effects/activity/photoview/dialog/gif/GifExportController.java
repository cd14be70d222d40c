/*
 * Drives a GIF export. startExport picks a quality preset, builds and shows the dialog, creates
 * the target file and goes ACTIVE. Each later processFrame call feeds the base class's
 * pendingFrame into the GifEncoder, starting the encoder at the first frame with a size derived
 * from that frame. After the last frame the encoder is finished, the file may be read back into
 * memory, the state becomes FINISHED or ERROR, and showResult is posted to show the GIF or the
 * error layout. Sharing sends the file through a chooser intent, and saving runs a background
 * validity check on it.
 */
package com.evdenor.effects.activity.photoview.dialog.gif;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.change.image.photo.ads.AdUtils;
import com.effects.editro.R;
import com.evdenor.corelibrary.common.ParallelAsyncTask;
import com.evdenor.corelibrary.common.Size;
import com.evdenor.corelibrary.data.FileManager;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.gif.GifEncoder;
import com.evdenor.corelibrary.logging.Logger;
import com.evdenor.corelibrary.scene.view.RenderedFrame;
import com.evdenor.corelibrary.ui.SelectionChangeListener;
import com.evdenor.corelibrary.utils.ImageSizeCalculator;
import com.evdenor.corelibrary.utils.IntentUtils;
import com.evdenor.effects.activity.photoview.dialog.PhotoDialogController;
import com.evdenor.effects.adfree.ProductsManager;
import com.evdenor.effects.analytics.Tracker;
import com.evdenor.jellify.photo.PhotoManager;

import java.io.File;

public class GifExportController extends PhotoDialogController<GifExportView> implements GifExportContract {
  /**
   * Each preset holds stepsPerFrame, stepDurationMs and quality, and the quality index given to
   * startExport selects one; stepDurationMs is used only as the first argument of
   * ImageSizeCalculator.calculateScaledSize.
   */
  private static final QualityPreset[] premiumQualityPresets = {new QualityPreset(3, 90000, 13), new QualityPreset(2, 120000, 10), new QualityPreset(1, 150000, 6)};
  private static final QualityPreset[] freeQualityPresets = {new QualityPreset(3, 60000, 15), new QualityPreset(2, 80000, 13), new QualityPreset(2, 110000, 10)};

  private final GifEncoder gifCreator;
  /**
   * Animation steps covered by one GIF frame; processFrame returns it so the caller advances by
   * that many steps.
   */
  private int stepsPerFrame;
  private int qualityIndex;
  private int frameDuration;
  /**
   * Holds the read-back GIF file until showResult passes it to the view, then set to null.
   */
  private byte[] gifBytes;

  public GifExportController(final Logger logger,
                             final GifEncoder gifCreator,
                             final DeviceInfo deviceInfoProvider,
                             final SelectionChangeListener toastManager,
                             final PhotoManager photoGalleryManager,
                             final FileManager fileManager,
                             final ResourceProvider dataProvider,
                             final ProductsManager productsManager,
                             final Tracker analyticsTracker) {
    super(logger, deviceInfoProvider, toastManager, photoGalleryManager, fileManager, dataProvider, productsManager, analyticsTracker);
    if (gifCreator == null) {
      throw new IllegalArgumentException("gifCreator cannot be null.");
    }
    this.gifCreator = gifCreator;
  }

  /**
   * totalSteps must be positive and a multiple of the preset's stepsPerFrame; for example, 30 with
   * stepsPerFrame 3 gives 10 frames, while 31 throws.
   */
  private void validateSteps(final int totalSteps, final QualityPreset qualityPreset) {
    if (totalSteps <= 0) {
      throw new IllegalArgumentException("targetStepsCount cannot be <= 0.");
    }
    if (totalSteps % qualityPreset.stepsPerFrame != 0) {
      throw new IllegalArgumentException("targetStepsCount has to be divisible by steps-per-frame.");
    }
  }

  private boolean startGifCreator(final int imageWidth, final int imageHeight, final int orientation) {
    synchronized (lock) {
      final QualityPreset[] qualityPresets = getQualityPresets();
      final int width;
      final int height;
      // Rotation codes 5 to 8 swap the dimensions; for example, a 400×300 size with code 6 starts
      // the encoder at 300×400.
      switch (orientation) {
        case 5:
        case 6:
        case 7:
        case 8:
          width = imageHeight;
          height = imageWidth;
          break;
        default:
          width = imageWidth;
          height = imageHeight;
      }
      // The encoder adds a watermark unless the products manager reports ad-free.
      final boolean addWatermark = !productsManager.isAdFree();
      return gifCreator.start(gifFile, width, height, qualityPresets[qualityIndex].quality, frameDuration, addWatermark,
          false);
    }
  }

  private boolean startGifCreatorForFrame(final RenderedFrame frame) {
    synchronized (lock) {
      // Scales the frame with the current preset's value and a factor of 2; a null size leaves the
      // encoder unstarted, and processFrame then goes to ERROR.
      final Size targetSize = ImageSizeCalculator.calculateScaledSize(
          getQualityPresets()[qualityIndex].stepDurationMs,
          frame.getWidth(),
          frame.getHeight(),
          2);
      if (targetSize == null) {
        return false;
      }
      return startGifCreator(targetSize.width, targetSize.height, frame.getRotation());
    }
  }

  private QualityPreset[] getQualityPresets() {
    // Large-memory devices use the premium table; all others use the free table.
    return this.deviceInfoProvider.isLargeMemoryClass() ? premiumQualityPresets : freeQualityPresets;
  }

  /**
   * Reads the written file's size: a non-positive size returns false; on large-memory devices any
   * positive size passes, otherwise at most 1,800,000 does.
   */
  private boolean isStorageSufficient() {
    final long externalStorageAvailable = fileManager.getSize(gifFile);
    if (externalStorageAvailable <= 0) {
      return false;
    }
    return deviceInfoProvider.isLargeMemoryClass() || externalStorageAvailable <= 1800000L;
  }

  @Override
  public Size getFrameSize(final int originalWidth, final int originalHeight) {
    // Uses the last preset of the current table with a factor of 1, whatever quality is later
    // chosen.
    final QualityPreset[] qualityPresets = getQualityPresets();
    return ImageSizeCalculator.calculateScaledSize(
        qualityPresets[qualityPresets.length - 1].stepDurationMs,
        originalWidth,
        originalHeight,
        1);
  }

  @Override
  public void startExport(final int totalSteps, final int optimalStepDuration, final int quality) {
    if (optimalStepDuration <= 0) {
      throw new IllegalArgumentException("optimalStepDuration has to be > 0.");
    }

    // activity must already be set through setActivity; its context is used here and for the
    // dialog.
    AdUtils.startFBInterstitialAd(activity.getContext(), "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
    final QualityPreset[] qualityPresets = getQualityPresets();
    if (quality < 0 || quality >= qualityPresets.length) {
      throw new IllegalArgumentException("quality not supported.");
    }
    validateSteps(totalSteps, qualityPresets[quality]);
    final Context context = activity.getContext();
    synchronized (lock) {
      // Starting again while any export state other than NOT_ACTIVE is set throws; only onDismiss
      // returns the state to NOT_ACTIVE.
      if (isActive()) {
        throw new IllegalStateException("Unable to start the GIF export - controlling already in progress.");
      }
      this.qualityIndex = quality;
      this.stepsPerFrame = qualityPresets[qualityIndex].stepsPerFrame;
      // totalSteps is stored as a frame count; for example, 30 steps with stepsPerFrame 3 gives 10
      // frames.
      this.totalSteps = totalSteps / stepsPerFrame;
      this.frameDuration = stepsPerFrame * optimalStepDuration;
      // Integer division truncates the frame duration to a multiple of 10 ms; for example, 3 × 45
      // = 135 becomes 130, and a product under 10 becomes 0.
      this.frameDuration = (frameDuration / 10) * 10;
      // The buttons get null listeners here; the real listeners are attached in onShow.
      this.dialog = new AlertDialog.Builder(context)
          .setCancelable(true)
          .setTitle(R.string.gif_export_dialog_title)
          .setPositiveButton(R.string.export_share_button, null)
          .setNegativeButton(R.string.export_save_button, null)
          .setNeutralButton(R.string.export_close_button, null)
          .create();
      this.dialogView = new GifExportView(context, deviceInfoProvider);
      // Shows 1 of N at once, since currentStep is still 0.
      updateProgress();
      final int horizontalPadding = (int) context.getResources().getDimension(R.dimen.dialog_horizontal_padding);
      final int verticalPadding = (int) context.getResources().getDimension(R.dimen.dialog_vertical_padding);
      dialog.setView(dialogView, horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
      dialog.setOnShowListener(this);
      dialog.setOnDismissListener(this);
      dialog.show();
      this.gifFile = photoGalleryManager.createGifFile();
      // If the file cannot be created, the state becomes ERROR and showResult runs at once, which
      // shows the error layout because the state is not FINISHED.
      if (gifFile == null) {
        setState(State.ERROR);
        showResult();
      } else {
        setState(State.ACTIVE);
      }
    }
  }

  /**
   * Called by the base onDismiss; finishing the encoder releases any run in progress.
   */
  @Override
  public void onReset() {
    synchronized (lock) {
      gifBytes = null;
      qualityIndex = 0;
      stepsPerFrame = 0;
      frameDuration = 0;
      gifCreator.finish();
    }
  }

  @Override
  protected void onShare() {
    if (!checkStorageAvailable()) {
      return;
    }
    synchronized (lock) {
      dialog.getContext();
      // Builds a share intent for the GIF file through the app's file provider authority; a null
      // intent shows the share error message instead.
      final Intent shareIntent = IntentUtils.createShareIntent(gifFile, "image/gif", activity.getContext(), "com.effects.editro.fileprovider", dataProvider.getString(R.string.share_description));
      if (shareIntent == null) {
        toastManager.onSelectionChanged(R.string.share_activity_error, true);
        return;
      }
      try {
        activity.startActivity(Intent.createChooser(shareIntent, dataProvider.getString(R.string.gif_export_share_label)));
      } catch (final ActivityNotFoundException e) {
        logger.verbose("JellifyGifExpotController", "Share activity not found.", e);
        toastManager.onSelectionChanged(R.string.share_activity_error, true);
      }
    }
  }

  /**
   * Acts only when the state is not NOT_ACTIVE: FINISHED hands the bytes to the view, and a
   * successful display reveals share and save, while a failed one switches to ERROR. ACTIVE or
   * ERROR shows the error layout. The listener's onHide is called in every case, outside the lock.
   */
  @Override
  protected void showResult() {
    synchronized (lock) {
      if (isActive()) {
        if (isFinished()) {
          if (dialogView.showGif(gifBytes)) {
            if (positiveButton != null) {
              positiveButton.setVisibility(View.VISIBLE);
            }
            if (negativeButton != null) {
              negativeButton.setVisibility(View.VISIBLE);
            }
          } else {
            setState(State.ERROR);
          }
          // The bytes are released once the view has them, whether or not display succeeded.
          this.gifBytes = null;
        } else {
          dialogView.showErrorLayout();
        }
      }
    }
    if (listener != null) {
      listener.onHide();
    }
  }

  @Override
  public boolean supportsSharing() {
    return true;
  }

  @Override
  public boolean supportsSaving() {
    return true;
  }

  /**
   * Only acts while ACTIVE: it finishes the encoder and discards the pending frame and counters,
   * but the state stays ACTIVE, so a later processFrame starts a new encoder run if the encoder
   * reports it is not in progress.
   */
  @Override
  public void cancelExport() {
    synchronized (lock) {
      if (state == State.ACTIVE) {
        gifCreator.finish();
        pendingFrame = null;
        frameAttempts = 0;
        currentStep = 0;
      }
    }
  }

  /**
   * Returns stepsPerFrame when a frame was added and more are needed, and 0 in every other case,
   * including errors and the final frame.
   */
  @Override
  public int processFrame() {
    synchronized (lock) {
      // Does nothing until the base class has captured a frame.
      if (state != State.ACTIVE || pendingFrame == null) {
        return 0;
      }
      // The encoder is started lazily at the first frame, so its size comes from that frame's
      // dimensions and rotation.
      if (!gifCreator.isInProgress()) {
        if (!startGifCreatorForFrame(pendingFrame)) {
          logger.verbose("JellifyGifExpotController", "Unable to initialize the GIF creator.");
          setState(State.ERROR);
          handler.post(showResultRunnable);
          showToast("GIF creator init err");
          return 0;
        }
      }
      // With 10 frames, adds one to nine return stepsPerFrame and reset frameAttempts so
      // wantsFrame asks for the next frame; the tenth add goes on to finish the file.
      if (gifCreator.addFrame(pendingFrame)) {
        this.currentStep++;
        if (this.currentStep < totalSteps) {
          handler.post(progressRunnable);
          pendingFrame = null;
          frameAttempts = 0;
          return stepsPerFrame;
        }
        if (gifCreator.finish()) {
          final File directoryFile = gifFile.getParentFile();
          final String fileName = gifFile.getName();
          // When this check fails the state is still FINISHED but gifBytes stays null, so showGif
          // shows the loaded layout without an image.
          if (isStorageSufficient()) {
            System.gc();
            this.gifBytes = fileManager.readBytes(directoryFile, fileName);
            if (this.gifBytes != null && this.gifBytes.length > 0) {
              setState(State.FINISHED);
            } else {
              logger.verbose("JellifyGifExpotController", "Unable to finish the GIF export - result GIF was not loaded.");
              setState(State.ERROR);
              showToast("GIF exported load err");
            }
          } else {
            setState(State.FINISHED);
          }
        } else {
          logger.verbose("JellifyGifExpotController", "Unable to finish the GIF export.");
          setState(State.ERROR);
          showToast("GIF creator finish err");
        }
        // showResult is posted for both the finished and the failed outcome of the last frame.
        handler.post(showResultRunnable);
      } else {
        logger.verbose("JellifyGifExpotController", "Unable to add frame to the GIF.");
        setState(State.ERROR);
        // Finishes the encoder after a failed add so the partial run is closed before the error is
        // shown.
        gifCreator.finish();
        handler.post(showResultRunnable);
        showToast("GIF creator frame add err");
      }
    }
    return 0;
  }

  @Override
  public void saveToGallery() {
    // Only acts while an export state is set; it shows a started message and runs the task on the
    // GIF file.
    synchronized (lock) {
      if (!isActive()) {
        return;
      }
      dialog.getContext();
      toastManager.onSelectionChanged(R.string.gif_export_save_started_label, true);
      new SaveToGalleryTask(photoGalleryManager, toastManager, analyticsTracker).executeParallel(this.gifFile);
    }
  }

  /**
   * Immutable triple of per-quality settings; see the preset tables.
   */
  private static class QualityPreset {
    public final int stepsPerFrame;
    public final int stepDurationMs;
    public final int quality;

    public QualityPreset(final int stepsPerFrame, final int stepDurationMs, final int quality) {
      this.stepsPerFrame = stepsPerFrame;
      this.stepDurationMs = stepDurationMs;
      this.quality = quality;
    }
  }

  /**
   * doInBackground checks only the first file with isValidPhotoFile; onPostExecute shows an error
   * message only when that check returns false.
   */
  private static class SaveToGalleryTask extends ParallelAsyncTask<File, Void, Boolean> {
    private final PhotoManager photoGalleryManager;
    private final SelectionChangeListener toastManager;
    private final Tracker analyticsTracker;

    public SaveToGalleryTask(final PhotoManager photoGalleryManager,
                             final SelectionChangeListener toastManager,
                             final Tracker analyticsTracker) {
      this.photoGalleryManager = photoGalleryManager;
      this.toastManager = toastManager;
      this.analyticsTracker = analyticsTracker;
    }

    @Override
    protected Boolean doInBackground(final File... params) {
      return photoGalleryManager.isValidPhotoFile(params[0]);
    }

    @Override
    protected void onPostExecute(final Boolean result) {
      if (result) {
        return;
      }
      toastManager.onSelectionChanged(R.string.file_save_to_gallery_error, true);
    }
  }
}
