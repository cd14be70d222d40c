/*
 * Base controller for an export dialog that captures rendered frames and then shows a result. It
 * holds the dialog, its content view, three buttons, a state code from State, and frame-capture
 * counters, all guarded by one lock object. While the state is ACTIVE and the controller is not
 * paused, wantsFrame counts calls and asks for a frame once the count reaches the ready value;
 * onFrameRendered keeps that frame as pendingFrame for a subclass to consume. onShow wires the
 * buttons, and onDismiss clears every field, calls the subclass's onReset, drops queued runnables
 * and calls the listener's onShow. Subclasses supply onShare, onReset and showResult, and must
 * create dialog and dialogView before the dialog is shown.
 */
package com.evdenor.effects.activity.photoview.dialog;

import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.effects.editro.R;
import com.evdenor.corelibrary.activity.ActivityHost;
import com.evdenor.corelibrary.analytics.ErrorReportTask;
import com.evdenor.corelibrary.data.FileManager;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.logging.Logger;
import com.evdenor.corelibrary.scene.view.RenderedFrame;
import com.evdenor.corelibrary.ui.SelectionChangeListener;
import com.evdenor.effects.adfree.ProductsManager;
import com.evdenor.effects.analytics.Tracker;
import com.evdenor.jellify.photo.PhotoManager;

import java.io.File;

public abstract class PhotoDialogController<TDialog extends PhotoDialogView> implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener, PhotoDialogContract {
  /**
   * frameAttempts must equal exactly this value for wantsFrame to return true and for
   * onFrameRendered to keep a frame.
   */
  private static final int FRAME_ATTEMPTS_FOR_READY_SNAP = 5;

  /**
   * The single monitor for all mutable state, shared with subclasses; Java monitors are reentrant,
   * so setState and isActive can be called from inside blocks already holding it.
   */
  protected final Object lock;
  protected final Logger logger;
  protected final DeviceInfo deviceInfoProvider;
  protected final ResourceProvider dataProvider;
  /**
   * Created with the no-argument Handler constructor, so the controller must be constructed on a
   * thread that has a Looper; every posted runnable runs on that thread.
   */
  protected final Handler handler;
  protected final ProductsManager productsManager;
  protected final Tracker analyticsTracker;
  protected final FileManager fileManager;
  protected final SelectionChangeListener toastManager;
  protected final PhotoManager photoGalleryManager;

  /**
   * Posted through handler so showResult runs on the handler's thread rather than on the thread
   * that calls processFrame.
   */
  protected final Runnable showResultRunnable = new Runnable() {
    @Override
    public void run() {
      showResult();
    }
  };

  protected final Runnable progressRunnable = new Runnable() {
    @Override
    public void run() {
      updateProgress();
    }
  };

