/*
 * Presents a single photo, chosen by a positive id, as a deformable jelly surface in a GL scene
 * view, and lets the user drag it by touch, reset or delete it, mark detected faces, and export an
 * animation as video or GIF. An integer state drives the screen: 0 before setup, 1 while loading,
 * 2 interactive, 3 after a failed load, 4 while choosing an animation to share, and 5 while
 * exporting. transitionTo checks each move against the current state and swaps the gesture
 * handler. prepareScene enters state 1, and the first viewport report posts postLoadTask, which
 * shows ads and starts LoadImageTask. Its result moves the screen to state 2 or 3. The scene
 * object is the lock for the model, the UI and photoData, while stateLock guards the flags that
 * background tasks and delayed runnables read.
 */
package com.evdenor.effects.activity.photoview;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.effects.editro.R;
import com.evdenor.corelibrary.adconfig.AdConfiguration;
import com.evdenor.corelibrary.ads.AdEventListener;
import com.evdenor.corelibrary.common.ParallelAsyncTask;
import com.evdenor.corelibrary.common.Size;
import com.evdenor.corelibrary.data.ExifHelper;
import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.data.RotatedBitmap;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.logging.Logger;
import com.evdenor.corelibrary.promo.PromoFilter;
import com.evdenor.corelibrary.promo.PromoProvider;
import com.evdenor.corelibrary.promo.PromoSpec;
import com.evdenor.corelibrary.scene.ProjectionSettings;
import com.evdenor.corelibrary.scene.element.ButtonState;
import com.evdenor.corelibrary.scene.element.GestureHandler;
import com.evdenor.corelibrary.scene.view.RenderedFrame;
import com.evdenor.corelibrary.scene.view.RenderedFrameReceiver;
import com.evdenor.corelibrary.scene.view.SceneSurface;
import com.evdenor.corelibrary.i.MotionFilter;
import com.evdenor.corelibrary.i.MotionFilterFactory;
import com.evdenor.corelibrary.j.EventCounter;
import com.evdenor.corelibrary.j.EventCounterFactory;
import com.evdenor.corelibrary.ui.DialogFactory;
import com.evdenor.corelibrary.ui.DialogHandle;
import com.evdenor.corelibrary.ui.DismissListener;
import com.evdenor.corelibrary.ui.SelectionChangeListener;
import com.evdenor.corelibrary.utils.FloatMath;
import com.evdenor.corelibrary.utils.Preconditions;
import com.evdenor.effects.activity.AdsActivityScene;
import com.evdenor.effects.activity.photoview.dialog.PhotoDialogContract;
import com.evdenor.effects.activity.photoview.dialog.PhotoDialogListener;
import com.evdenor.effects.activity.photoview.dialog.gif.GifExportContract;
import com.evdenor.effects.activity.photoview.encoder.VideoEncoder;
import com.evdenor.effects.activity.photoview.scene.JellyUi;
import com.evdenor.effects.activity.photoview.scene.PhotoViewScene;
import com.evdenor.effects.activity.photoview.scene.PhotoViewSceneFactory;
import com.evdenor.effects.activity.photoview.scene.PhotoViewUi;
import com.evdenor.effects.activity.photoview.scene.ShareUi;
import com.evdenor.effects.adfree.ProductsManager;
import com.evdenor.effects.ads.AdsController;
import com.evdenor.effects.analytics.Tracker;
import com.evdenor.effects.config.EffectConfig;
import com.evdenor.effects.rating.RatingRequester;
import com.evdenor.jellify.face.DetectionResult;
import com.evdenor.jellify.face.Face;
import com.evdenor.jellify.face.FaceLocator;
import com.evdenor.jellify.jelly.FloatArrayCallback;
import com.evdenor.jellify.jelly.JellyIdSupplier;
import com.evdenor.jellify.jelly.OrientationUtils;
import com.evdenor.jellify.jelly.JellyPointTracker;
import com.evdenor.jellify.jelly.pattern.SelectablePattern;
import com.evdenor.jellify.jelly.render.JellySurface;
import com.evdenor.jellify.photo.LoadedPhoto;
import com.evdenor.jellify.photo.PhotoDescription;
import com.evdenor.jellify.photo.PhotoDescriptionSerializer;
import com.evdenor.jellify.photo.PhotoLoadResult;
import com.evdenor.jellify.photo.PhotoManager;
import com.evdenor.jellify.photo.PhotoVertex;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The implementation of {@link PhotoViewPresenter}.
 */
class PhotoViewPresenter2 extends AdsActivityScene<PhotoViewContract, PhotoViewScene> implements PhotoViewPresenter, RenderedFrameReceiver, FloatArrayCallback, PhotoDialogListener, DismissListener {
    /**
     * Shared by every instance. maybeShowInterstitial uses its parity to decide whether the load
     * interstitial is attempted on this load.
     */
    private static int interstitialCounter;
    /**
     * Scene buttons 3 and 4. Their current index (1 to 3) picks the entry in radiusScaleMap and
     * flexScaleMap inside accept, and onSaveState persists it.
     */
    private ButtonState radiusTouchState, flexTouchState;
    /**
     * Null until onPhotoLoaded stores a successful load under the scene lock. markFacesTask,
     * isMenuItemEnabled and SaveDescriptionTask dereference it without a null check.
     */
    private PhotoDetectionData photoData;
    /**
     * stateLock guards the small flags written from background tasks and delayed runnables.
     * loadLock lets only one SaveDescriptionTask run its save at a time.
     */
    private final Object stateLock, loadLock;
    private final ProductsManager productsManager;
    private final RatingRequester ratingRequestManager;
    /**
     * permissionRequestCode is 0 while no runtime permission request is outstanding. pendingFrames
     * counts frames that wantsFrame draws straight from the model. exportQualityIndex is the
     * position chosen in the GIF quality dialog and is passed to startExport.
     */
    private int permissionRequestCode, pendingFrames, exportQualityIndex;
    private final FaceLocator faceDetector;
    private final PhotoDescriptionSerializer photoDescriptionSerializer;
    private final PromoProvider promoManager;
    private final ExifHelper exifProcessor;
    /**
     * Fixed at construction. faceDetectionDisabled suppresses both the load interstitial and the
     * face tip, and exportMode changes the interstitial pacing in maybeShowInterstitial.
     */
    private final boolean faceDetectionDisabled, exportMode;
    private final JellyIdSupplier jellyIdProvider;
    private final Bundle savedState;
    /**
     * Dialogs currently open. addDialog registers this presenter as their dismiss listener so that
     * entries leave the list when they close.
     */
    private final ArrayList<DialogHandle> dialogs;
    private final ResourceProvider dataProvider;
    /**
     * Four-float scratch buffer filled by computeTouchPoint and computeTouchNormal. Every use is
     * inside a block holding the scene lock, so callers share it in turn.
     */
    private final float[] touchPoint;
    private final PhotoManager photoGalleryManager;
    private final PreferenceStore sharedPreferences;
    private final DialogFactory alertManager;
    /**
     * Also shared by every instance. markShareInterstitial sets it when a share interstitial is
     * shown, and the next load consumes it in maybeShowInterstitial.
     */
    private static boolean interstitialPending;
    private final PhotoViewSceneFactory sceneBuilder;
    /**
     * Supplies the trailing values written by accept: sensorWrapper in most states, and the
     * selected pattern while the share UI (state 4) is active.
     */
    private MotionFilter activeTouchSink;
    private LoadImageTask loadTask;
    /**
     * The selectable animation pattern. handleSaveState selects one, handleExportState sets its
     * size and step count, and refreshFrameCount reads its duration. It also serves as
     * activeTouchSink in state 4.
     */
    private final SelectablePattern jellyAccelerationProvider;
    /**
     * Screen density from DeviceInfo, used by updateTouchThresholds to turn pixels into density
     * units and back.
     */
    private final float baseScale;
    private final GifExportContract gifExportController;
    private final EventCounter timer;
    /**
     * paused, destroyed, helpPending, storageDenied, focusCleared and touchEnabled are read and
     * written under stateLock. pendingResumeCheck, exportAsVideo and showLoadInterstitial are set
     * on the UI thread and by dialog listeners.
     */
    private boolean focusCleared, paused, firstRenderA, firstRenderB, firstRenderC, helpPending, storageDenied, sceneStarted, destroyed, imageDeleted, pendingResumeCheck, touchEnabled, exportAsVideo, showLoadInterstitial;
    /**
     * Promo picked by showPromo during load and offered once on back press. onPromoCheck clears it
     * when it shows a promo of its own.
     */
    private PromoSpec pendingFocus;
    private final MotionFilter sensorWrapper;
    private int state;
    /**
     * Both maps go from a button index of 1 to 3 to a float scale. Entries for the radius map are
     * replaced by updateTouchThresholds once the surface is fitted.
     */
    private final SparseArray<Float> radiusScaleMap;
    private final SparseArray<Float> flexScaleMap;
    private final PromoFilter faceDialogFilter, touchDialogFilter;
    /**
     * Created once in the constructor and handed to the UI thread, the GL queue or postDelayed.
     */
    private final Runnable postLoadTask, resetJellyTask, markFacesTask, animateTask, hideUiTask;
    private final DialogInterface.OnClickListener deleteListener, resetListener, exportFormatListener, gifQualityListener, helpOkListener;
    private final DialogInterface.OnCancelListener helpCancelListener;
    private final VideoEncoder videoExportController;
    private final AdEventListener adFilter;
    /**
     * Gallery id of the photo. The constructor rejects values of 0 or below, and it is used for
     * loading, saving and delete checks.
     */
    private final int imageId;

