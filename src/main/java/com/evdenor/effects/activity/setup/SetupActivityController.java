package com.evdenor.effects.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.effects.editro.R;
import com.evdenor.corelibrary.ads.placement.AdPlacement;
import com.evdenor.corelibrary.ads.placement.SkipStateListener;
import com.evdenor.corelibrary.common.Cancellable;
import com.evdenor.corelibrary.common.ParallelAsyncTask;
import com.evdenor.corelibrary.common.Rectangle;
import com.evdenor.corelibrary.common.Size;
import com.evdenor.corelibrary.data.RotatedBitmap;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.logging.Logger;
import com.evdenor.corelibrary.scene.ProjectionSettings;
import com.evdenor.corelibrary.scene.element.ButtonState;
import com.evdenor.corelibrary.scene.element.GestureHandler;
import com.evdenor.corelibrary.ui.SelectionChangeListener;
import com.evdenor.corelibrary.utils.FloatMath;
import com.evdenor.corelibrary.utils.Preconditions;
import com.evdenor.effects.ads.AdsController;
import com.evdenor.effects.activity.AdsActivityScene;
import com.evdenor.effects.activity.photoview.PhotoViewActivityLandscape;
import com.evdenor.effects.activity.photoview.PhotoViewActivityPortrait;
import com.evdenor.effects.activity.setup.scene.SetupScene;
import com.evdenor.effects.activity.setup.scene.SetupSceneProvider;
import com.evdenor.effects.activity.setup.scene.SetupUiModel;
import com.evdenor.effects.analytics.Tracker;
import com.evdenor.jellify.photo.ExportFormat;
import com.evdenor.jellify.photo.PhotoDescription;
import com.evdenor.jellify.photo.PhotoDescriptionSerializer;
import com.evdenor.jellify.photo.PhotoManager;

/**
 * Controls the image setup activity.
 */
class SetupActivityController extends AdsActivityScene<SetupView, SetupScene> implements SkipStateListener, SetupPresenter {

	// Lock synchronizing destruction of the controller with image ready events.
	private final Object eventLock = new Object();

	// Builder used to build the current scene.
	private final SetupSceneProvider sceneBuilder;

	// Gallery manager used for image access.
	private final PhotoManager galleryManager;

	// Photo description serializer used to save and load photo descriptions.
	private final PhotoDescriptionSerializer descriptionSerializer;

	// Controller thread used for continuous scene updates.
	private ControllerThread controllerThread;

	// Lock and flag used to make sure that image loading cannot be requested after activity is destroyed.
	private final Object destroyLock = new Object();
	private boolean destroyed;

	// Scale used as target scale in case photo described by description is to be saved in portrait orientation.
	private final float portraitScale;

	// Scale used as target scale in case photo described by description is to be saved in landscape orientation.
	private final float landscapeScale;

	// Photo description loaded from previous activity instance.
	private final PhotoDescription photoDescription;

	// Image being processed, if available.
	private RotatedBitmap image;

	// Crop region selected by user.
	private final Rectangle cropRegion = new Rectangle();

	// The state in which activity was in last time.
	private final int initialState;

	// Whether the image is cropped to fit the portrait view rather than the landscape one.
	private boolean fitToView = true;

	// Currently running image load task, if available. Cancelable.
	private ParallelAsyncTask<Void, Void, RotatedBitmap> imageLoadTask;

	// Currently running thumb load task, if available. Cancelable.
	private ParallelAsyncTask<Void, Void, RotatedBitmap> thumbLoadTask;

    // Constants used for state handling.
    private static final int STATE_IDLE = 0;
    /**
     * State values are written to the saved bundle under "state_id" and read back through
     * resolveRestoreState, so renumbering them breaks restoring. Allowed moves: IDLE to PREVIEW,
     * EDIT or LOAD_THUMB; PREVIEW to EDIT; EDIT to EDIT or LOAD_IMAGE; LOAD_IMAGE or LOAD_THUMB to
     * PREVIEW or CROP; CROP to SAVE; SAVE to CROP. Any other move throws.
     */
    private static final int STATE_PREVIEW = 1;
    private static final int STATE_EDIT = 3;
    private static final int STATE_LOAD_IMAGE = 4;
    private static final int STATE_CROP = 5;
    private static final int STATE_LOAD_THUMB = 6;
    private static final int STATE_SAVE = 7;

    // Current state.
	private int state = STATE_IDLE;

	// Flag indicating whether or not activity is paused.
	private boolean paused;

	// Flag indicating whether or not advertisements were already requested.
	private boolean bannerLoaded;

    /**
	 * Default constructor.
	 * Restores photo description and state from oldData, if provided.
	 */
	public SetupActivityController(SetupView activity, Logger logger, AdsController adsManager, 
			SetupSceneProvider sceneBuilder, DeviceInfo deviceInfo, SelectionChangeListener toastManager, 
			PhotoManager photoGalleryManager, PhotoDescriptionSerializer photoDescriptionSerializer,
			Tracker analyticsTracker, Bundle oldData) {
		super(activity, logger, adsManager, analyticsTracker, deviceInfo, toastManager);
		Preconditions.checkNotNull(sceneBuilder, "sceneBuilder");
		Preconditions.checkNotNull(photoGalleryManager, "photoGalleryManager");
		Preconditions.checkNotNull(photoDescriptionSerializer, "photoDescriptionSerializer");
		
		this.sceneBuilder = sceneBuilder;
		this.galleryManager = photoGalleryManager;
		this.descriptionSerializer = photoDescriptionSerializer;
		
		// Both scales are computed once from usable view sizes, and every crop in this
		// controller's lifetime uses them.
		portraitScale = getPortraitScale();
		landscapeScale = getLandscapeScale();

		photoDescription = loadPhotoDescription(oldData);
		initialState = getSavedState(oldData);
	}
	
