package com.evdenor.corelibrary.activity;

import android.view.MotionEvent;
import android.view.View;

import com.evdenor.corelibrary.common.InitializationListener;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.logging.Logger;
import com.evdenor.corelibrary.scene.ProjectionSettings;
import com.evdenor.corelibrary.scene.SceneNode;
import com.evdenor.corelibrary.scene.ViewportListener;
import com.evdenor.corelibrary.scene.element.ButtonListener;
import com.evdenor.corelibrary.scene.element.GestureHandler;
import com.evdenor.corelibrary.scene.view.SceneSurface;
import com.evdenor.corelibrary.ui.SelectionChangeListener;

/**
 * Base class for presenters that manage activities containing a GL scene.
 */
public abstract class GlScenePresenter<TActivity extends GlActivityHost, TScene extends SceneNode>
        implements View.OnTouchListener, ActivityLifecycle,
        InitializationListener<SceneSurface>, ViewportListener, ButtonListener {
    /** Activity hosting this presenter. */
    protected final TActivity activity;
    /** Log writer. */
    protected final Logger logger;
    /** Utility for device-specific parameters and functions. */
    protected final DeviceInfo deviceInfo;
    /** Toast manager. */
    protected final SelectionChangeListener toastManager;
    /** Scene view clear color. */
    protected final float[] clearColor;
    /** Main scene to be rendered by presenter. */
    protected TScene scene;

    /**
     * Initializes {@link GlScenePresenter}.
     * @param activity Activity managed by presenter. Cannot be null.
     * @param logger Log writer. Cannot be null.
     */
    public GlScenePresenter(TActivity activity,
                            Logger logger,
                            DeviceInfo deviceInfo,
                            SelectionChangeListener toastManager,
                            float[] sceneViewClearColor) {
        // Every dependency is required and checked before any field is assigned.
        if (activity == null) {
            throw new IllegalArgumentException("activity cannot be null.");
        }

        if (logger == null) {
            throw new IllegalArgumentException("logger cannot be null.");
        }

        if (deviceInfo == null) {
            throw new IllegalArgumentException("deviceInfoProvider cannot be null.");
        }

        if (toastManager == null) {
            throw new IllegalArgumentException("toastManager cannot be null.");
        }

        // clearColor must have exactly four elements because it is passed unchanged to
        // prepareRendering. The array is stored by reference, so later writes by the caller change
        // the clear color.
        if (sceneViewClearColor == null || sceneViewClearColor.length != 4) {
            throw new IllegalArgumentException("sceneViewClearColor has to be not null, 4 element array.");
        }

        this.logger = logger;
        this.activity = activity;
        this.deviceInfo = deviceInfo;
        this.toastManager = toastManager;
        this.clearColor = sceneViewClearColor;
    }

    /* ##########################
     * Activity callback overrides
     * ##########################
     */
    @Override
    public void onStart() {
        // prepareScene runs first so that scene is set before setupSceneView hands it to
        // prepareRendering.
        prepareScene();
        getSceneController().setButtonListener(this);
        setupSceneView();
    }

    @Override
    public void onResume() {
        final SceneSurface sceneView = activity.getGlView();
        // The view is resumed before a frame is requested, the reverse of the order used in
        // onPause.
        sceneView.onResume();
        sceneView.requestRender();
    }

    @Override
    public void onPause() {
        final SceneSurface sceneView = activity.getGlView();
        // One frame is requested before the view is paused.
        sceneView.requestRender();
        sceneView.onPause();

        // scene is null until prepareScene sets it. Synchronizing on null would throw
        // NullPointerException.
        if (scene != null) {
            // Controller state is read under the scene's monitor, the same lock used in
            // onViewportChanged and onTouch.
            synchronized (scene) {
                if (getSceneController().releaseTouches()) {
                    sceneView.requestRender();
                }
            }
        }
    }

    @Override
    public void onStop() {

    }

    /* ####################################
     * InitializationListener implementation
     * ####################################
     */
    @Override
    public void onInitialized(SceneSurface parameters) {
        // The maximum texture size is initialized only after the surface reports that it is
        // initialized.
        deviceInfo.initMaxTextureSize();
    }

    /* ########################################
     * ViewportListener implementation
     * ########################################
     */
    @Override
    public void onViewportChanged(ProjectionSettings projectionSettings, boolean settingsChanged) {
        if (projectionSettings == null) {
            throw new IllegalArgumentException("parameters cannot be null.");
        }

        // The controller is enabled under the scene lock, and the render request is made after the
        // lock is released.
        synchronized (scene) {
            getSceneController().applyLayouts(true);
        }

        activity.getGlView().requestRender();
    }

    /* #########################
     * OnTouchListener overrides
     * #########################
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean eventHandled = false;

        // getAction() is not masked, so pointer down and up events that carry a pointer index fall
        // to default and return false. The four listed actions always count as handled, even if
        // the controller ignores them.
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                synchronized (scene) {
                    // A frame is requested only when the controller's onTouch returns true.
                    if (getSceneController().onTouch(event)) {
                        activity.getGlView().requestRender();
                    }
                }

                eventHandled = true;
                break;
            default:
                break;
        }

        return eventHandled;
    }

    /**
     * Prepares new 3D scene with elements.
     */
    protected abstract void prepareScene();

    /**
     * @return Scene controller used by presenter.
     */
    protected abstract GestureHandler getSceneController();

    /**
     * Indicates if depth buffer should be used for 3D scene presentation.
     * @return False by default.
     */
    protected boolean usesDepthBuffer() {
        // Override to request a depth buffer from prepareRendering.
        return false;
    }

    /**
     * Indicates if stencil buffer should be used for 3D scene presentation.
     * @return False by default.
     */
    protected boolean usesStencilBuffer() {
        return false;
    }

    /**
     * Indicates if scene viewport is using perspective camera view.
     * @return False by default.
     */
    protected boolean isPerspective() {
        return false;
    }

    /**
     * Sets up scene and scene view for rendering.
     */
    protected void setupSceneView() {
        // The presenter registers itself for initialization, viewport and touch callbacks. The
        // last two prepareRendering arguments are fixed at 0.1 and 5000.0 for every subclass; only
        // the three hooks vary.
        final SceneSurface sceneView = activity.getGlView();
        sceneView.setInitializationListener(this);
        sceneView.setProjectionParametersChangeListener(this);
        sceneView.setOnTouchListener(this);
        sceneView.prepareRendering(scene, clearColor,
                                   isPerspective(), usesStencilBuffer(), usesDepthBuffer(), 0.1f,
                                   5000.0f);
    }
}