    /**
     * This flag, usesStencilBuffer and isPerspective are the values setupSceneView passes to
     * prepareRendering.
     */
    @Override
    protected boolean usesDepthBuffer() {
        return true;
    }

    @Override
    protected boolean usesStencilBuffer() {
        return true;
    }

    /**
     * onTouch offers DOWN, UP and MOVE events here first, and onViewportChanged reapplies its
     * layouts.
     */
    @Override
    protected GestureHandler getSceneController() {
        return scene.getUi();
    }

    @Override
    protected boolean isPerspective() {
        return true;
    }

    /**
     * The scene must exist before the buttons and restoreState can use its UI. transitionTo(1)
     * succeeds only from the initial state 0 and throws otherwise.
     */
    @Override
    protected void prepareScene() {
        scene = sceneBuilder.createScene(timer, this);
        radiusTouchState = scene.getUi().getButton(3);
        flexTouchState = scene.getUi().getButton(4);
        restoreState();
        transitionTo(1);
    }

    /**
     * In state 4, back returns to the interactive state. In state 5 it is swallowed so an export
     * cannot be left halfway. In state 2, until clearPendingFocus has run, it first offers a
     * rating dialog and then the pending promo. Returning false lets the activity handle back
     * normally.
     */
    @Override
    public boolean onBackPressed() {
        DialogHandle dialog;
        PromoSpec spec;
        if (state == 4) {
            transitionTo(2);
            return true;
        } else if (state == 5) {
            return true;
        }
        if (state == 2 && !isFocusCleared()) {
            if ((dialog = ratingRequestManager.createRatingDialog(activity)) != null) {
                addDialog(dialog);

                return true;
            } else if (!interstitialPending && (spec = getPendingFocus()) != null) {
                dialog = promoManager.showPromoById(spec.id, activity.getContext(), null);
                if (dialog != null) {
                    addDialog(dialog);
                    clearPendingFocus();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keys written here are read back by restoreState. A false show_load_inter_ad keeps a
     * recreated screen from attempting the load interstitial again.
     */
    @Override
    public Bundle onSaveState() {
        Bundle bundle;
        bundle = new Bundle();
        bundle.putBoolean("show_load_inter_ad", showLoadInterstitial);
        // The button states belong to the scene, so their indices are read under its lock.
        synchronized (scene) {
            if (radiusTouchState != null) {
                bundle.putInt("touch_radius_state", radiusTouchState.getIndex());
            }
            if (flexTouchState != null) {
                bundle.putInt("touch_flex_state", flexTouchState.getIndex());
            }
        }
        return bundle;
    }

    /**
     * Runs under the scene lock because the jelly tracker and touchPoint are shared with the GL
     * thread. Gestures go first to the scene UI, then deform the jelly only in state 2.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        JellyPointTracker tracker;
        boolean touchUpdated;
        int i, idx, pointerId;
        synchronized (scene) {
            int action = event.getAction();
            // getAction keeps the pointer index bits, so secondary pointer events and CANCEL never
            // match these constants and are not offered to the scene UI.
            if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_MOVE) {
                touchUpdated = false;
            } else {
                // When the UI consumes the event, all jelly points are dropped so no finger keeps
                // dragging the surface under a button.
                if (getSceneController().onTouch(event)) {
                    scene.getModel().getJellyParams().clear();
                    return true;
                }
                touchUpdated = true;
            }
            if (isIdle()) {
                JellySurface surface = scene.getModel();
                tracker = surface.getJellyParams();

                // getActionMasked strips the pointer index so that multi-touch events can be
                // dispatched by type.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        tracker.clear();
                        return true;
                    // Only the lifted pointer is removed, so the remaining fingers keep deforming
                    // the jelly.
                    case MotionEvent.ACTION_POINTER_UP:
                        tracker.remove(event.getPointerId(event.getActionIndex()));
                        return true;
                    // A new gesture first discards leftover points and then falls through to
                    // register its first pointer.
                    case MotionEvent.ACTION_DOWN:
                        tracker.clear();
                        // falls through
                    case MotionEvent.ACTION_POINTER_DOWN:
                        idx = event.getActionIndex();
                        pointerId = event.getPointerId(idx);
                        startTouch(surface, tracker, event, idx, pointerId);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // MOVE carries every active pointer. idx is reused here as the pointer
                        // count, and each pointer is updated by its id.
                        for (i = 0, idx = event.getPointerCount(); i < idx; i++) {
                            pointerId = event.getPointerId(i);
                            moveTouch(surface, tracker, event, i, pointerId);
                        }
                        return true;
                    default:
                        break;
                }
            }
            // Outside state 2, the result is true only for DOWN, UP and MOVE, so other actions are
            // left to the view.
            return touchUpdated;
        }
    }

    /**
     * While pendingFrames is positive, each call draws the model once and decrements it.
     * Otherwise, when not paused, a positive processFrame count becomes the new budget. For
     * example, a count of 3 makes the next three calls draw directly before the controller is
     * asked again. If neither applies, the controller's own wantsFrame decides.
     */
    @Override
    public boolean wantsFrame() {
        synchronized (scene) {
            if (pendingFrames > 0) {
                scene.getModel().draw();
                pendingFrames--;
                return false;
            }
        }
        if (!isPaused()) {
            int count = currentController().processFrame();
            if (count > 0) {
                synchronized (scene) {
                    pendingFrames = count;
                    return false;
                }
            }
        }
        return currentController().wantsFrame();
    }

    /**
     * Called back by the export dialog. It attempts the share interstitial and returns to state 2,
     * which succeeds only from states 1, 4 or 5. It then detaches the frame receiver so
     * onFrameRendered stops receiving frames.
     */
    @Override
    public void onShow() {
        if (!isDestroyed()) {
            markShareInterstitial();
            transitionTo(2);
            activity.getGlView().setRenderedFrameReceiver(null);
        }
    }

    @Override
    public void onHide() {
        if (!isDestroyed()) {
            activity.setKeepScreenOn(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Acts only on the request this presenter issued, and resets the code so onSaveClicked can ask
     * again. The save is retried only when exactly the storage permission came back granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionRequestCode == requestCode) {
            permissionRequestCode = 0;
            switch (requestCode) {
                case 1:
                    if (permissions.length == 1 && permissions[0].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        currentController().saveToGallery();
                        return;
                    }
                    break;
            }
        }
    }

    /**
     * Ids 3, 4 and 12 have their own handlers and return. Ids 6 to 10 reach onFaceUpdate directly,
     * and 14 checks for a promo before reaching it. Any other id throws IllegalArgumentException.
     */
    @Override
    public void onButtonChanged(ButtonState button) {
        final int id = button.getLayoutId();
        logger.error("PhotoViewActivityController", String.format(Locale.US, "Button '%d' clicked.", Integer.valueOf(id)));
        switch(id) {
            case 3:
                this.onSceneRenderStart(button);
                return;
            case 4:
                this.onSceneFrame(button);
                return;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                break;
            case 12:
                this.onSceneEvent(button);
                return;
            case 14:
                this.onPromoCheck(button);
                break;
            default:
                throw new IllegalArgumentException(String.format(Locale.US, "button '%d' identifier is not valid.", Integer.valueOf(id)));
        }
        this.onFaceUpdate(button);
    }

    /**
     * The first call posts postLoadTask to the UI thread, which starts loading. Later calls with
     * an aspect change refit an initialized surface, recompute the touch thresholds and restart
     * the pattern and frame budget. Calls without one pause the current controller. In all cases
     * layouts are reapplied and a render is requested.
     */
    @Override
    public void onViewportChanged(ProjectionSettings settings, boolean aspectChanged) {
        if (settings == null) {
            throw new IllegalArgumentException("parameters cannot be null.");
        } else {
            JellySurface surface;
            synchronized (scene) {
                if (!sceneStarted) {
                    sceneStarted = true;
                    activity.runOnUiThread(postLoadTask);
                } else if (aspectChanged) {
                    surface = scene.getModel();
                    // The surface is initialized only once LoadImageTask has called initialize, so
                    // a change before the load finishes only resets the counters.
                    if (surface.isInitialized()) {
                        surface.fitSurface();
                        updateTouchThresholds();
                    }
                    currentController().resetFrameAttempts();
                    jellyAccelerationProvider.reset();
                    scene.getModel().markDirty();
                    refreshFrameCount();
                } else {
                    currentController().pause();
                }

                // The export texture size depends on the reference dimensions, so it is recomputed
                // only when the aspect changed.
                if (aspectChanged) {
                    updateViewportSize(settings);
                }
                getSceneController().applyLayouts(true);
            }
            activity.getGlView().requestRender();
        }
    }

    /**
     * Receives frames only between startGifExport and onShow. Each frame is tagged with the
     * EXIF-derived rotation for orientation 0 before going to the active controller.
     */
    @Override
    public void onFrameRendered(RenderedFrame frame) {
        frame.setRotation(exifProcessor.toOrientation(0, true));
        currentController().onFrameRendered(frame);
    }

    @Override
    public void onDialogDismissed(DialogHandle handle) {
        dialogs.remove(handle);
    }

    /**
     * Fills the jelly parameters: [0] is the radius scale and [1] the flex scale for the current
     * button indices, [2] the jelly scale, and from [3] on, whatever activeTouchSink writes. Both
     * indices must be keys in the maps, because get returns null for a missing key and unboxing it
     * throws. For example, radius index 2 gives 0.2 before updateTouchThresholds runs.
     */
    @Override
    public void accept(float[] values) {
        synchronized (scene) {
            values[0] = this.radiusScaleMap.get(this.radiusTouchState.getIndex());
            values[1] = this.flexScaleMap.get(this.flexTouchState.getIndex());
            values[2] = scene.getUi().getJellyUi().getJellyScale();
            this.activeTouchSink.getValues(values, 3);
        }
    }

    /**
     * Most items depend only on the state. setState refreshes the menu so these answers are
     * re-read after each transition.
     */
    @Override
    public boolean isMenuItemEnabled(int itemId) {
        boolean enabled = false;
        switch (itemId) {
            case R.id.action_view_confirm_share:
                enabled = state == 4;
                break;
            case R.id.action_view_delete:
            case R.id.action_view_help:
            case R.id.action_view_share:
            case R.id.action_view_reset:
                enabled = state == 2;
                break;
            case R.id.action_view_face_detect:
                 synchronized (scene) {
                     // photoData is non-null in state 2 because onPhotoLoaded stores it before
                     // moving there.
                     enabled = state == 2 && photoData.faceDetectionResult.faces.length > 0;
                 }
                break;
            default:
                enabled = false;
        }

        return enabled;
    }

    /**
     * Registers this presenter for initialization, projection and touch callbacks, then prepares
     * rendering with the model's material and the three flags above.
     */
    @Override
    protected void setupSceneView() {
        SceneSurface view = activity.getGlView();
        view.setInitializationListener(this);
        view.setProjectionParametersChangeListener(this);
        view.setOnTouchListener(this);

        JellySurface surface = scene.getModel();
        view.prepareRendering(scene, clearColor, isPerspective(), usesStencilBuffer(), usesDepthBuffer(), 2.0F, 12.0F, surface.getMaterial());
    }

    /**
     * The current rotation goes to the activity and the sensor filter. Unless an export is running
     * (state 5), scene.stop is called under the lock. Export controllers resume, the FPS loop
     * restarts after a second when a view shows it, and a face tip deferred during the pause is
     * rescheduled. paused is cleared last, so wantsFrame resumes controller work only after this
     * setup.
     */
    @Override
    public void onResume() {
        super.onResume();
        int rotation = deviceInfo.getRotationDegrees();
        activity.onOrientationChanged(rotation);

        sensorWrapper.start(rotation);
        if (this.state != 5) {
            synchronized (scene) {
                scene.stop();
            }
        }
        gifExportController.resume();
        videoExportController.resume();
        if (activity.hasFpsView()) {
            activity.postDelayed(animateTask, 1000);
        }
        if (pendingResumeCheck) {
            pendingResumeCheck = false;
            scheduleAutoHide();
        }
        setPaused(false);
    }

    /**
     * The jelly is saved in the background only while interactive and not deleted. paused is set
     * before the touch points are cleared, so wantsFrame stops querying the controller. Without an
     * FPS view the timer is stopped here, because animateTask is not running to stop it.
     */
    @Override
    public void onPause() {
        if (isInteractive()) {
            new SaveDescriptionTask().executeParallel(new Void[0]);
        }

        setPaused(true);
        synchronized (scene) {
            scene.getModel().getJellyParams().clear();
            if (!activity.hasFpsView()) {
                logElapsedTime();
            }
            scene.start();
        }

        gifExportController.pause();
        videoExportController.pause();

        sensorWrapper.stop();
        super.onPause();
    }

    /**
     * destroyed is set first so transitionTo, startLoadTask and the posted runnables turn into
     * no-ops. The load task is cancelled without interrupting it, and the photo is released under
     * the scene lock.
     */
    @Override
    public void onStop() {
        logger.error("PhotoViewActivityController", "Activity destroyed.");

        setDestroyed(true);
        if (this.loadTask != null) {
            this.loadTask.cancel(false);
        }

        synchronized (scene) {
            if (photoData != null) {
                photoData.imageDefinition.release();
            }
        }

        // The loop walks a copy because each dismiss can call back onDialogDismissed, which
        // removes the handle from the list being iterated.
        for (DialogHandle dialog : (ArrayList<DialogHandle>)dialogs.clone()) {
            dialog.dismiss();
        }
        activity.dismissFaceDetectionTip();

        gifExportController.dismiss();
        videoExportController.dismiss();

        super.onStop();
        System.gc();
    }

    /**
     * Only in state 2. A positive answer queues resetJellyTask on the GL thread through
     * resetListener.
     */
    @Override
    public void onResetClicked() {
        if (this.state == 2) {
            String message = dataProvider.getString(R.string.jelly_reset_question);
            String positive = dataProvider.getString(R.string.answer_yes);
            String negative = dataProvider.getString(R.string.answer_no);
            DialogHandle dialog = alertManager.createMessageDialogWithTwoButtons(activity.getContext(), message, null, positive, negative, resetListener, true);
            addDialog(dialog);
        }
    }

    /**
     * Asks for confirmation only when external storage is mounted. Otherwise checkStorage shows
     * the storage error toast.
     */
    @Override
    public void onDeleteClicked() {
        if (checkStorage()) {
            String message = dataProvider.getString(R.string.image_delete_question);
            String positive = dataProvider.getString(R.string.answer_yes);
            String negative = dataProvider.getString(R.string.answer_no);
            DialogHandle dialog = alertManager.createMessageDialogWithTwoButtons(activity.getContext(), message, null, positive, negative, deleteListener, true);
            addDialog(dialog);
        }
    }

    /**
     * With both formats available, a chooser opens (position 0 video, 1 GIF, preselected 0), and
     * its listener calls setExportMode. With only one available, that mode is entered directly.
     * Each path starts a save of the current jelly. The video path also requires isGifAllowed. If
     * neither holds, nothing happens.
     */
    @Override
    public void onExportClicked() {
        if (videoExportController.supportsSharing() && isGifAllowed() && gifExportController.supportsSharing()) {
            String title = dataProvider.getString(R.string.export_format_dialog_title);
            String[] items = new String[] {
                    dataProvider.getString(R.string.export_format_dialog_video),
                    dataProvider.getString(R.string.export_format_dialog_gif)
            };
            String accept = dataProvider.getString(R.string.dialog_next);
            DialogHandle dialog = alertManager.createSingleChoiceDialog(activity.getContext(), null, title, items, 0, accept, exportFormatListener, null, true, null);
            addDialog(dialog);
            new SaveDescriptionTask().executeParallel(new Void[0]);
        } else if (gifExportController.supportsSharing()) {
            new SaveDescriptionTask().executeParallel(new Void[0]);
            setExportMode(false);
        } else if (videoExportController.supportsSharing() && isGifAllowed()) {
            new SaveDescriptionTask().executeParallel(new Void[0]);
            setExportMode(true);
        }
    }

    @Override
    public void onHelpClicked() {
        showHelpDialog(false);
    }

    /**
     * Only in state 2. The first press turns the face tip off and persists that in the background.
     * Face marking runs on the GL thread because it changes the model.
     */
    @Override
    public void onShareClicked() {
        if (this.state == 2) {
            this.activity.dismissFaceDetectionTip();
            if (isTouchEnabled()) {
                setTouchEnabled(false);
                new MarkFaceTipShownTask(sharedPreferences).executeParallel(new Void[0]);
            }
            this.activity.getGlView().queueEvent(markFacesTask);
        }
    }

    /**
     * For video, the export starts at once with the stored quality index. For GIF, a three-item
     * quality list opens with item 1 preselected, and gifQualityListener starts the export.
     */
    @Override
    public void onQualityClicked() {
        if (exportAsVideo) {
            startGifExport();
        } else {
            String title = dataProvider.getString(R.string.export_gif_quality_caption);
            String[] items = new String[] {
                    dataProvider.getString(R.string.export_gif_quality_low),
                    dataProvider.getString(R.string.export_gif_quality_normal),
                    dataProvider.getString(R.string.export_gif_quality_high)
            };
            String accept = dataProvider.getString(R.string.dialog_next);
            DialogHandle dialog = alertManager.createSingleChoiceDialog(activity.getContext(), null, title, items, 1, accept, gifQualityListener, null, true, null);
            addDialog(dialog);
        }
    }

    /**
     * Ignored while a permission request is outstanding. Without the storage permission it
     * requests it with code 1, and onRequestPermissionsResult finishes the save.
     */
    @Override
    public void onSaveClicked() {
        if (this.permissionRequestCode == 0) {
            boolean permissionGranted = ContextCompat.checkSelfPermission(activity.getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (permissionGranted) {
                currentController().saveToGallery();
                return;
            } else {
                permissionRequestCode = 1;
                activity.requestRuntimePermissions(new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
            }
        }
    }

    /**
     * Sets the direct-draw budget to the pattern's duration, so wantsFrame draws that many frames
     * before it consults the controller.
     */
    private void refreshFrameCount() {
        synchronized (scene) {
            pendingFrames = jellyAccelerationProvider.getDuration();
        }
    }

    /**
     * The step count that handleExportState gives the pattern before reading its length and frame
     * count.
     */
    private int getMaxSteps() {
        int count;
        synchronized (scene) {
            count = 50;
        }

        return count;
    }

    /**
     * Defaults to index 2 for both touch settings. showLoadInterstitial defaults to true for a
     * fresh screen, and a restored bundle carries the value that maybeShowInterstitial set to
     * false.
     */
    private void restoreState() {
        Bundle bundle;
        JellyUi jellyUi = scene.getUi().getJellyUi();
        bundle = savedState;
        if (bundle != null) {
            jellyUi.setTouchRadius(bundle.getInt("touch_radius_state", 2), 2);
            jellyUi.setTouchFlex(bundle.getInt("touch_flex_state", 2), 2);
            showLoadInterstitial = bundle.getBoolean("show_load_inter_ad", true);
        } else {
            jellyUi.setTouchRadius(2, 2);
            jellyUi.setTouchFlex(2, 2);
            showLoadInterstitial = true;
        }
    }


    private void setPaused(boolean paused) {
        synchronized (stateLock) {
            this.paused = paused;
        }
    }

    /**
     * Projects the screen origin and a point one radius to its right onto the jelly, and uses
     * their x distance as level 3. Level 2 is 60% of it and level 1 is 45%. For example, a
     * distance of 0.5 gives 0.5, 0.3 and 0.225. It needs an initialized surface and runs after
     * load and after refits.
     */
    private void updateTouchThresholds() {
        synchronized (scene) {
            Size deviceSize = deviceInfo.getSize();
            JellySurface surface = scene.getModel();

            // Maps a third of the smaller screen side into jelly space to scale the touch radius levels.
            float radius = FloatMath.calculateInscribedScale(
                    Math.min(deviceSize.width, deviceSize.height) / baseScale * 0.33333334F, 12.0F, 360.0F) * baseScale;

            surface.computeTouchPoint(0.0F, 0.0F, touchPoint);

            float x = touchPoint[0];
            surface.computeTouchPoint(radius, 0.0F, touchPoint);
            float threshold = Math.abs(touchPoint[0] - x);
            float medium = threshold * .6F;

            radiusScaleMap.put(3, threshold);
            radiusScaleMap.put(2, medium);
            radiusScaleMap.put(1, medium * .75F);
        }
    }

    /**
     * exportAsVideo picks the encoder. Every export, frame and save call goes through this choice.
     */
    private PhotoDialogContract currentController() {
        return exportAsVideo ? videoExportController : gifExportController;
    }

    private void logElapsedTime() {
        synchronized (scene) {
            if (timer.isRunning()) {
                timer.stop();
            }
        }
    }

    /**
     * Skipped once destroyed. The task is kept so onStop can cancel it.
     */
    private void startLoadTask() {
        if (isDestroyed()) {
            return;
        }
        loadTask = new LoadImageTask();
        loadTask.executeParallel(new Void[0]);

    }

    private void setDestroyed(boolean destroyed) {
        synchronized (stateLock) {
            this.destroyed = destroyed;
        }
    }

    /**
     * Stores the negation of the argument, so isGifAllowed later returns exactly the value passed
     * here.
     */
    private void setResumePending(boolean pending) {
        synchronized (stateLock) {
            storageDenied = !pending;
        }
    }

    private boolean isPaused() {
        boolean paused;
        synchronized (stateLock) {
            paused = this.paused;
        }
        return paused;
    }

    /**
     * Registering the dismiss listener keeps dialogs in step with what is on screen.
     */
    private void addDialog(DialogHandle handle) {
        dialogs.add(handle);
        handle.addDismissListener(this);
    }

    /**
     * Sets focusCleared as well, so onBackPressed stops offering the rating dialog and promos for
     * the rest of this instance.
     */
    private void clearPendingFocus() {
        synchronized (stateLock) {
            pendingFocus = null;
            focusCleared = true;
        }
    }

    private void setPendingFocus(PromoSpec focus) {
        synchronized (stateLock) {
            this.pendingFocus = focus;
        }
    }

    private PromoSpec getPendingFocus() {
        PromoSpec focus;
        synchronized (stateLock) {
            focus = pendingFocus;
        }
        return focus;
    }

    private boolean isFocusCleared() {
        synchronized (stateLock) {
            return focusCleared;
        }
    }

    private boolean isIdle() {
        return state == 2;
    }

    private boolean isDestroyed() {
        synchronized (stateLock) {
            return destroyed;
        }
    }

    private boolean isInteractive() {
        return !imageDeleted && state == 2;
    }

    private boolean isGifAllowed() {
        boolean allowed;
        synchronized (stateLock) {
            allowed = !storageDenied;
        }
        return allowed;
    }

    /**
     * On the first view ever (stored 0), help is flagged and 1 is persisted right away, before the
     * dialog appears. Called from the load task.
     */
    private void markHelpShown() {
        int helpStatus = sharedPreferences.getInt("photo_view_help_shown", 0);
        if (helpStatus == 0) {
            synchronized (stateLock) {
                helpPending = true;
            }
            sharedPreferences.putInt("photo_view_help_shown", 1);
        }
    }

    /**
     * Returns true when the help dialog was opened, so onPhotoLoaded leaves the auto-hide to the
     * help dialog's listeners.
     */
    private boolean showHelpIfNeeded() {
        synchronized (stateLock) {
            if (!helpPending) {
                return false;
            }
        }
        showHelpDialog(true);
        return true;
    }

    /**
     * With scheduleHide, the OK and cancel listeners call scheduleAutoHide when the dialog closes.
     * Opened from the menu, the plain dialog schedules nothing.
     */
    private void showHelpDialog(boolean scheduleHide) {
        addDialog(scheduleHide
                ? alertManager.createLayoutDialog(activity.getContext(), R.layout.view_photo_view_help,
                        dataProvider.getString(R.string.photo_view_help_title),
                        dataProvider.getString(R.string.generic_dialog_confirm_label), helpOkListener, helpCancelListener)
                : alertManager.createLayoutDialog(activity.getContext(), R.layout.view_photo_view_help,
                        dataProvider.getString(R.string.photo_view_help_title),
                        dataProvider.getString(R.string.generic_dialog_confirm_label)));
    }

    /**
     * Posts hideUiTask after 2000 ms, which leads to finishAutoHide and the face tip. Skipped once
     * destroyed or when the tip is off.
     */
    private void scheduleAutoHide() {
        if (!isDestroyed() && isTouchEnabled()) {
            activity.postDelayed(this.hideUiTask, 2000);
        }
    }

    private boolean isTouchEnabled() {
        synchronized (stateLock) {
            return touchEnabled;
        }
    }

    /**
     * The tip is shown only when it is still enabled and the screen is interactive. If paused, it
     * is deferred, and onResume reschedules it.
     */
    private void finishAutoHide() {
        if (!isDestroyed() && isTouchEnabled() && state == 2) {
            if (isPaused()) {
                pendingResumeCheck = true;
            } else {
                activity.showFaceDetectionTip();
            }
        }
    }

    /**
     * Used for both formats; currentController picks video or GIF from exportAsVideo. Frames reach
     * onFrameRendered only after this receiver is attached, and onShow detaches it.
     */
    private void startGifExport() {
        transitionTo(5);
        activity.getGlView().setRenderedFrameReceiver(this);
    }

    /**
     * A false result also shows the storage error toast, so callers only need to stop.
     */
    private boolean checkStorage() {
        if (!deviceInfo.isExternalStorageMounted()) {
            toastManager.onSelectionChanged(R.string.operation_storage_error_message, true);
            return false;
        }

        return true;
    }

    /**
     * The banner placement is requested only in portrait, and in that case the interstitial is
     * shown as well if the screen is paused.
     */
    private void showBanner() {
        if (activity.isPortrait()) {
            adsManager.showPlacement(activity, "banner_view", false, false, R.color.window_background, R.dimen.photo_view_banner_padding);
            if (isPaused()) {
                adsManager.showInterstitialOn(activity);
            }
        }
    }

    /**
     * Queries the share placement during load, ahead of markShareInterstitial in onShow.
     */
    private void preloadInterstitial() {
        adsManager.canShowPlacement("interstitial_view_share");
    }

    /**
     * Attempted only when face detection is enabled and this screen has not yet tried. With an
     * even counter, a pending share interstitial is consumed instead, or a shown load ad bumps the
     * counter. With an odd counter and exportMode false, this load is skipped and the counter
     * bumped. With exportMode true, the ad is tried and the counter bumped only if nothing showed.
     * For example, with counter 0 an ad shows and the counter becomes 1, so the next plain load is
     * skipped and the counter becomes 2.
     */
    private void maybeShowInterstitial() {
        if (!faceDetectionDisabled && showLoadInterstitial) {
            if (PhotoViewPresenter2.interstitialCounter % 2 == 0) {
                if (PhotoViewPresenter2.interstitialPending) {
                    PhotoViewPresenter2.interstitialPending = false;
                } else if (adsManager.tryShowPlacement("interstitial_view_load", adFilter)) {
                    PhotoViewPresenter2.interstitialCounter ++;
                }
            } else if (!exportMode) {
                PhotoViewPresenter2.interstitialCounter ++;
                PhotoViewPresenter2.interstitialPending = false;
            } else {
                PhotoViewPresenter2.interstitialPending = false;
                if (!adsManager.tryShowPlacement("interstitial_view_load", adFilter)) {
                    PhotoViewPresenter2.interstitialCounter ++;
                }
            }
        }
        showLoadInterstitial = false;
    }

    /**
     * The flag makes the next load skip its own interstitial.
     */
    private void markShareInterstitial() {
        if (adsManager.tryShowPlacement("interstitial_view_share", null)) {
            PhotoViewPresenter2.interstitialPending = true;
        }
    }

    /**
     * Only from state 2. The format must be set before transitionTo(4) so later export calls reach
     * the matching controller.
     */
    private void setExportMode(boolean video) {
        if (state == 2) {
            exportAsVideo = video;
            transitionTo(4);
        }
    }

    /**
     * Entered from share (4). The scene is paused and the pattern is configured with 50 steps
     * before the frame budget and the export length are read from it. The screen is kept on until
     * onHide or the return to state 2.
     */
    private boolean handleExportState(PhotoViewUi ui, int state) {
        if (state != 4) {
            return false;
        } else {
            this.scene.start();
            ui.setGestureHandler(ui.getGifExportUi());
            this.scene.getModel().markDirty();
            this.jellyAccelerationProvider.setLarge(this.exportAsVideo);
            this.jellyAccelerationProvider.setDuration(this.getMaxSteps());
            this.activity.setKeepScreenOn(true);
            this.refreshFrameCount();
            this.scene.setInteractive(true);
            PhotoDialogContract controller = this.currentController();
            // exportQualityIndex is whatever the GIF dialog last stored, and 0 if it never ran.
            controller.startExport(this.jellyAccelerationProvider.getTotalLength(), this.jellyAccelerationProvider.getFrameCount(), this.exportQualityIndex);
            return true;
        }
    }

    /**
     * A null result means the load failed or was abandoned, which leads to the error state.
     * Otherwise the data, the photo surface and the saved jelly state are installed under the
     * scene lock before entering state 2, so touch and menu code never see state 2 without
     * photoData.
     */
    private void onPhotoLoaded(PhotoDetectionData data) {
        if (data != null) {
            synchronized (scene) {
                photoData = data;
                scene.getModel().includePhotoSurface();
                scene.getUi().getJellyUi().setJellyState(photoData.imageDefinition.getPhotoDescription().scaleDegree, false);
                transitionTo(2);
            }
            if (!showHelpIfNeeded()) {
                scheduleAutoHide();
            }
        } else {
            transitionTo(3);
        }
    }

    /**
     * Ad-free users get no promo. Otherwise the promo accepted by faceDialogFilter, possibly null,
     * becomes the one offered on back press.
     */
    private void showPromo() {
        if (!productsManager.isAdFree()) {
            setPendingFocus(promoManager.selectUpdatedPromo(faceDialogFilter));
        }
    }

    private void setTouchEnabled(boolean enabled) {
        synchronized (stateLock) {
            touchEnabled = enabled;
        }
    }

    /**
     * The texture takes whichever controller frame size is wider, or 128 by 128 when neither
     * controller can share. For example, GIF 480x480 and video 720x720 give 720x720.
     */
    private void updateViewportSize(ProjectionSettings settings) {
        Size view = gifExportController.getFrameSize(settings.referenceWidth, settings.referenceHeight);
        Size jellyTexture = videoExportController.getFrameSize(settings.referenceWidth, settings.referenceHeight);
        Size viewport;
        if (gifExportController.supportsSharing() || videoExportController.supportsSharing()) {
            viewport = jellyTexture.width > view.width ? jellyTexture : view;
        } else {
            viewport = new Size(128, 128);
        }

        scene.getModel().getMaterial().setTextureSize(viewport.width, viewport.height);
    }

    /**
     * Button 3 steps the touch radius level, which accept then reads through radiusTouchState.
     */
    private void onSceneRenderStart(ButtonState button) {
        synchronized (this.scene) {
            this.scene.getUi().getJellyUi().toggleTouchRadius();
        }

        if (!this.firstRenderA) {
            this.firstRenderA = true;
        }

    }

    /**
     * Button 4 steps the touch flex level in the same way.
     */
    private void onSceneFrame(ButtonState button) {
        synchronized (this.scene) {
            this.scene.getUi().getJellyUi().toggleTouchFlex();
        }

        if (!this.firstRenderB) {
            this.firstRenderB = true;
        }

    }

    /**
     * Button 12 cycles the jelly state that SaveDescriptionTask stores as scaleDegree.
     */
    private void onSceneEvent(ButtonState button) {
        synchronized (this.scene) {
            this.scene.getUi().getJellyUi().cycleJellyState();
        }

        if (!this.firstRenderC) {
            this.firstRenderC = true;
        }

    }

    /**
     * Ignored while paused. A shown promo replaces the pending one, so back does not open a
     * second.
     */
    private void onPromoCheck(ButtonState button) {
        if (isPaused()) {
            return;
        }
        DialogHandle dialog = promoManager.showPromo(activity.getContext(), touchDialogFilter);
        if (dialog != null) {
            addDialog(dialog);
            setPendingFocus(null);
        }
    }

    /**
     * Only in state 4, and only when the pressed button is visible in the share UI, the pattern is
     * reselected from the share UI's item count.
     */
    private void onFaceUpdate(ButtonState button) {
        if (state == 4) {
            synchronized (scene) {
                ShareUi shareUi = scene.getUi().getShareUi();
                if (shareUi.isItemVisible(button.getLayoutId())) {
                    jellyAccelerationProvider.selectPattern(shareUi.getItemCount());
                }
            }
        }
    }

    /**
     * Runs on the load task. The face tip stays enabled only when faces were found, detection is
     * allowed, and the tip has never been marked as shown.
     */
    private void onFaceDetectionResult(DetectionResult result) {
        setTouchEnabled(result.faces.length > 0 && !faceDetectionDisabled && sharedPreferences.getInt("photo_view_face_detection_tip_shown", 0) == 0);
    }

    /**
     * The move from 0 into 1 installs the loading UI.
     */
    private boolean handleInitState(PhotoViewUi ui, int state) {
        if (state == 0) {
            ui.setGestureHandler(ui.getLoadingUi());
            return true;
        }

        return false;
    }

    /**
     * Entering state 2: from 1 after a load, which also starts the timer when running without an
     * FPS view; from 4 when leaving the share UI; or from 5 after an export, which clears the
     * keep-screen-on flag, empties the pattern and makes the scene non-interactive. Each restores
     * the jelly UI and the sensor as touch sink.
     */
    private boolean handleLoadedState(PhotoViewUi ui, int state) {
        if (state == 1) {
            ui.setGestureHandler(ui.getJellyUi());
            if (!isPaused() && !activity.hasFpsView()) {
                timer.start();
            }
            return true;
        }

        if (state == 4) {
            ui.setGestureHandler(ui.getJellyUi());
            this.activeTouchSink = sensorWrapper;
            this.activity.setHomeAsUp(false);
            return true;
        }

        if (state == 5) {
            this.activity.setKeepScreenOn(false);
            ui.setGestureHandler(ui.getJellyUi());
            this.jellyAccelerationProvider.setLarge(false);
            this.jellyAccelerationProvider.setDuration(0);
            this.activeTouchSink = sensorWrapper;
            this.activity.setHomeAsUp(false);
            if (!this.isPaused()) {
                this.scene.stop();
            }

            this.scene.setInteractive(false);
            return true;
        }

        return false;
    }

    /**
     * Only from loading. Ads are torn down, the error UI takes gestures, and a load error toast is
     * shown.
     */
    private boolean handleLoadError(PhotoViewUi ui, int state) {
        if (state == 1) {
            adsManager.onDestroyActivity(activity);
            ui.setGestureHandler(ui.getErrorUi());
            toastManager.onSelectionChanged(R.string.photo_view_load_error_message, true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Moving from 2 into 4 installs the share UI, stops the timer, drops touch points and marks
     * the model dirty. It also selects a pattern and makes it the touch sink, so accept now reads
     * the animation instead of the sensor.
     */
    private boolean handleSaveState(PhotoViewUi ui, int state) {
        if (state == 2) {
            ui.setGestureHandler(ui.getShareUi());
            if (!activity.hasFpsView()) {
                logElapsedTime();
            }

            JellySurface surface = scene.getModel();
            surface.getJellyParams().clear();
            surface.markDirty();

            jellyAccelerationProvider.selectPattern(ui.getShareUi().getItemCount());
            activeTouchSink = jellyAccelerationProvider;
            activity.setHomeAsUp(true);
            activity.dismissFaceDetectionTip();
            return true;
        }

        return false;
    }

    /**
     * The screen point is converted into the surface's normal coordinates in touchPoint[0..1]. The
     * tracker keeps both forms under the pointer id.
     */
    private void startTouch(JellySurface surface, JellyPointTracker tracker, MotionEvent event, int index, int id) {
        float screenX = event.getX(index);
        float screenY = event.getY(index);
        surface.computeTouchNormal(screenX, screenY, touchPoint);

        tracker.add(id, touchPoint[0], touchPoint[1], screenX, screenY);
    }

    /**
     * Same conversion as startTouch, but it updates the tracked pointer rather than adding it.
     */
    private void moveTouch(JellySurface surface, JellyPointTracker tracker, MotionEvent event, int index, int id) {
        float screenX = event.getX(index);
        float screenY = event.getY(index);
        surface.computeTouchNormal(screenX, screenY, touchPoint);
        tracker.update(id, touchPoint[0], touchPoint[1], screenX, screenY);
    }

    /**
     * The handler is chosen by the target and each one checks the current state. For example,
     * transitionTo(4) works only from 2, and any other pair throws IllegalStateException. It does
     * nothing once destroyed, and runs under the scene lock so the gesture handler and state
     * change together.
     */
    private void transitionTo(int state) {
        if (isDestroyed()) {
            return;
        }
        synchronized (scene) {
            PhotoViewUi ui = scene.getUi();

            boolean success;
            switch (state) {
                case 1:
                    success = handleInitState(ui, this.state);
                    break;
                case 2:
                    success = handleLoadedState(ui, this.state);
                    break;
                case 3:
                    success = handleLoadError(ui, this.state);
                    break;
                case 4:
                    success = handleSaveState(ui, this.state);
                    break;
                case 5:
                    success = handleExportState(ui, this.state);
                    break;
                default:
                    success = false;
                    break;
            }

            if (success) {
                setState(state);
            } else {
                throw new IllegalStateException("State transition from '" + this.state + "' to '" + state + "' is not valid.");
            }
        }
    }

    /**
     * The options menu is refreshed because isMenuItemEnabled depends on the state.
     */
    private void setState(int state) {
        this.state = state;
        this.activity.refreshOptionsMenu();
    }

    /**
     * Runs on the UI thread from postLoadTask before the photo load begins.
     */
    private void onLoadComplete() {
        preloadInterstitial();
        maybeShowInterstitial();
        showBanner();
    }

    /**
     * Rejects null or empty text when it is created.
     */
    private class ErrorToastRunnable implements Runnable {
        private final String errorText;

        private ErrorToastRunnable(String errorText) {
            if (errorText != null && !errorText.equals("")) {
                this.errorText = errorText;
            } else {
                throw new IllegalArgumentException("errorText cannot be null or empty");
            }
        }

        @Override
        public void run() {
        }
    }

    /**
     * Loads the photo, builds its vertex grid when needed, fits it to the jelly surface, and runs
     * face detection in the background. Cancellation is checked between the stages, and the photo
     * is released on every early return after it was obtained. The grid fields are guarded by this
     * task's own lock.
     */
    private class LoadImageTask extends ParallelAsyncTask {
        private final Object lock = new Object();
        private int gridCols = 0, gridRows = 0;

        /**
         * Width over height of the inclusive pixel rectangle, swapped when the bitmap is rotated
         * by 90 or 270. For example, columns 0 to 399 and rows 0 to 299 give 400/300 ≈ 1.33
         * unrotated and 0.75 at 90 degrees.
         */
        private float computeAspect(RotatedBitmap image, PhotoDescription description) {
            int rotation = image.getRotation();
            float aspect;
            if (rotation != 0 && rotation != 180) {
                aspect = (description.bottomPixelIndex - description.topPixelIndex + 1) /
                        (float)(description.rightPixelIndex - description.leftPixelIndex + 1);
            } else {
                aspect = (description.rightPixelIndex - description.leftPixelIndex + 1) /
                        (float)(description.bottomPixelIndex - description.topPixelIndex + 1);
            }

            return aspect;
        }

        /**
         * The vertex count along the longer side: 85 on large-memory tablets, 71 on other
         * large-memory devices, and 51 otherwise.
         */
        private int getMaxDimension() {
            int maxDimension;
            if (deviceInfo.isLargeMemoryClass()) {
                if (deviceInfo.isTablet()) {
                    maxDimension = 85;
                } else {
                    maxDimension = 71;
                }
            } else {
                maxDimension = 51;
            }

            return maxDimension;
        }

        /**
         * Truncates, bumps an even count to the next odd one, and turns anything below 2 into 3.
         * For example, 42.9 gives 43, and both 0.4 and 1.2 end at 3.
         */
        private int makeOdd(float dimension) {
            int count = (int)dimension;
            if (count % 2 != 1) {
                count += 1;
            }

            return count < 2 ? 3 : count;
        }

        /**
         * The longer side gets the full vertex count and the other is scaled by the aspect and
         * made odd. For example, aspect 1.33 with 71 gives 71/1.33 ≈ 53.3, which becomes 53, for a
         * 71 by 53 grid indexed [column][row].
         */
        private PhotoVertex[][] buildVertexGrid(LoadedPhoto photo) {
            PhotoDescription description = photo.getPhotoDescription();
            float aspect = computeAspect(photo.getImageData(), description);

            int maxDimension = getMaxDimension();
            int widthCount = maxDimension, heightCount = maxDimension;
            if (aspect >= 1.0F) {
                heightCount = makeOdd(maxDimension / aspect);
            } else {
                widthCount = makeOdd(maxDimension * aspect);
            }


            PhotoVertex[][] vertices;

            vertices = (PhotoVertex[][])Array.newInstance(PhotoVertex.class, new int[] { widthCount, heightCount });
            for (int i = 0; i < widthCount; i++) {
                vertices[i] = new PhotoVertex[heightCount];
                for (int j = 0; j < heightCount; j++) {
                    vertices[i][j] = new PhotoVertex();
                }
            }

            return vertices;
        }

        private int getGridRows() {
            synchronized (lock) {
                return gridRows;
            }
        }

        private void setGridRows(int value) {
            synchronized (lock) {
                gridRows = value;
            }
        }

        private int getGridCols() {
            synchronized (lock) {
                return gridCols;
            }
        }

        private void setGridCols(int value) {
            synchronized (lock) {
                gridCols = value;
            }
        }

        /**
         * The gallery's error code is stored in gridCols and the surface's initialize result in
         * gridRows. The result is null when cancelled, when the photo is missing, or when
         * OrientationUtils rejects the initialize code. A successful load also runs the rating,
         * help, face tip, promo and storage-flag setup before the data is returned.
         */
        protected PhotoDetectionData loadInBackground(Void... params) {
            LoadedPhoto loadedPhoto;
            if (!isCancelled()) {
                PhotoLoadResult result = photoGalleryManager.getPhoto(imageId);
                setGridCols(result.errorCode);
                loadedPhoto = result.loadedPhoto;
                if (loadedPhoto != null && !isCancelled()) {
                    PhotoVertex[][] vertices;
                    vertices = null;
                    // A grid is built only for a description without saved vertices, so a
                    // previously saved deformation is reused as stored.
                    if (!loadedPhoto.getPhotoDescription().hasPhotoVertices) {
                        vertices = buildVertexGrid(loadedPhoto);
                    }

                    if (isCancelled()) {
                        loadedPhoto.release();
                        return null;
                    } else {
                        int[] imageBounds;
                        // Attaching the vertices and initializing the surface happen under the
                        // scene lock because the GL and touch paths read the same model. The
                        // thresholds need the initialized surface.
                        synchronized (scene) {
                            if (vertices != null) {
                                loadedPhoto.getPhotoDescription().photoVertices = vertices;
                            }

                            JellySurface surface = scene.getModel();
                            int initResult = surface.initialize(loadedPhoto, jellyIdProvider.nextId(), scene);
                            setGridRows(initResult);

                            if (!OrientationUtils.isOrientationValid(initResult)) {
                                loadedPhoto.release();
                                return null;
                            }

                            updateTouchThresholds();

                            imageBounds = surface.getBounds();
                        }

                        RotatedBitmap photo = loadedPhoto.getImageData();
                        // Detection runs after the scene lock is released, using the bounds
                        // captured inside it, so rendering and touch are not held up while it
                        // works.
                        DetectionResult faceDetectionResult = faceDetector.detect(photo.getBitmap(), photo.getRotation(), photo.isMirrored(), imageBounds);

                        ratingRequestManager.loadRequestState();
                        markHelpShown();
                        onFaceDetectionResult(faceDetectionResult);
                        showPromo();
                        setResumePending(videoExportController.supportsSaving());
                        return new PhotoDetectionData(loadedPhoto, faceDetectionResult);
                    }
                } else {
                    if (loadedPhoto != null) {
                        loadedPhoto.release();
                    }

                    return null;
                }
            } else {
                return null;
            }
        }

        /**
         * If the task was cancelled, a loaded photo is released under the scene lock instead of
         * being handed to the presenter.
         */
        protected void onPhotoLoaded(PhotoDetectionData data) {
            if (!isCancelled()) {
                if (data != null) {
                    data.faceDetectionResult.toString();
                }
                PhotoViewPresenter2.this.onPhotoLoaded(data);
            } else if (data != null) {
                synchronized (scene) {
                    data.imageDefinition.release();
                }
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            onPhotoLoaded((PhotoDetectionData)o);
        }


        @Override
        protected Object doInBackground(Object[] params) {
            return loadInBackground((Void[])params);
        }

    }

    /**
     * Writes the current jelly back to the gallery. It stores the jelly state and vertex positions
     * in the description, serializes it, and exports it under imageId. The result is 0 on success,
     * 1 if the vertices could not be filled, 2 if serialization gave nothing, and 3 if the export
     * failed.
     */
    private class SaveDescriptionTask extends ParallelAsyncTask {
        private final int exportStep;
        private final int saveStep;
        private final int checkStep;
        private final int doneStep;

        private SaveDescriptionTask() {
            exportStep = 0;
            saveStep = 1;
            checkStep = 2;
            doneStep = 3;
        }

        private void attachImageInfo(PhotoDescription description) {
            synchronized (scene) {
                description.scaleDegree = scene.getUi().getJellyUi().getJellyState();
            }
        }

        /**
         * loadLock keeps saves started by onPause and onExportClicked from overlapping. The scene
         * lock covers only reading the model, and the gallery export runs outside it. photoData
         * must already be set.
         */
        protected Integer computeSaveResult(Void... params) {
            synchronized (loadLock) {
                PhotoViewScene localScene = scene;
                String serialized;

                synchronized (localScene) {
                    PhotoDescription description = photoData.imageDefinition.getPhotoDescription();
                    attachImageInfo(description);
                    PhotoVertex[][] photoVertices = description.photoVertices;
                    JellySurface surface = scene.getModel();

                    if (!surface.fillPhotoVertices(photoVertices)) {
                        return 1;
                    }
                    serialized = photoDescriptionSerializer.serialize(description);
                    if (serialized == null || serialized.equals("")) {
                        return 2;
                    }
                }

                if (!photoGalleryManager.exportPhoto(imageId, serialized)) {
                    return 3;
                }
                return 0;
            }
        }

        protected void showSaveResult(Integer result) {
            switch(result) {
                case 1: {
                    break;
                }
                case 2: {
                    break;
                }
                case 3: {
                    break;
                }
                default:
                    return;
            }

        }


        @Override
        protected Object doInBackground(Object[] params) {
            return computeSaveResult((Void[])params);
        }

        @Override
        protected void onPostExecute(Object o) {
            this.showSaveResult((Integer)o);
        }
    }


    /**
     * Persists the face tip flag off the calling thread. onFaceDetectionResult reads the flag on
     * later loads and keeps the tip off.
     */
    private static class MarkFaceTipShownTask extends ParallelAsyncTask {
        private final PreferenceStore faceTipFlag;

        protected Void markFaceTipShown(Void... params) {
            this.faceTipFlag.putInt("photo_view_face_detection_tip_shown", 1);
            return null;
        }

        private MarkFaceTipShownTask(PreferenceStore faceTipFlag) {
            this.faceTipFlag = faceTipFlag;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return markFaceTipShown((Void[])params);
        }
    }

    /**
     * Builds the runnables, listeners and scale maps, validates the collaborators, and rejects a
     * non-positive imageId. Both export controllers get the activity and this presenter as their
     * listener. The presenter starts paused in state 0 with the face tip enabled.
     */
    public PhotoViewPresenter2(PhotoViewContract activity, Logger p_logger,
                        AdsController adsPresenter, PhotoViewSceneFactory sceneBuilder,
                        DeviceInfo deviceInfo, MotionFilterFactory sensorWrapperFactory,
                        EventCounterFactory timerFactory, SelectionChangeListener selectionChangeListener,
                        PhotoManager photoGalleryManager,
                        PhotoDescriptionSerializer photoDescriptionSerializer, DialogFactory alertManager,
                        ResourceProvider dataProvider,
                        PreferenceStore applicationSharedPreferencesProvider, SelectablePattern jellyPatternAccelerationProvider,
                        GifExportContract gifExportController, VideoEncoder videoExportController,
                        ExifHelper exifProcessor, JellyIdSupplier jellyIdProvider,
                        RatingRequester ratingRequestManager, FaceLocator faceDetector,
                        PromoProvider promoManager, ProductsManager productsManager,
                        Tracker analyticsTracker,
                        Bundle savedState, int imageId,
                        boolean faceDetectionDisabled, boolean exportMode) {
        super(activity, p_logger, adsPresenter, analyticsTracker, deviceInfo, selectionChangeListener);
        stateLock = new Object();
        loadLock = new Object();
        dialogs = new ArrayList<>();
        touchPoint = new float[4];
        // Ads run only when not destroyed, and startLoadTask checks that again before starting.
        postLoadTask = new Runnable() {
            public void run() {
                if (!PhotoViewPresenter2.this.isDestroyed()) {
                    PhotoViewPresenter2.this.onLoadComplete();
                }

                PhotoViewPresenter2.this.startLoadTask();
            }
        };
        // Queued on the GL thread by resetListener. It zeroes the jelly state and resets the model
        // under the scene lock, and a failed reset posts ErrorToastRunnable to the UI thread.
        resetJellyTask = new Runnable() {
            public void run() {
                synchronized(scene) {
                    PhotoViewPresenter2.this.scene.getUi().getJellyUi().setJellyState(0, true);
                    if (!PhotoViewPresenter2.this.scene.getModel().resetJelly()) {
                        activity.runOnUiThread(PhotoViewPresenter2.this.new ErrorToastRunnable("Jelly reset error"));
                    }

                }
            }
        };
        // Queued on the GL thread by onShareClicked. It marks the detected faces on the model, and
        // only on success gives the sensor filter an impulse.
        markFacesTask = new Runnable() {
            public void run() {
                synchronized(scene) {
                    DetectionResult detectionResult = photoData.faceDetectionResult;
                    Face[] faces = detectionResult.faces;
                    JellySurface surface = scene.getModel();
                    if (!surface.markFaces(faces)) {
                        activity.runOnUiThread(PhotoViewPresenter2.this.new ErrorToastRunnable("Faces marking error"));
                    } else {
                        sensorWrapper.setImpulse(0.0F, -0.015F, 0.0F, 0.75F, 20);
                    }

                }
            }
        };
        // A one-second FPS loop: each tick stops the timer, shows its rate, restarts it and
        // reposts itself. Once paused it shows 0 and stops reposting, and onResume restarts it.
        animateTask = new Runnable() {
            public void run() {
                boolean paused = PhotoViewPresenter2.this.isPaused();
                synchronized(scene) {
                    if (paused) {
                        if (PhotoViewPresenter2.this.timer.isRunning()) {
                            PhotoViewPresenter2.this.timer.stop();
                            activity.showFps(0.0D);
                        }
                    } else {
                        if (timer.isRunning()) {
                            timer.stop();
                            double rate = timer.getRate();
                            activity.showFps(rate);
                        }

                        timer.start();
                        activity.postDelayed(this, 1000);
                    }

                }
            }
        };
        hideUiTask = new Runnable() {
            public void run() {
                PhotoViewPresenter2.this.finishAutoHide();
            }
        };
        // An enabled interstitial entry passes only when the activity is not in portrait. A
        // disabled entry passes.
        adFilter = new AdEventListener() {
            public boolean onAdEvent(AdConfiguration.AdPlacements.InterstitialAdEntry item) {
                return item.isEnabled() ? !activity.isPortrait() : true;
            }
        };
        // A positive answer closes the activity and sets imageDeleted when isPhotoLoaded reports
        // true for imageId, so isInteractive then blocks the save in onPause. Otherwise an error
        // toast is shown.
        deleteListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (photoGalleryManager.isPhotoLoaded(imageId)) {
                        activity.finish();
                        activity.getContext();
                        imageDeleted = true;
                        return;
                    }

                    toastManager.onSelectionChanged(R.string.image_delete_error, false);
                }

            }
        };
        resetListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    activity.getGlView().queueEvent(resetJellyTask);
                }

            }
        };
        // Position 0 selects video and 1 selects GIF. A negative position means nothing was
        // selected, so nothing happens.
        exportFormatListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    int position = alertManager.getSelectedPosition(dialog);
                    if (position >= 0) {
                        setExportMode(position == 0);
                    }
                }

            }
        };
        // Stores position 0 to 2 as the quality index before starting the export, so startExport
        // receives it.
        gifQualityListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    int position = alertManager.getSelectedPosition(dialog);
                    if (position >= 0) {
                        exportQualityIndex = position;
                        PhotoViewPresenter2.this.startGifExport();
                    }
                }

            }
        };
        // Both the OK and cancel paths of the auto-hiding help dialog schedule the face tip.
        helpOkListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PhotoViewPresenter2.this.scheduleAutoHide();
            }
        };
        helpCancelListener = new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                PhotoViewPresenter2.this.scheduleAutoHide();
            }
        };
        // Starting radius scales, used until updateTouchThresholds replaces them with values
        // measured on the surface.
        radiusScaleMap = new SparseArray<Float>() {
            {
                this.put(1, 0.1F);
                this.put(2, 0.2F);
                this.put(3, 0.3F);
            }
        };
        // Flex scales stay fixed, with index 1 the smallest and 3 the largest.
        flexScaleMap = new SparseArray<Float>() {
            {
                this.put(1, 0.27F);
                this.put(2, 0.56F);
                this.put(3, 0.98F);
            }
        };
        // Accepts a promo when the config value is positive and no greater than the gallery's
        // photo count. For example, 3 passes with five photos, and 0 never passes.
        faceDialogFilter = new PromoFilter() {
            public boolean accepts(PromoSpec spec, AdConfiguration configuration) {
                int version = ((EffectConfig) configuration).getPhotoWindowPromo();
                return ((version > 0) && (version <= photoGalleryManager.getPhotoCount()));
            }
        };
        // Accepts only when the config allows inner promos, as used by onPromoCheck.
        touchDialogFilter = new PromoFilter() {
            public boolean accepts(PromoSpec spec, AdConfiguration configuration) {
                return ((EffectConfig)configuration).isShowInnerPromo();
            }
        };
        // Starting paused keeps wantsFrame off the controller until onResume, and state 0 is the
        // only state that transitionTo(1) accepts.
        paused = true;
        state = 0;
        touchEnabled = true;
        helpPending = false;
        focusCleared = false;
        permissionRequestCode = 0;
        Preconditions.checkNotNull(sceneBuilder, "sceneBuilder");
        Preconditions.checkNotNull(photoGalleryManager, "photoGalleryManager");
        Preconditions.checkNotNull(photoDescriptionSerializer, "photoDescriptionSerializer");
        Preconditions.checkNotNull(sensorWrapperFactory, "sensorWrapperFactory");
        Preconditions.checkNotNull(alertManager, "alertManager");
        Preconditions.checkNotNull(dataProvider, "dataProvider");
        Preconditions.checkNotNull(applicationSharedPreferencesProvider, "applicationSharedPreferencesProvider");
        Preconditions.checkNotNull(dataProvider, "jellyPatternAccelerationProvider");
        Preconditions.checkNotNull(gifExportController, "gifExportController");
        Preconditions.checkNotNull(videoExportController, "videoExportController");
        Preconditions.checkNotNull(exifProcessor, "exifProcessor");
        Preconditions.checkNotNull(jellyIdProvider, "jellyIdProvider");
        Preconditions.checkNotNull(ratingRequestManager, "ratingRequestManager");
        Preconditions.checkNotNull(faceDetector, "faceDetector");
        Preconditions.checkNotNull(promoManager, "promoManager");
        Preconditions.checkNotNull(productsManager, "productsManager");
        if (imageId <= 0) {
            throw new IllegalArgumentException("imageId cannot be <= 0.");
        }
        this.sharedPreferences = applicationSharedPreferencesProvider;
        this.sceneBuilder = sceneBuilder;
        this.photoGalleryManager = photoGalleryManager;
        this.photoDescriptionSerializer = photoDescriptionSerializer;
        this.dataProvider = dataProvider;
        this.alertManager = alertManager;
        this.sensorWrapper = sensorWrapperFactory.createFilter(0.97F, 0.0013F, 0.014F, 60.0F, 0.98F);
        this.jellyAccelerationProvider = jellyPatternAccelerationProvider;
        this.timer = timerFactory.createCounter();
        this.imageId = imageId;
        this.faceDetectionDisabled = faceDetectionDisabled;
        this.exportMode = exportMode;
        this.savedState = savedState;
        // The sensor filter supplies the touch values until the share UI swaps in the pattern.
        this.activeTouchSink = sensorWrapper;
        this.baseScale = deviceInfo.getDensity();
        this.gifExportController = gifExportController;
        this.gifExportController.setActivity(activity);
        this.gifExportController.setListener(this);
        this.videoExportController = videoExportController;
        this.videoExportController.setActivity(activity);
        this.videoExportController.setListener(this);
        this.exifProcessor = exifProcessor;
        this.jellyIdProvider = jellyIdProvider;
        this.ratingRequestManager = ratingRequestManager;
        this.faceDetector = faceDetector;
        this.promoManager = promoManager;
        this.productsManager = productsManager;
    }
}
