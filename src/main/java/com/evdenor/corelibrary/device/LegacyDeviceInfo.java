package com.evdenor.corelibrary.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.evdenor.corelibrary.common.Size;
import com.evdenor.corelibrary.data.ResourceProvider;

/**
 * A class that retrieves information about the display of an Android device. Information returned by this class should only
 * represent data from the default display of the device.
 *
 * Objects of this class should only be instantiated through {@link DeviceInfoFactory}, which uses this class on Android
 * versions older than 3.2 through a factory method
 * {@link DeviceInfoFactory#createDeviceInfo(android.view.WindowManager, android.content.Context, ResourceProvider)}.
 *
 * On Android 3.2 or newer, {@link NewApiDeviceInfo} is used instead, because this class calls methods deprecated starting
 * from API level 13.
 */
class LegacyDeviceInfo extends AbstractDeviceInfo {
    /**
     * Activity-level public constructor.
     *
     * Instances of this class should only be created through a {@link DeviceInfoFactory}.
     *
     * @param windowManager
     *      Designated window manager instance.
     * @param applicationContext
     *      Application context used to fetch application-wide information about the device.
     * @param dataProvider
     *      Application data provider used to get information whether an application has specific feature enabled.
     */
    public LegacyDeviceInfo(final WindowManager windowManager, final Context applicationContext, final ResourceProvider dataProvider) {
        super(windowManager, applicationContext, dataProvider);
    }

    /**
     * getWidth and getHeight are deprecated from API 13, but this class is created only below API
     * 13, where they are the available size methods.
     */
    @SuppressWarnings({"ConstantConditions", "deprecation"})
    @SuppressLint("SwitchIntDef")
    @Override
    public Size getOrientedSize() {
        final Display display = windowManager.getDefaultDisplay();
        final int rotation = display.getRotation();

        // Only ROTATION_90 and ROTATION_270 swap; every other value, including unexpected ones,
        // keeps the current order.
        switch(rotation) {
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                return new Size(display.getHeight(), display.getWidth());
            default:
                return new Size(display.getWidth(), display.getHeight());
        }
    }

    @SuppressWarnings("ConstantConditions")
    @SuppressLint("SwitchIntDef")
    @Override
    public Size getSize() {
        // No swap here, so width and height follow the current rotation.
        final Display display = windowManager.getDefaultDisplay();
        return new Size(display.getWidth(), display.getHeight());
    }
}
