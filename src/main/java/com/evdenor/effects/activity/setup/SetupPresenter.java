package com.evdenor.effects.activity.setup;

import android.net.Uri;
import android.os.Bundle;

import com.evdenor.corelibrary.activity.ActivityLifecycle;

/**
 * Interface representing presenter's public API, used by SetupActivity.
 */
public interface SetupPresenter extends ActivityLifecycle {

    /** Called from SetupActivity to save state when activity state is saved by Android UI framework. */
    Bundle saveState();

    /** Called when user requests to go to the next screen. */
    void onNextRequested();

    /** Called when user requests photo gallery image loading. */
    void onGalleryLoadRequested();

    /** Called when user requests camera-based image loading. */
    void onCameraLoadRequested();

    /** Called when user requests a screen rotation. */
    void onRotateRequested();

    /** Called when an image has been selected from the photo gallery or taken with the camera. */
    void onImageSelected(Uri image);
}