	@Override
	protected void prepareScene() {
		// The scene must exist before the first transition, because transitionToState locks on it.
		scene = sceneBuilder.createScene();

		transitionToState(resolveRestoreState(initialState));
	}

	@Override
	protected GestureHandler getSceneController() {
		return scene.getUiModel();
	}

	@Override
	public void onButtonChanged(ButtonState buttonState) {}
	
	@Override
	public void onViewportChanged(ProjectionSettings parameters, boolean isReset) {
		if (parameters == null) {
			throw new IllegalArgumentException("parameters cannot be null.");
		}
		// Gestures are re-enabled on every viewport change.
		synchronized (scene) {
            getSceneController().applyLayouts(true);
        }
		
		// Request rendering.
		activity.getGlView().requestRender();
	}
	
	@Override
	public void onNextRequested() {
        if (isDestroyed()) {
            return;
        }

        transitionToState(STATE_SAVE);
	}
	
	@Override
	public void onRotateRequested() {
        if (isDestroyed()) {
            return;
        }

        // Orientation can be toggled only while cropping.
        if (state == STATE_CROP) {
            synchronized (scene) {
                fitToView = !fitToView;

                refreshView();
            }
		}
	}

	@Override
	public void onCameraLoadRequested() {
		if (state == STATE_PREVIEW || state == STATE_EDIT) {
			transitionToState(STATE_EDIT);
			activity.openCamera();
		}
	}
	
	@Override
	public void onGalleryLoadRequested() {
		if (state == STATE_PREVIEW || state == STATE_EDIT) {
            transitionToState(STATE_EDIT);
			activity.openGallery();
		}
	}

	@Override
	public void onImageSelected(Uri imageUri) {
		if(isDestroyed()) {
			return;
		}

		// Throws if the controller is not in EDIT, so images can only be selected after a camera
		// or gallery request.
		transitionToState(STATE_LOAD_IMAGE);
        imageLoadTask = new LoadImageTask(galleryManager, imageUri);
        imageLoadTask.executeParallel();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		startControllerThread();
		
		paused = false;
	}
	
	@Override
	public void onPause() {
		paused = true;
		
		stopControllerThread();
		
		super.onPause();
	}
	
