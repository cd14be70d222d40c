/*
 * Exports rendered frames as a video file through a FrameEncoder and shows a dialog with share,
 * save and close buttons. startExport checks its input, sets the frame rate, shows the dialog and
 * creates the output file, moving to state 2 if the file exists and to state 4 if it does not.
 * Each processFrame call takes the inherited pendingFrame. The first call starts the encoder at
 * that frame's size, and every call adds one frame until totalSteps frames are written. It then
 * finishes with state 3, or state 4 on any error, and posts showResult to update the dialog. The
 * state, the current step, the pending frame and the encoder are shared through the inherited
 * lock, which every method here takes before reading or changing them.
 */
package com.evdenor.effects.activity.photoview.encoder;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.change.image.photo.ads.AdUtils;
import com.effects.editro.R;
import com.evdenor.corelibrary.common.ParallelAsyncTask;
import com.evdenor.corelibrary.common.Size;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.data.FileManager;
import com.evdenor.corelibrary.device.DeviceInfo;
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

public class MediaVideoExportController extends PhotoDialogController<VideoExportView> implements VideoEncoder {
    /**
     * Every start, addFrame and reset call on this encoder is made while holding lock, and so is
     * every call that reads its progress through isInProgress.
     */
    private final FrameEncoder videoCreator;

    /**
     * Set by startExport and zeroed by onReset. It is truncated to an int when passed to the
     * encoder, so 16.67 fps becomes 16.
     */
    private float frameRate;

    public MediaVideoExportController(
            Logger logger,
            FrameEncoder videoCreator,
            DeviceInfo deviceInfoProvider,
            SelectionChangeListener toastManager,
            PhotoManager photoGalleryManager,
            FileManager internalFileCache,
            ResourceProvider dataProvider,
            ProductsManager productsManager,
            Tracker analyticsTracker) {
        super(logger, deviceInfoProvider, toastManager, photoGalleryManager, internalFileCache, dataProvider,
                productsManager, analyticsTracker);
        if (videoCreator == null) {
            throw new IllegalArgumentException("videoCreator cannot be null.");
        }
        this.videoCreator = videoCreator;
    }

    /**
     * Initializes the video creator for frames of the given size and orientation.
     */
    private int initVideoCreator(int width, int height, int orientation) {
        int result;
        // Worked swap: a 1920x1080 frame with rotation 6 starts the encoder at 1080x1920, and
        // rotation 1 keeps it at 1920x1080.
        synchronized (lock) {
            int videoWidth;
            int videoHeight;
            // Orientations 5 to 8 swap width and height.
            switch (orientation) {
                case 5:
                case 6:
                case 7:
                case 8:
                    videoWidth = height;
                    videoHeight = width;
                    break;
                default:
                    videoWidth = width;
                    videoHeight = height;
                    break;
            }
            boolean isFreeVersion = !productsManager.isAdFree();
            // The 500000 here is the same constant getFrameSize passes to calculateScaledSize. The
            // result code goes back unchanged to processFrame, which reads 0 as success, above
            // 1000 as a warning and anything else as a failure.
            result = videoCreator.start(gifFile, videoWidth, videoHeight, 500000, (int) frameRate, isFreeVersion);
        }
        return result;
    }

    private int encodeView(RenderedFrame frame) {
        return initVideoCreator(frame.getWidth(), frame.getHeight(), frame.getRotation());
    }

    @Override
    public Size getFrameSize(int width, int height) {
        return ImageSizeCalculator.calculateScaledSize(500000, width, height, 1);
    }