  protected ActivityHost activity;
  private final View.OnClickListener positiveClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      onShare();
    }
  };
  /**
   * Saving is delegated to the listener, so setListener must be called before the save button can
   * be pressed.
   */
  private final View.OnClickListener negativeClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      listener.onSaveClicked();
    }
  };
  /**
   * Dismissing the dialog triggers onDismiss, which resets the whole controller.
   */
  private final View.OnClickListener closeClickListener = new View.OnClickListener() {
    @Override
    public void onClick(final View v) {
      synchronized (lock) {
        dialog.dismiss();
      }
    }
  };
  /**
   * Progress counters; updateProgress shows currentStep + 1 out of totalSteps.
   */
  protected int totalSteps;
  protected int currentStep;
  /**
   * Number of wantsFrame calls since the last reset, capped at FRAME_ATTEMPTS_FOR_READY_SNAP + 1.
   */
  protected int frameAttempts;
  protected RenderedFrame pendingFrame;
  protected AlertDialog dialog;
  protected Button positiveButton;
  protected Button negativeButton;
  protected Button closeButton;
  protected File gifFile;
  protected PhotoDialogListener listener;
  protected TDialog dialogView;
  protected boolean paused = false;
  /**
   * One of the State codes; NOT_ACTIVE means no export dialog is in use.
   */
  protected int state = State.NOT_ACTIVE;

  public PhotoDialogController(final Logger logger,
                               final DeviceInfo deviceInfoProvider,
                               final SelectionChangeListener toastManager,
                               final PhotoManager photoGalleryManager,
                               final FileManager fileManager,
                               final ResourceProvider dataProvider,
                               final ProductsManager productsManager,
                               final Tracker analyticsTracker) {
    // The lock and handler are created before the null checks, so both final fields are assigned
    // before any exception can be thrown.
    this.lock = new Object();
    this.handler = new Handler();
    if (logger == null) {
      throw new IllegalArgumentException("logger cannot be null.");
    }
    this.logger = logger;
    if (deviceInfoProvider == null) {
      throw new IllegalArgumentException("deviceInfoProvider cannot be null.");
    }
    this.deviceInfoProvider = deviceInfoProvider;
    if (analyticsTracker == null) {
      throw new IllegalArgumentException("analyticsTracker cannot be null.");
    }
    this.analyticsTracker = analyticsTracker;
    if (fileManager == null) {
      throw new IllegalArgumentException("fileManager cannot be null.");
    }
    this.fileManager = fileManager;
    if (photoGalleryManager == null) {
      throw new IllegalArgumentException("photoGalleryManager cannot be null.");
    }
    this.photoGalleryManager = photoGalleryManager;
    if (toastManager == null) {
      throw new IllegalArgumentException("toastManager cannot be null.");
    }
    this.toastManager = toastManager;
    if (dataProvider == null) {
      throw new IllegalArgumentException("dataProvider cannot be null.");
    }
    this.dataProvider = dataProvider;
    if (productsManager == null) {
      throw new IllegalArgumentException("productsManager cannot be null.");
    }
    this.productsManager = productsManager;
  }

  protected void setState(final int state) {
    synchronized (lock) {
      this.state = state;
    }
  }

  protected abstract void onShare();

  protected abstract void onReset();

  protected abstract void showResult();

  @Override
  public void setActivity(final ActivityHost activity) {
    this.activity = activity;
  }

  // The counter stops one past the ready value, so a frame is requested only once per reset.
  @Override
  public boolean wantsFrame() {
    synchronized (lock) {
      if (this.state != State.ACTIVE || this.paused) {
        return false;
      }
      // Worked trace from 0: calls one to four return false, call five reaches 5 and returns true,
      // call six moves to 6 and returns false, and further calls stay at 6 until
      // resetFrameAttempts or processFrame sets the counter back to 0.
      if (frameAttempts < FRAME_ATTEMPTS_FOR_READY_SNAP + 1) {
        frameAttempts++;
      }
      return frameAttempts == FRAME_ATTEMPTS_FOR_READY_SNAP;
    }
  }

  @Override
  public void onFrameRendered(final RenderedFrame frame) {
    // The null check runs before the lock and the state check, so a null frame throws even while
    // inactive.
    if (frame == null) {
      throw new IllegalArgumentException("frameData cannot be null.");
    }
    synchronized (lock) {
      if (this.state != State.ACTIVE) {
        return;
      }
      // While the counter sits at the ready value, each rendered frame replaces pendingFrame; once
      // wantsFrame moves the counter past it, frames are ignored.
      if (this.frameAttempts == FRAME_ATTEMPTS_FOR_READY_SNAP) {
        this.pendingFrame = frame;
      }
    }
  }


  @Override
  public void setListener(final PhotoDialogListener listener) {
    this.listener = listener;
  }

  /**
   * Posts an ErrorReportTask built from the tracker and the given label to the handler, so it runs
   * on the handler's thread.
   */
  protected void showToast(final String infoType) {
    handler.post(new ErrorReportTask(analyticsTracker, infoType));
  }

  /**
   * True for ACTIVE, FINISHED and ERROR alike.
   */
  public boolean isActive() {
    synchronized (lock) {
      return this.state != State.NOT_ACTIVE;
    }
  }

  public boolean isFinished() {
    synchronized (lock) {
      return this.state == State.FINISHED;
    }
  }

  /**
   * Shows a 1-based step; for example, currentStep 0 with totalSteps 10 displays 1 of 10.
   */
  protected void updateProgress() {
    synchronized (lock) {
      if (dialogView != null) {
        dialogView.showProgress(currentStep + 1, totalSteps);
      }
    }
  }

  /**
   * The paused flag makes wantsFrame return false; the view is told only if one exists.
   */
  @Override
  public void pause() {
    synchronized (lock) {
      if (dialogView != null) {
        dialogView.pause();
      }
      paused = true;
    }
  }

  @Override
  public void resume() {
    synchronized (lock) {
      if (dialogView != null) {
        dialogView.resume();
      }
      paused = false;
    }
  }

  @Override
  public void dismiss() {
    synchronized (lock) {
      if (dialog != null) {
        dialog.dismiss();
      }
    }
  }

  @Override
  public void onDismiss(final DialogInterface dialogInterface) {
    synchronized (lock) {
      // Going NOT_ACTIVE first means wantsFrame, onFrameRendered and subclass frame processing
      // stop acting on this export.
      setState(State.NOT_ACTIVE);
      dialog = null;
      if (dialogView != null) {
        dialogView.onDismissing();
        dialogView = null;
      }
      positiveButton = null;
      negativeButton = null;
      gifFile = null;
      pendingFrame = null;
      currentStep = 0;
      totalSteps = 0;
      frameAttempts = 0;
      // onReset runs after the base fields are cleared and still under the lock.
      onReset();
      // Removing queued runnables stops a pending showResult or progress update from touching the
      // cleared dialog and view.
      handler.removeCallbacks(showResultRunnable);
      handler.removeCallbacks(progressRunnable);
      System.gc();
    }
    // The listener is called outside the lock.
    if (listener != null) {
      listener.onShow();
    }
  }

  /**
   * Shows the storage error message and returns false when external storage is not mounted.
   */
  protected boolean checkStorageAvailable() {
    if (!deviceInfoProvider.isExternalStorageMounted()) {
      toastManager.onSelectionChanged(R.string.operation_storage_error_message, true);
      return false;
    }
    return true;
  }

  /**
   * Only acts while ACTIVE; setting the counter to 0 makes wantsFrame request a new frame on its
   * fifth call from now.
   */
  @Override
  public void resetFrameAttempts() {
    synchronized (lock) {
      if (state == State.ACTIVE) {
        frameAttempts = 0;
      }
    }
  }

  @Override
  public void onShow(final DialogInterface dialogInterface) {
    synchronized (lock) {
      // Returns early when the state is NOT_ACTIVE.
      if (!isActive()) {
        return;
      }
      // AlertDialog buttons can be fetched only after the dialog is shown; attaching listeners
      // directly to them keeps a click from dismissing the dialog automatically.
      positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
      positiveButton.setOnClickListener(positiveClickListener);
      negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
      negativeButton.setOnClickListener(negativeClickListener);
      closeButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
      closeButton.setOnClickListener(closeClickListener);
      // Share and save stay hidden until the view's loaded layout is visible; showResult reveals
      // them later.
      if (!dialogView.isLoadedVisible()) {
        positiveButton.setVisibility(View.INVISIBLE);
        negativeButton.setVisibility(View.INVISIBLE);
      }
    }
  }

  /**
   * Plain int constants stored in the state field; the private constructor prevents instances.
   */
  protected static final class State {
    public static final int NOT_ACTIVE = 1;
    public static final int ACTIVE = 2;
    public static final int FINISHED = 3;
    public static final int ERROR = 4;

    private State() {}
  }
}
