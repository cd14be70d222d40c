package com.evdenor.corelibrary.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.evdenor.corelibrary.common.Size;
import com.evdenor.corelibrary.data.ResourceProvider;

/**
 * A class that retrieves information about the display of an Android device. Information returned by this class should only
 * represent data from the default display of the device.
 *
 * Objects of this class should only be instantiated through {@link DeviceInfoFactory} because this object relies on Android
 * methods that exist only on Android 3.2 or newer. If the task is to support Android 2.x as well, you should instantiate this
 * class through a factory method {@link DeviceInfoFactory#createDeviceInfo(android.view.WindowManager, android.content.Context, ResourceProvider)}.
 */
class NewApiDeviceInfo extends AbstractDeviceInfo {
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
     *      Provider used to get information whether an application has specific feature enabled.
     */
    public NewApiDeviceInfo(final WindowManager windowManager, final Context applicationContext, final ResourceProvider dataProvider) {
        super(windowManager, applicationContext, dataProvider);
    }

    /**
     * Display.getSize exists only from API 13, and the factory creates this class only from API 13
     * up.
     */
    @SuppressWarnings({"ConstantConditions", "deprecation"})
    @SuppressLint("NewApi")
    @Override
    public Size getOrientedSize() {
        final Display display = windowManager.getDefaultDisplay();
        final int rotation = display.getRotation();

        final Point size = new Point();
        display.getSize(size);
        // getSize reports the current rotation, and swapping at 90 and 270 degrees restores the
        // initial orientation. For example, 1920x1080 at 90 degrees becomes 1080x1920.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            return new Size(size.y, size.x);
        }
        return new Size(size.x, size.y);
    }

    @SuppressWarnings("ConstantConditions")
    @SuppressLint("NewApi")
    @Override
    public Size getSize() {
        // No swap here, so width and height follow the current rotation.
        final Display display = windowManager.getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);

        return new Size(size.x, size.y);
    }
}