	@Override
	public void onStop() {
		logger.error("SetupActivityController", "Activity destroyed.");
		
		// Lock order everywhere is eventLock, then scene, then destroyLock. The flag is set first
		// so that ImageReadyRunnable and EnterErrorStateRunnable, which take eventLock and check
		// it, can no longer hand the image to the scene or change state. The image is hidden from
		// the scene before the bitmap is recycled, so the scene never keeps a recycled bitmap.
		synchronized (eventLock) {
			setDestroyed(true);
			
			cancelLoadTasks();
			
			synchronized (scene) {
				scene.getUiModel().hideImage();
			}
			recycleLoadedImage();
			System.gc();
			
			super.onStop();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		loadAdvertisement();
		
		bannerLoaded = true;
	}
	
	@Override
	public Bundle saveState() {
		Bundle result = new Bundle();
		
		result.putInt("state_id", state);
		
		PhotoDescription currentPhotoDescription = getCurrentPhotoDescription();
		
		// With no description, the key is left out and loadPhotoDescription returns null. A
		// description that cannot be serialized throws rather than being silently dropped.
		if (currentPhotoDescription != null) {
			String serializedData = descriptionSerializer.serialize(currentPhotoDescription);
			if (serializedData == null || serializedData.equals("")) {
				throw new IllegalStateException("Unable to provide data to persist when photo description is not serializable.");
			}
			result.putString("photo_desc_id", serializedData);
		}
		
		return result;
	}
	
	@Override
	public boolean isSkipAllowed() {
		return !isDestroyed();
	}
	
	// Shows banner ads instead, if called before advertisements were requested.
	@Override
	public boolean updateSkipAllowed(boolean skipAllowed) {
		// Must run on the main thread. Callbacks that arrive before bannerLoaded is set, including
		// any raised while loadAdvertisement runs in onStart, fall back to a banner and return
		// true. Later callbacks return false.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new RuntimeException("Native ad event has to be received on main thread.");
		}
		
		if (!bannerLoaded) {
			if (!isDestroyed()) {
				if (!showIabBanner()) {
					showBottomBanner();
				}
				
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Builds crop region describing loaded photo description.
	 * @return Crop region describing loaded photo description.
	 */
    private Rectangle buildCropRegion() {
        if (photoDescription == null) {
            return null;
        }
        // Throws when a restored description does not fit the loaded image, because the crop could
        // not be reproduced.
        if (!photoDescription.isValidFor(image)) {
            throw new IllegalStateException(
                "Unable to initialize crop region - stored bundle crop region is not valid."
            );
        }

        // Inverse of buildPhotoDescription. Pixel indices {left, right, top, bottom} become 0..1
        // fractions of width - 1 and height - 1, with Y flipped. Example: height 501 gives maxY
        // 500, so top pixel 0 maps to 1.0 and bottom pixel 500 maps to 0.0.
        int[] imageCropRegion = new int[4];
        photoDescription.getRegion(image, imageCropRegion);
        float maxX = image.getDisplayOriginalWidth() - 1;
        float maxY = image.getDisplayOriginalHeight() - 1;

        return new Rectangle(
            FloatMath.clampFloat(imageCropRegion[0] / maxX, 0.0f, 1.0f),
            FloatMath.clampFloat(1.0f - imageCropRegion[2] / maxY, 0.0f, 1.0f),
            FloatMath.clampFloat(imageCropRegion[1] / maxX, 0.0f, 1.0f),
            FloatMath.clampFloat(1.0f - imageCropRegion[3] / maxY, 0.0f, 1.0f)
        );
    }
	
	/**
	 * Refreshes crop mode of user interface to match current orientation.
	 */
	private void refreshView() {
		synchronized (scene) {
			SetupUiModel uiModel = scene.getUiModel();
			uiModel.setCropMode(getOrientation(uiModel));
		}
	}

	/**
	 * Handles failed image loading by returning to preview state.
	 */
	private void onImageLoadFinished() {
		if (state == STATE_LOAD_IMAGE) {
            transitionToState(STATE_PREVIEW);
		} else {
			throw new IllegalStateException("Image loading finished in unexpected state: " + state);
		}
	}

	/**
	 * Handles failed thumb image loading by returning to preview state.
	 */
	private void onThumbLoadFinished() {
        if (state == STATE_LOAD_THUMB) {
            transitionToState(STATE_PREVIEW);
        } else {
            throw new IllegalStateException("Thumb image loading finished in unexpected state: " + state);
        }
    }

	/**
	 * Starts loading of thumbnail image.
	 */
	private void startThumbLoading() {
		thumbLoadTask = new LoadThumbTask(galleryManager);
        thumbLoadTask.executeParallel();
	}

    /**
	 * Starts persisting description of current state.
	 */
	private void startSavingDescription() {
		PhotoDescription description = getCurrentPhotoDescription();

        SaveDescriptionTask saveTask = new SaveDescriptionTask(description);
        saveTask.executeParallel();
	}

    /**
     * Gets new photo description if in valid state.
     * If not in valid state, returns existing photo description without change.
     * @return Description of current state.
     */
	private PhotoDescription getCurrentPhotoDescription() {
        if (isDestroyed()) {
            return photoDescription;
        }

        // Only CROP and SAVE have both a loaded image and a user crop, so only they build a new
        // description. After destruction the image may already be recycled, so the restored
        // description is returned.
        if (state == STATE_CROP || state == STATE_SAVE) {
            return buildPhotoDescription();
        } else {
            return photoDescription;
        }
    }

    /**
     * Builds description of current state.
     * @return Newly built photo description related to current image.
     */
    private PhotoDescription buildPhotoDescription() {
        synchronized (scene) {
            SetupUiModel uiModel = scene.getUiModel();

            int imageWidth = image.getDisplayOriginalWidth();
            int imageHeight = image.getDisplayOriginalHeight();

            // Called before the fields of cropRegion are read below; this class never assigns
            // those fields anywhere else.
            uiModel.setCropRect(cropRegion);

            // Normalized X maps to pixels by scaling with width - 1. Y is flipped because
            // normalized 1.0 is the image top. Left and top use floor and right and bottom use
            // ceil, so the pixel region never ends up smaller than the selection. Example: width
            // 1001, left 0.2504 gives floor(250.4) = 250, and right 0.7496 gives ceil(749.6) =
            // 750.
            int maxImgCoordX = (imageWidth - 1);
            float maxCoordF = (float)maxImgCoordX;
            int left = FloatMath.clampInt((int)Math.floor(cropRegion.left * maxCoordF), 0, maxImgCoordX);
            int right = FloatMath.clampInt((int)Math.ceil(cropRegion.right * maxCoordF), 0, maxImgCoordX);
            if (right < left) {
                right = left;
            }

            int maxImgCoordY = (imageHeight - 1);
            maxCoordF = (float)maxImgCoordY;
            int top = FloatMath.clampInt((int)Math.floor((1.0f - cropRegion.top) * maxCoordF), 0, maxImgCoordY);
            int bottom = FloatMath.clampInt((int)Math.ceil((1.0f - cropRegion.bottom) * maxCoordF), 0, maxImgCoordY);
            if (bottom < top) {
                bottom = top;
            }

            int[] imageCropRegion = new int[] { left, right, top, bottom };

            // Regions narrower or shorter than 8 pixels are scaled up about their centre, keeping
            // the aspect ratio. Example: a 4 x 6 region expands by 8 / 4 = 2 to 8 x 12. Height is
            // measured again afterwards because the width step may already have grown it.
            int cropWidth = (imageCropRegion[1] - imageCropRegion[0] + 1);
            if (cropWidth < 8) {
                expandRegion(imageCropRegion, 8.0f / cropWidth);
            }

            int cropHeight = (imageCropRegion[3] - imageCropRegion[2] + 1);
            if (cropHeight < 8) {
                expandRegion(imageCropRegion, 8.0f / cropHeight);
            }

            // Expansion can push edges past the image bounds, so this must run last.
            clampRegion(imageCropRegion, imageWidth, imageHeight);

            return new PhotoDescription(
                !fitToView,
                imageCropRegion[0], imageCropRegion[1],
                imageCropRegion[2], imageCropRegion[3],
                image
            );
        }
    }

	/**
	 * Computes pixel limit used to cap crop scales, never less than 10.
	 * @return Pixel limit applied to crop scales.
	 */
	private float computeMinPixels(SetupUiModel uiModel) {
		float realPixels = uiModel.toImagePixels(image.getRealWidth());
		// Example: density 2 and a toImagePixels result of 1.5 give 60 * 2 * 1.5 = 180. Any result
		// below 10 is raised to 10.
		float minPixels = 60.0f * deviceInfo.getDensity() * realPixels;
		return minPixels < 10.0f ? 10.0f : minPixels;
	}

	/**
	 * Computes width scale at which crop fitted to view should be saved.
	 * @return Scale at which crop fitted to view should be saved.
	 */
	private float computeTargetScale(SetupUiModel uiModel, float[] scales) {
		// Scale is capped at 0.9 first, then capped again so that the saved width does not exceed
		// the pixel limit. Example: realWidth 1000, ratio 0.5 and limit 180 give 500 > 180, so the
		// scale becomes 0.18.
		float targetScale = uiModel.getCropWidthRatio(scales);
		if (targetScale > 0.9f) {
			targetScale = 0.9f;
		}

        float realMinPixels = computeMinPixels(uiModel);

        int realWidth = image.getRealWidth();
        if (realWidth * targetScale > realMinPixels) {
            targetScale = realMinPixels / realWidth;
        }

        return targetScale;
	}

	/**
	 * Computes height scale at which crop fitted to view should be saved.
	 * @return Scale at which crop fitted to view should be saved.
	 */
	private float computeFitScale(SetupUiModel uiModel, float[] scales) {
        // Same rule as computeTargetScale, applied to height.
        float fitScale = uiModel.getCropHeightRatio(scales);
		if (fitScale > 0.9f) {
			fitScale = 0.9f;
		}

        float realMinPixels = computeMinPixels(uiModel);

        int realHeight = image.getRealHeight();
        if (realHeight * fitScale > realMinPixels) {
            fitScale = realMinPixels / realHeight;
        }

        return fitScale;
	}

    /**
     * Stores loaded image and passes it to the scene on the rendering thread.
     * @param imageData Loaded image.
     */
    private void setLoadedImage(RotatedBitmap imageData) {
        // From here the controller owns the bitmap until recycleLoadedImage releases it.
        if (state != STATE_LOAD_IMAGE) {
            throw new IllegalStateException("Image loading finished in unexpected state: " + state);
        }

        this.image = imageData;
        // The scene receives the image on the GL thread. The move to crop state follows later, on
        // the UI thread.
        activity.getGlView().queueEvent(new ImageReadyRunnable(image));
    }

    /**
     * Stores loaded thumbnail image and passes it to the scene on the rendering thread.
     * @param thumbData Loaded thumbnail image.
     */
    private void setLoadedThumb(RotatedBitmap thumbData) {
        if (state != STATE_LOAD_THUMB) {
            throw new IllegalStateException("Thumb image loading finished in unexpected state: " + state);
        }

        this.image = thumbData;
        activity.getGlView().queueEvent(new ImageReadyRunnable(image));
    }

    /**
     * Loads photo description from old activity data, if present.
     * @param oldData Saved instance state provided by old activity instance.
     * @return New photo description from old activity data, if present. Null otherwise.
     */
	private PhotoDescription loadPhotoDescription(Bundle oldData) {
		if (oldData == null) {
			return null;
		}

        PhotoDescription description = null;

        // A missing key or an empty string means no description. A non-empty string that cannot be
        // deserialized throws.
        String persistedData = oldData.getString("photo_desc_id");
        if (persistedData != null) {
            if (persistedData.equals("")) {
                description = null;
            } else {
                description = descriptionSerializer.deserialize(persistedData);
                if (description == null) {
                    throw new IllegalArgumentException("oldData does not contain valid photo description");
                }
            }
        }

        return description;
	}

    /**
     * Gets saved state of activity.
     * @param oldData Bundle containing state to restore.
     * @return Saved state.
     */
    private int getSavedState(Bundle oldData) {
        int savedState = STATE_IDLE;

        if (oldData != null) {
            savedState = oldData.getInt("state_id", STATE_IDLE);
        }

        return savedState;
    }

    /**
     * Resolves state to be used when restoring activity after its destruction.
     * @param savedState State that was set during last activity lifetime.
     * @return State to restore, making sure that state is supported after activity recreation.
     */
    private int resolveRestoreState(int savedState) {
        // Runs while state is still IDLE, so each result must be enterable from IDLE. CROP and
        // SAVE cannot resume directly because onStop recycles the image, so they reload through
        // LOAD_THUMB. LOAD_IMAGE drops back to PREVIEW because the chosen Uri is not saved.
        // Negative values give PREVIEW, and 2 or any value above 7 throws.
        if (savedState <= STATE_IDLE) {
            return STATE_PREVIEW;
        }

        switch (savedState) {
            case STATE_EDIT:
                return STATE_EDIT;
            case STATE_PREVIEW:
            case STATE_LOAD_IMAGE:
                return STATE_PREVIEW;
            case STATE_CROP:
            case STATE_LOAD_THUMB:
            case STATE_SAVE:
                return STATE_LOAD_THUMB;
            default:
                throw new IllegalArgumentException("State '" + savedState + "' is not valid.");
        }
    }

    /**
     * Expands region to bigger size at center while maintaining crop ratio.
     * Does not clamp result region - this is to be done afterwards.
     * @param inOutRegion Region to be expanded.
     * @param expansionRatio Ratio by which region will be expanded.
     */
    private static void expandRegion(int[] inOutRegion, float expansionRatio) {
        int oldWidth = inOutRegion[1] - inOutRegion[0] + 1;
        int oldHeight = inOutRegion[3] - inOutRegion[2] + 1;
        int newWidth = (int)Math.ceil(oldWidth * expansionRatio);
        int newHeight = (int)Math.ceil(oldHeight * expansionRatio);

        // When the growth is odd, the extra pixel goes to the right or bottom edge. Example:
        // growth 5 splits into a left shift of 2 and a right shift of 3.
        int horizontalShift = newWidth - oldWidth;
        int leftShift = horizontalShift / 2;
        int rightShift = horizontalShift - leftShift;
        int verticalShift = newHeight - oldHeight;
        int topShift = verticalShift / 2;
        int bottomShift = verticalShift - topShift;

        inOutRegion[0] -= leftShift;
        inOutRegion[1] += rightShift;
        inOutRegion[2] -= topShift;
        inOutRegion[3] += bottomShift;
    }

    /**
     * Clamps region to make sure it is not outside of image region.
     * @param inOutRegion Region to clamp.
     * @param imageWidth Width of image.
     * @param imageHeight Height of image.
     */
    private static void clampRegion(int[] inOutRegion, int imageWidth, int imageHeight) {
        int width = inOutRegion[1] - inOutRegion[0] + 1;
        int height = inOutRegion[3] - inOutRegion[2] + 1;

        // Out-of-range regions are shifted back inside rather than shrunk, so their width and
        // height stay the same. Example: left -3, right 4 (width 8) becomes 0..7, and right 1002
        // in a 1000-wide image becomes 992..999.
        if (inOutRegion[0] < 0) {
            inOutRegion[0] = 0;
            inOutRegion[1] = (width - 1);
        } else if (inOutRegion[1] >= imageWidth) {
            inOutRegion[0] = (imageWidth - width);
            inOutRegion[1] = (imageWidth - 1);
        }

        if (inOutRegion[2] < 0) {
            inOutRegion[2] = 0;
            inOutRegion[3] = (height - 1);
        } else if (inOutRegion[3] >= imageHeight) {
            inOutRegion[2] = (imageHeight - height);
            inOutRegion[3] = (imageHeight - 1);
        }
    }

    /**
     * Changes controller state to new state.
     * @param newState State to change to.
     */
    private void transitionToState(int newState) {
        // After destruction, requests are ignored silently rather than rejected. Each tryEnter
        // method runs its side effects only when it accepts the move, and state changes only after
        // they succeed.
        if (isDestroyed()) {
            return;
        }

        synchronized (scene) {
            SetupUiModel uiModel = scene.getUiModel();

            boolean canEnterState;
            switch (newState) {
                case STATE_PREVIEW:
                    canEnterState = tryEnterPreviewState(uiModel, state);
                    break;
                case STATE_EDIT:
                    canEnterState = tryEnterEditState(uiModel, state);
                    break;
                case STATE_LOAD_IMAGE:
                    canEnterState = tryEnterLoadImageState(uiModel, state);
                    break;
                case STATE_CROP:
                    canEnterState = tryEnterCropState(uiModel, state);
                    break;
                case STATE_LOAD_THUMB:
                    canEnterState = tryEnterThumbLoadState(uiModel, state);
                    break;
                case STATE_SAVE:
                    canEnterState = tryEnterSaveState(uiModel, state);
                    break;
                default:
                    throw new IllegalArgumentException("State '" + newState + "' is not valid.");
            }

            if (canEnterState) {
                state = newState;
                refreshViewState(uiModel);
            } else {
                throw new IllegalStateException("State transition from '" + state + "' to '" + newState + "' is not valid.");
            }
        }
    }

    /**
     * Refreshes view - changes visual status of user interface based on current state.
     * @param uiModel Model describing current state, used to drive view.
     */
    private void refreshViewState(SetupUiModel uiModel) {
        synchronized (scene) {
            activity.setLoadButtonsEnabled(state == STATE_PREVIEW || state == STATE_EDIT);
            activity.setNextButtonEnabled(state == STATE_CROP || state == STATE_SAVE);
        }
    }

    /**
     * Tries to enter preview state from provided origin state.
     * @param uiModel Model describing current state, used to drive view.
     * @param originState State from which transition is being done.
     * @return True if state is changed to preview state, false otherwise.
     */
    private boolean tryEnterPreviewState(SetupUiModel uiModel, int originState) {
        if (originState == STATE_IDLE || originState == STATE_LOAD_IMAGE || originState == STATE_LOAD_THUMB) {
            uiModel.hideImage();
            uiModel.hideLoadingIndicators();
            cancelLoadTasks();
            recycleLoadedImage();

            return true;
        } else {
            return false;
        }
    }

    /**
     * Tries to enter edit state from provided origin state.
     * Edit state is set when user requests new image to be set.
     * In this state crop is not available.
     * @param uiModel Model describing current state, used to drive view.
     * @param originState State from which transition is being done.
     * @return True if state is changed to edit state, false otherwise.
     */
    private boolean tryEnterEditState(SetupUiModel uiModel, int originState) {
        if (originState == STATE_IDLE || originState == STATE_PREVIEW || originState == STATE_EDIT) {
            uiModel.hideImage();
            uiModel.hideLoadingIndicators();
            cancelLoadTasks();
            recycleLoadedImage();

            return true;
        } else {
            return false;
        }
    }

    /**
     * Tries to enter image load state from provided origin state.
     * Image load state is set while selected image is being loaded.
     * In this state crop is not available.
     * @param uiModel Model describing current state, used to drive view.
     * @param originState State from which transition is being done.
     * @return True if state is changed to image load state, false otherwise.
     */
    private boolean tryEnterLoadImageState(SetupUiModel uiModel, int originState) {
        if (originState == STATE_EDIT) {
            uiModel.hideImage();
            uiModel.showLoadingIndicators();
            cancelLoadTasks();
            recycleLoadedImage();

            return true;
        } else {
            return false;
        }
    }

    /**
     * Tries to enter thumb load state from provided origin state.
     * Thumb load state is set while image provided by gallery manager is being loaded.
     * In this state crop is not available.
     * @param uiModel Model describing current state, used to drive view.
     * @param originState State from which transition is being done.
     * @return True if state is changed to thumb load state, false otherwise.
     */
    private boolean tryEnterThumbLoadState(SetupUiModel uiModel, int originState) {
        if (originState == STATE_IDLE) {
            uiModel.hideImage();
            uiModel.showLoadingIndicators();
            cancelLoadTasks();
            recycleLoadedImage();
            startThumbLoading();

            return true;
        } else {
            return false;
        }
    }

    /**
     * Tries to enter crop state from provided origin state.
     * Crop state is set when image is onscreen, or when saving failed.
     * In this state crop is available.
     * @param uiModel Model describing current state, used to drive view.
     * @param originState State from which transition is being done.
     * @return True if state is changed to crop state, false otherwise.
     */
    private boolean tryEnterCropState(SetupUiModel uiModel, int originState) {
        // Entering from a load state needs both the viewport projection and the loaded image. The
        // image is kept, not recycled; only the finished task references are dropped.
        if (originState == STATE_LOAD_IMAGE || originState == STATE_LOAD_THUMB) {
            if (uiModel.getGraphics().getProjection() == null) {
                throw new IllegalStateException("Unable to switch to image state when view projections parameters are not available.");
            }

            if (image == null) {
                throw new IllegalStateException("Unable to switch to image state when image is already finalized.");
            }

            uiModel.hideLoadingIndicators();

            updateFitToView();
            float[] viewRatios = new float[] { portraitScale, landscapeScale };
            uiModel.updateCrop(buildCropRegion(), computeTargetScale(uiModel, viewRatios),
                computeFitScale(uiModel, viewRatios), viewRatios, getOrientation(uiModel));

            cancelLoadTasks();

            return true;
        } else if (originState == STATE_SAVE) {
            uiModel.hideLoadingIndicators();
            uiModel.enableCrop();

            return true;
        } else {
            return false;
        }
    }

    /**
     * Tries to enter save state from provided origin state.
     * In this state crop is not available.
     * In this state, crop description is saved and user is changed to photo view.
     * @param uiModel Model describing current state, used to drive view.
     * @param originState State from which transition is being done.
     * @return True if state is changed to save state, false otherwise.
     */
    private boolean tryEnterSaveState(SetupUiModel uiModel, int originState) {
        if (originState == STATE_CROP) {
            uiModel.showLoadingIndicators();
            uiModel.disableCrop();
            startSavingDescription();

            return true;
        } else {
            return false;
        }
    }

    /**
	 * Gets scale of portrait photo view.
	 * @return Scale of portrait photo view.
	 */
	private float getPortraitScale() {
		return PhotoViewActivityPortrait.getAspectRatio(activity.getPortraitUsableSize(), adsManager);
	}
	
	/**
	 * Gets scale of landscape photo view.
	 * @return Scale of landscape photo view.
	 */
	private float getLandscapeScale() {
		return PhotoViewActivityLandscape.getAspectRatio(activity.getLandscapeUsableSize(), adsManager);
	}
	
	/**
	 * Gets value indicating whether or not activity is destroyed
	 * @return True if controller is destroyed, false otherwise.
	 */
	private boolean isDestroyed() {
		synchronized (destroyLock) {
			return destroyed;
		}
	}
	
	/**
	 * Loads advertisement.
	 */
	private void loadAdvertisement() {
		if (adsManager.isEnabled()) {
			showNativeAd();
		} else {
			if (!showIabBanner()) {
				showBottomBanner();
			}
		}
	}
	
	/**
	 * Gets size of native ad to be shown
	 * @return Size of native ad to be shown
	 */
	private Size getNativeAdSize() {
		Size deviceSize = deviceInfo.getSize();
		
		Context context = activity.getContext();
		Resources resources = context.getResources();
		int adHorizontalMargin = (int)resources.getDimension(R.dimen.setup_ad_horizontal_margin);
		int adWidth = deviceSize.width - 2 * adHorizontalMargin;
		int adHeight = (int)(deviceSize.height * (deviceInfo.isTablet() ? 0.3f : 0.3f));
		
		return new Size(adWidth, adHeight);
	}
	
	/**
	 * Shows native ad to user.
	 */
	private void showNativeAd() {
		Size adSize = getNativeAdSize();
		
		adsManager.showInterstitial(activity, adSize.width, adSize.height, false,
				R.dimen.setup_ad_padding, this, 
				new AdPlacement("fan_setup", 1),
				new AdPlacement("fan_setup_nb", 2));
	}
	
	/**
	 * Gets size of banner to be shown
	 * @return Size of banner to be shown
	 */
	private Size getBannerSize() {
		Size deviceSize = deviceInfo.getSize();
		
		Context context = activity.getContext();
		Resources resources = context.getResources();
		int adHorizontalMargin = (int)resources.getDimension(R.dimen.setup_ad_horizontal_margin);
		int adWidth = deviceSize.width - 2 * adHorizontalMargin;
		int adHeight = (int)(deviceSize.height * (deviceInfo.isTablet() ? 0.01f : 0.01f));
		
		return new Size(adWidth - 2, adHeight);
	}
	
	/**
	 * Shows banner ad to user among scene.
	 * @return True if banner is shown, false otherwise.
	 */
	private boolean showIabBanner() {
		Size adSize = getBannerSize();
		
		boolean result = adsManager.showBannerPlacement(activity, "banner_setup_iab", 
				adSize.width, adSize.height, false, R.color.window_background, 
				R.dimen.setup_ad_padding);
		
		// The banner is paused at once if the activity is paused by the time it is shown.
		if (result && paused) {
			adsManager.showInterstitialOn(activity);
		}
		
		return result;
	}
	
	/**
	 * Shows banner to footer
	 */
	private void showBottomBanner() {
		boolean result = adsManager.showPlacement(activity, "banner_setup_bottom", 
				false, false, R.color.window_background, 
				R.dimen.setup_ad_padding);
		if (result && paused) {
			adsManager.showInterstitialOn(activity);
		}
	}
	
	/**
	 * Recycles image that is loaded, if available.
	 */
	private void recycleLoadedImage() {
		// Callers hide the image from the scene before calling this, so the scene never draws a
		// recycled bitmap.
		if (image != null) {
			Bitmap imageBitmap = image.getBitmap();
			imageBitmap.recycle();
			image = null;
		}
	}
	
	/**
	 * Cancels tasks used to load pictures.
	 */
	private void cancelLoadTasks() {
		if (imageLoadTask != null) {
			// Running loads are not interrupted. The tasks check isCancelled themselves and
			// recycle what they loaded.
			imageLoadTask.cancel(false);
			imageLoadTask = null;;
		}
		
		if (thumbLoadTask != null) {
			thumbLoadTask.cancel(false);
			thumbLoadTask = null;
		}
	}
	
	/**
	 * Gets orientation from user interface.
	 * @return 0 if image is fit to view, 1 otherwise.
	 */
	private int getOrientation(SetupUiModel uiModel) {
		// Returns 0 for fitToView and 1 otherwise. The value is passed to setCropMode and
		// updateCrop.
		synchronized (scene) {
			return fitToView ? 0 : 1;
		}
	}
	
	/**
	 * Updates UI value defining whether or not image should be fit to view or landscape.
	 */
	private void updateFitToView() {
		synchronized (scene) {
			// A restored description's orientation takes priority over the aspect-ratio guess.
			if (photoDescription != null) {
				fitToView = !photoDescription.isLandscape;
			} else {
				fitToView = scene.getUiModel().isCloserToRatio(portraitScale, landscapeScale);
			}
		}
	}

	/**
	 * Opens photo view activity with image having specified ID and closes controller activity.
	 * @param photoId ID of image to be shown in photo view. Non-positive value indicates storage error.
	 */
	private void openPhotoView(int photoId) {
		if (!isDestroyed()) {
			// A non-positive id means saving failed. The controller returns to CROP (allowed from
			// SAVE) and disables rotation.
			if (photoId <= 0) {
                transitionToState(STATE_CROP);
                activity.setRotateMenuEnabled(false);
                toastManager.onSelectionChanged(R.string.image_setup_storage_error, true);
			} else {
				
				Intent photoViewActivity = null;
				// Odd ids open the portrait view and even ids open the landscape view.
				if (photoId % 2 == 1) {
					photoViewActivity = new Intent(activity.getContext(), PhotoViewActivityPortrait.class);
				} else {
					photoViewActivity = new Intent(activity.getContext(), PhotoViewActivityLandscape.class);
				}
				photoViewActivity.putExtra("image_id", photoId);
				photoViewActivity.putExtra("is_new_from_setup_extra", true);
				activity.startActivity(photoViewActivity);
				activity.finish();
			}
		}
	}
	
	/**
	 * Starts controller thread.
	 */
	protected void startControllerThread() {
		// Every start must be paired with stopControllerThread, which clears the reference;
		// otherwise the next onResume throws.
		if (controllerThread != null) {
			throw new IllegalStateException("Unable to create controller thread - controller thread already exists.");
		}
		
		controllerThread = new ControllerThread();
		logger.error("SetupActivityController", "Controller thread created, thread starting...");
		controllerThread.start();
	}
	
	/**
	 * Stops controller thread.
	 */
	protected void stopControllerThread() {
		if (controllerThread != null) {
			if (!controllerThread.isInterrupted()) {
				logger.error("SetupActivityController", "Interupting controller thread...");
				controllerThread.interrupt();
			}
			controllerThread = null;
		} else {
			logger.debug("SetupActivityController", "No controller thread to stop.");
		}
	}
	
	/**
	 * Sets the value indicating whether or not this instance is destroyed.
	 * @param isDestroyed The value indicating whether or not this instance is destroyed.
	 */
	private void setDestroyed(boolean isDestroyed) {
		
		synchronized (destroyLock) {
			this.destroyed = isDestroyed;
		}
	}
	
	/**
	 * Task used for loading thumbnail image asynchronously.
	 */
	private class LoadThumbTask extends ParallelAsyncTask<Void, Void, RotatedBitmap> {
		private final PhotoManager galleryManager;
		
		public LoadThumbTask(PhotoManager photoGalleryManager) {
			if (photoGalleryManager == null) {
				throw new IllegalArgumentException("photoGalleryManager cannot be null.");
			}
			
			this.galleryManager = photoGalleryManager;
		}

        /**
         * Shows error message indicating problem related to storage.
         */
        private void showStorageError() {
            toastManager.onSelectionChanged(R.string.image_setup_storage_error, true);
        }

		protected RotatedBitmap loadInBackground(Void... args) {
			if (!isCancelled()) {
				RotatedBitmap thumbData = galleryManager.getImageData();
				if (thumbData != null) {
					// A bitmap loaded after cancellation has no other owner, so it is recycled
					// here.
					if (isCancelled()) {
						thumbData.getBitmap().recycle();
						thumbData = null;
					}
				}

				// Adds a one-second delay before delivery even on success. If interrupted, the
				// interrupt flag is restored instead of being dropped.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				
				return thumbData;
			} else {
				return null;
			}
		}
		
		protected void onThumbLoaded(RotatedBitmap thumbData) {
			// A cancelled task still delivers its result. That bitmap is recycled here because the
			// controller never takes ownership of it.
			if (!isCancelled()) {
				if (thumbData != null) {
                    setLoadedThumb(thumbData);
                } else {
					showStorageError();
					onThumbLoadFinished();
				}
			} else {
				if (thumbData != null) {
					thumbData.getBitmap().recycle();
				}
			}
		}

		@Override
		protected RotatedBitmap doInBackground(Void... args) {
			return loadInBackground(args);
		}
		
		/**
		 * Callback called on end of image loading operation.
		 */
		@Override
		protected void onPostExecute(RotatedBitmap thumbData) {
            onThumbLoaded(thumbData);
		}
	}
	
	/**
	 * Task used for loading image asynchronously.
	 */
	private class LoadImageTask extends ParallelAsyncTask<Void, Void, RotatedBitmap> implements Cancellable {
		private final Uri uri;
		private final PhotoManager galleryManager;
		
		/**
		 * Written on the background thread and read in onPostExecute, hence volatile.
		 */
		private volatile int errorCode = 0;
		private volatile String format = "unknown";
		
		/**
		 * Creates new instance of LoadImageTask
		 * @param galleryManager Gallery manager used to load image.
		 * @param uri Uri to load.
		 */
		public LoadImageTask(PhotoManager galleryManager, Uri uri) {
			if (galleryManager == null) {
				throw new IllegalArgumentException("photoGalleryManager cannot be null.");
			}
			if (uri == null) {
				throw new IllegalArgumentException("imageUri cannot be null.");
			}
			
			this.galleryManager = galleryManager;
			this.uri = uri;
		}
		
		/**
		 * Shows error to user.
		 */
		private void showLoadError() {
			int errorMessageId = R.string.image_setup_error;
			boolean isShortDuration = true;
			
			// Codes not listed keep the generic image_setup_error message.
			switch (errorCode) {
				case 1:
				case 2:
				case 3:
				case 8:
					errorMessageId = R.string.image_setup_storage_error;
					break;
				case 10:
					errorMessageId = R.string.image_setup_format_error;
					break;
				case 11:
					errorMessageId = R.string.image_setup_size_error;
					break;
				case 7:
					errorMessageId = R.string.image_setup_min_dim_error;
					break;
			}
			
			toastManager.onSelectionChanged(errorMessageId, isShortDuration);
		}
		
		/**
		 * Builds key describing format and orientation of loaded image.
		 * @param image Image to build key for.
		 * @return Key describing image.
		 */
		private String buildCacheKey(RotatedBitmap image) {
			StringBuilder keyBuilder = new StringBuilder();
			keyBuilder.append(format).append("_").append(image.getRotation());
			if (image.isMirrored()) {
				keyBuilder.append("_f");
			}
			
			return keyBuilder.toString();
		}

		protected RotatedBitmap loadInBackground(Void... args) {
			if (!isCancelled()) {
				// This task is passed as the Cancellable, so the import can observe cancellation.
				// formatCode 0 means success here. Any other code is kept for showLoadError, and
				// no image is read.
				ExportFormat importFormat = galleryManager.importPhoto(uri, this);

				RotatedBitmap image = null;
				format = importFormat.formatName;
				if (!isCancelled()) {
					if (importFormat.formatCode == 0) {
						image = galleryManager.getImageData();
					} else {
						errorCode = importFormat.formatCode;
					}
				}
				
				// A bitmap obtained after cancellation has no other owner, so it is recycled here.
				if (image != null) {
					if (isCancelled()) {
						image.getBitmap().recycle();
						image = null;
					}
				}
				
				return image;
			} else {
				return null;
			}
		}

		protected void onImageLoaded(RotatedBitmap image) {
			// A cancelled task still delivers its result. That bitmap is recycled here because the
			// controller never takes ownership of it.
			if (!isCancelled()) {
				if (image != null) {
					buildCacheKey(image);
					setLoadedImage(image);
				} else {
					showLoadError();
					onImageLoadFinished();
				}
			} else {
				if (image != null) {
					image.getBitmap().recycle();
				}
			}
		}

		@Override
		protected RotatedBitmap doInBackground(Void... args) {
			return loadInBackground(args);
		}
		
		/**
		 * Callback called on end of image loading operation.
		 */
		@Override
		protected void onPostExecute(RotatedBitmap image) {
            onImageLoaded(image);
		}
	}
	
	/**
	 * Passes loaded image to the scene and then switches to crop state on the UI thread.
	 */
	private class ImageReadyRunnable implements Runnable {
		private final RotatedBitmap image;
		
		/**
		 * Creates new instance of ImageReadyRunnable class.
		 * @param image Image that was loaded.
		 */
		public ImageReadyRunnable(RotatedBitmap image) {
			if (image == null) {
				throw new IllegalArgumentException("image cannot be null.");
			}

			this.image = image;
		}
		
		@Override
		public void run() {
			// Checked under eventLock so this cannot interleave with onStop recycling the bitmap.
			synchronized (eventLock) {
				if (!isDestroyed()) {
					synchronized (scene) {
						scene.getUiModel().setImage(image);
					}
					// State changes are made on the UI thread, so the crop transition is posted
					// back there.
					activity.runOnUiThread(new EnterErrorStateRunnable());
				}
			}
		}
	}

    /**
     * Switches controller to crop state once image is set to the scene.
     */
    private class EnterErrorStateRunnable implements Runnable {
        @Override
        public void run() {
            // Skipped when the controller was destroyed between the GL event and this UI callback.
            synchronized (eventLock) {
                if (!isDestroyed()) {
                    transitionToState(STATE_CROP);
                }
            }
        }
    }
	
	private class ControllerThread extends Thread {
		@Override
		public void run() {
			long lastTime = SystemClock.uptimeMillis();
			
			// Ticks about every 30 ms and passes the elapsed time to the UI model; a negative dT
			// is clamped to 0. Example: uptime 1000 then 1032 gives dT 32. lastTime advances only
			// after a full sleep.
			while (true) {
				long currentTime = SystemClock.uptimeMillis();
				long dT = currentTime - lastTime;
				if (dT < 0) {
					dT = 0;
				}

				synchronized (scene) {
					if (scene.getUiModel().onLongPress(dT)) {
						activity.getGlView().requestRender();
					}
				}
				
				try {
					Thread.sleep(30);
					lastTime = currentTime;
				} catch (InterruptedException e) {
					interrupt();
					return;
				}
			}
		}
	}

	/**
	 * Class used to save photo description in background.
	 */
	private class SaveDescriptionTask extends ParallelAsyncTask<Void, Void, Integer> {
		private final PhotoDescription description;

		public SaveDescriptionTask(PhotoDescription photoDescription) {
			if (photoDescription == null) {
				throw new IllegalArgumentException("photoDescription cannot be null.");
			}

			this.description = photoDescription;
		}

		/**
		 * Performs actual saving.
		 * @param params Parameters of saving operation - unused in this case.
		 * @return ID of newly saved image, non-positive value if saving failed.
		 */
		protected Integer saveInBackground(Void... params) {
			return SetupActivityController.this.galleryManager.indexOfDescription(description);
		}

		/**
		 * Callback called on end of image saving operation.
		 * @param imageId ID of newly saved image, non-positive value if saving failed.
		 */
		protected void onSaveFinished(Integer imageId) {
			SetupActivityController.this.openPhotoView(imageId);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return saveInBackground(params);
		}

		@Override
		protected void onPostExecute(Integer imageId) {
			onSaveFinished(imageId);
		}
	}
}
