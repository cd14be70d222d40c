package com.evdenor.effects.activity.setup;

import com.evdenor.corelibrary.activity.GlActivityHost;
import com.evdenor.corelibrary.common.Size;

/**
 * Defines the minimum view API requirement used by presenter SetupPresenter.
 */
public interface SetupView extends GlActivityHost {

    /** @return The usable screen size available to SetupActivity in portrait mode. */
    Size getPortraitUsableSize();

    /** @return The usable screen size available to SetupActivity in landscape mode. */
    Size getLandscapeUsableSize();

    /** Opens a photo gallery for the picking of an image. */
    void openGallery();

    /** Opens a camera application. */
    void openCamera();

    /** Re-enables the rotate menu item, immediately or after a delay. */
    void setRotateMenuEnabled(boolean enabled);

    /** Enables / disables buttons that can be used to load an image. */
    void setLoadButtonsEnabled(boolean enabled);

    /** Shows / hides the button used to go to the next screen. */
    void setNextButtonEnabled(boolean enabled);

    /**
     * Activity's own public runOnUiThread(Runnable) satisfies this. SetupActivity's delayed
     * overload is a separate method.
     */
    void runOnUiThread(Runnable action);
}
