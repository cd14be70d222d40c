package com.evdenor.corelibrary.scene.element;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.evdenor.corelibrary.scene.TransformableNode;
import com.evdenor.corelibrary.scene.mesh.VertexSource;
import com.evdenor.corelibrary.scene.render.Renderable;

/**
 * Manager class that stores several UI models and allows switching between them.
 * All gestures will be redirected to the currently active UI model.
 */
public abstract class UiModelManager extends TransformableNode<VertexSource, Renderable<VertexSource>>
        implements GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener, GestureTarget {

    /**
     * UI models that are managed by the model manager.
     */
    protected final GestureHandler[] uiModels;

    /**
     * Creates a new instance of the {@link UiModelManager} class.
     * @param uiModels the UI models that will be managed by the manager. Must not be null.
     */
    public UiModelManager(GestureHandler[] uiModels) {
        super();
        if (uiModels == null) {
            throw new IllegalArgumentException("uiModels cannot be null.");
        }
        // The array reference is stored as is, and its elements are not checked for null; every
        // delegating method walks it directly.
        this.uiModels = uiModels;
    }

    /**
     * Retrieves a button that is identified by the provided identifier.
     * @param buttonId identifier of a button.
     * @return a {@link ButtonState} instance that is identified by the provided identifier and included in the {@link UiModelManager} instance,
     * or null if there is none.
     */
    @Override
    public ButtonState getButton(int buttonId) {
        // Models are searched in array order, so the first model that knows the identifier wins.
        for (int i = 0; i < uiModels.length; i++) {
            ButtonState button = uiModels[i].getButton(buttonId);
            if (button != null) {
                return button;
            }
        }
        return null;
    }

    /**
     * Sets a button listener that listens for button actions for all managed UI models.
     * @param buttonListener listener that should be invoked when certain actions with buttons are performed.
     */
    @Override
    public void setButtonListener(ButtonListener buttonListener) {
        for (int i = 0; i < uiModels.length; i++) {
            uiModels[i].setButtonListener(buttonListener);
        }
    }

    /**
     * Switches the currently active gesture handler.
     * The provided model is activated and enabled while all other models are deactivated.
     * @param uiModel the UI model that should be switched to.
     */
    @Override
    public void setGestureHandler(GestureHandler uiModel) {
        // Models are matched by identity, not equals. Every other model is deactivated inside the
        // loop, so when the model is not found, the exception comes after all models have already
        // been deactivated.
        if (uiModel == null) {
            throw new IllegalArgumentException("uiModel cannot be null.");
        }
        boolean modelFound = false;
        for (int i = 0; i < uiModels.length; i++) {
            if (uiModels[i] == uiModel) {
                uiModels[i].setVisible(true);
                uiModels[i].applyLayouts(true);
                modelFound = true;
            }
            else {
                uiModels[i].setVisible(false);
                uiModels[i].releaseTouches();
            }
        }
        if (!modelFound) {
            throw new IllegalArgumentException("Unable to switch to provided UI model - it is not managed by the manager.");
        }
    }

    @Override
    public boolean onLongPress(long elapsedTime) {
        // Every gesture goes to the model returned by getActiveModel, which is chosen by
        // visibility rather than by setGestureHandler.
        return getActiveModel().onLongPress(elapsedTime);
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        return getActiveModel().onTouch(event);
    }

    @Override
    public void applyLayouts(boolean immediate) {
        // Only the active model is laid out; the others keep their layout.
        getActiveModel().applyLayouts(immediate);
    }

    @Override
    public boolean releaseTouches() {
        return getActiveModel().releaseTouches();
    }

    /**
     * Retrieves the active UI model.
     * The active model is the first model that is visible.
     * @return the active UI model.
     */
    protected GestureHandler getActiveModel() {
        // The first visible model in array order is the active one. With no visible model, or an
        // empty array, this throws, and so does every method that delegates a gesture.
        for (int i = 0; i < uiModels.length; i++) {
            if (uiModels[i].isVisible()) {
                return uiModels[i];
            }
        }
        throw new IllegalStateException("Unable to get the active UI model - no model is included.");
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return getActiveModel().onDoubleTap(event);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return getActiveModel().onDoubleTapEvent(event);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return getActiveModel().onScale(detector);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return getActiveModel().onScaleBegin(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        getActiveModel().onScaleEnd(detector);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return getActiveModel().onSingleTapConfirmed(event);
    }
}