    @Override
    public void startExport(int totalSteps, int optimalStepDuration, int jellyAnimationDuration) {
        // Checked before the ad, the dialog or any state change, because the value is the divisor
        // for the frame rate below and 0 would make the rate infinite.
        if (optimalStepDuration <= 0) {
            throw new IllegalArgumentException("optimalStepDuration has to be > 0.");
        }

        Context context = activity.getContext();
        // This runs before the lock is taken and before the isActive check, so it also runs when
        // the check below throws.
        AdUtils.startFBInterstitialAd(context, "YOUR_FB_PLACEMENT_ID");

        synchronized (lock) {
            if (isActive()) {
                throw new IllegalStateException("Unable to start the video export - controlling already in progress.");
            }

            this.totalSteps = totalSteps;

            // Compute the frame rate with a max of 30 fps.
            this.frameRate = 1000.0f / optimalStepDuration;
            if (frameRate > 30.0f) {
                frameRate = 30.0f;
            }

            // The buttons are created without click listeners. The controller registers itself as
            // the dialog's show and dismiss listener below.
            dialog = new AlertDialog.Builder(context)
                    .setCancelable(true)
                    .setTitle(R.string.video_export_dialog_title)
                    .setPositiveButton(R.string.export_share_button, null)
                    .setNegativeButton(R.string.export_save_button, null)
                    .setNeutralButton(R.string.export_close_button, null)
                    .create();
            dialogView = new VideoExportView(context, deviceInfoProvider);
            updateProgress();
            int horizontalMargin = (int) context.getResources().getDimension(R.dimen.dialog_horizontal_padding);
            int verticalMargin = (int) context.getResources()
                    .getDimension(R.dimen.dialog_vertical_padding);
            dialog.setView(dialogView, horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
            dialog.setOnShowListener(this);
            dialog.setOnDismissListener(this);
            dialog.show();

            // The file is created after the dialog is showing, so a null result can be reported
            // inside it: state 4 and an immediate showResult.
            gifFile = photoGalleryManager.createVideoFile();
            if (gifFile != null) {
                setState(2);
            } else {
                setState(4);
                showResult();
            }
        }
    }

    /**
     * Called when the dialog is dismissed.
     */
    @Override
    protected void onReset() {
        synchronized (lock) {
            // Zeroing the rate and resetting the encoder lets the next startExport begin with a
            // fresh encoder.
            frameRate = 0.0f;
            int resetResult = videoCreator.reset();
            if (resetResult != 0) {
                String message = "Video creator dismiss err: " + resetResult;
                logger.verbose("MediaVideoExportController", message);
            }
        }
    }

    /**
     * Shares the created video.
     */
    @Override
    protected void onShare() {
        // Nothing happens unless checkStorageAvailable passes. The file is shared as video/mp4
        // through the file provider authority shown below.
        if (checkStorageAvailable()) {
            synchronized (lock) {
                dialog.getContext();
                Intent shareIntent = IntentUtils.createShareIntent(
                        gifFile,
                        "video/mp4",
                        activity.getContext(),
                        "com.effects.editro.fileprovider",
                        dataProvider.getString(R.string.share_description));
                // A null intent and a missing target activity both end in the same error toast,
                // and the second case is also logged.
                if (shareIntent == null) {
                    toastManager.onSelectionChanged(R.string.share_activity_error, true);
                    return;
                }

                try {
                    activity.startActivity(Intent.createChooser(shareIntent, dataProvider.getString(R.string.video_export_share_label)));
                } catch (ActivityNotFoundException e) {
                    logger.verbose("MediaVideoExportController", "Share activity not found.", e);
                    toastManager.onSelectionChanged(R.string.share_activity_error, true);
                }
            }
        }
    }

    /**
     * Shows the export result to the user.
     */
    @Override
    protected void showResult() {
        synchronized (lock) {
            if (isActive()) {
                // A finished export tries to switch the view to its loaded layout. On success the
                // share and save buttons become visible. If the view has already been dismissed,
                // completeSave returns false and the state becomes 4. An export that did not
                // finish shows the error layout.
                if (isFinished()) {
                    if (dialogView.completeSave(null)) {
                        if (positiveButton != null) {
                            positiveButton.setVisibility(View.VISIBLE);
                        }

                        if (negativeButton != null) {
                            negativeButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        setState(4);
                    }
                } else {
                    dialogView.showError();
                }
            }
        }

        // The listener is told to hide in every case, including when the export is not active.
        // This call happens after the lock is released.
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
        return videoCreator.isSupported();
    }

    @Override
    public void cancelExport() {
        synchronized (lock) {
            // Only state 2 is affected. The state itself stays 2, so after the reset the next
            // pending frame starts again from step 0 with a newly started encoder.
            if (state == 2) {
                // Reset the creator and the frame progress.
                int resetResult = videoCreator.reset();
                if (resetResult != 0) {
                    showToast("Video creator reset err: " + resetResult);
                }
                pendingFrame = null;
                frameAttempts = 0;
                currentStep = 0;
            }
        }
    }

    @Override
    public int processFrame() {
        synchronized (lock) {
            if (state == 2 && pendingFrame != null) {
                // The encoder is started lazily from the first pending frame's width, height and
                // rotation, so the output size follows the rendered frames.
                if (!videoCreator.isInProgress()) {
                    // Try to initialize the creator.
                    int initResult = encodeView(pendingFrame);
                    // A result above 1000 only raises a toast and encoding continues. Any other
                    // nonzero result fails the export, sets state 4 and posts showResult.
                    if (initResult > 1000) {
                        showToast("Video creator init warn: " + initResult);
                    } else if (initResult != 0) {
                        logger.verbose("MediaVideoExportController", "Unable to initialize the video creator.");
                        setState(4);
                        handler.post(showResultRunnable);
                        showToast("Video creator init err: " + initResult);
                        return 0;
                    }
                }

                // The last-frame flag is true only for the final step. With totalSteps 10, only
                // the call with currentStep 9 passes true.
                int addResult = videoCreator.addFrame(pendingFrame, currentStep, currentStep == totalSteps - 1);
                // A result of 1 returns 0 without advancing the step or clearing pendingFrame, so
                // the same frame is offered again on the next call.
                if (addResult == 1) {
                    return 0;
                } else if (addResult != 0) {
                    logger.verbose("MediaVideoExportController", "Unable to add frame to the video.");
                    setState(4);
                    videoCreator.reset();
                    handler.post(showResultRunnable);
                    showToast("Video creator frame add err: " + addResult);
                    return 0;
                }

                currentStep++;

                if (currentStep < totalSteps) {
                    // The frame was added; request the next one.
                    handler.post(progressRunnable);
                    // Clearing the frame turns later calls into no-ops that return 0 until a new
                    // frame is set. The return value 1 means more frames are wanted.
                    pendingFrame = null;
                    frameAttempts = 0;
                    return 1;
                } else {
                    // The export has been finished.
                    int finishResult = videoCreator.reset();
                    if (finishResult != 0) {
                        logger.verbose("MediaVideoExportController", "Unable to finish the video export.");
                        setState(4);
                        showToast("Video creator finish err: " + finishResult);
                    } else {
                        System.gc();
                        setState(3);
                    }
                    handler.post(showResultRunnable);
                }
            }
        }

        // Every path returns 0 except a successfully added frame that is not the last one.
        return 0;
    }

    @Override
    public void saveToGallery() {
        synchronized (lock) {
            if (!isActive()) {
                return;
            }

            dialog.getContext();
            toastManager.onSelectionChanged(R.string.video_export_save_started_label, true);
            // The save runs on ParallelAsyncTask's parallel executor. The toast above appears
            // before the background work starts.
            new SaveToGalleryTask(photoGalleryManager, toastManager, analyticsTracker).executeParallel(gifFile);
        }
    }

    /**
     * Class for saving exported video to gallery.
     */
    private static class SaveToGalleryTask extends ParallelAsyncTask<File, Void, Boolean> {
        private final PhotoManager photoStore;
        private final SelectionChangeListener notifier;
        private final Tracker analytics;

        public SaveToGalleryTask(PhotoManager photoStore, SelectionChangeListener notifier, Tracker analytics) {
            this.photoStore = photoStore;
            this.notifier = notifier;
            this.analytics = analytics;
        }

        @Override
        protected Boolean doInBackground(File... params) {
            // Only params[0] is read: the single file that saveToGallery passes in. The Boolean
            // returned is isValidExportFile's result for that file.
            return photoStore.isValidExportFile(params[0]);
        }

        @Override
        protected void onPostExecute(Boolean saveResult) {
            // Only a false result produces an error toast. A true result finishes with no message.
            if (!saveResult) {
                notifier.onSelectionChanged(R.string.file_save_to_gallery_error, true);
            }
        }
    }
}
