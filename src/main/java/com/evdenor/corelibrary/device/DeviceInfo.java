package com.evdenor.corelibrary.device;

import android.content.Context;

import com.evdenor.corelibrary.common.Size;

/**
 * Provider used for fetching information about the current device.
 */
public interface DeviceInfo {
    /**
     * Returns relative density of the device display. Relative density of 1.0 would mean, that 1 dp (density
     * independent pixel) would represent 1 real physical device pixel.
     *
     * @return Relative density of the screen of the current device.
     */
    public float getDensity();

    /**
     * Return size of the "usable space" of screen of the device.
     *
     * "Usable space" is the space of the device display that can be used to display the application content, that means
     * it is the whole screen size from which the status bar size and action bar size were subtracted (if there is any
     * action bar displayed). Because it is required to determine the size of the action bar, this method requires
     * activity context to be passed in an argument.
     *
     * If the size of the usable space is not valid, IllegalStateException will be thrown.
     *
     * @param containsActionBar
     *      Whether the activity in the provided activity context has visible action bar.
     * @param activityContext
     *      Activity context of the activity, the usable space of which we want to determine.
     *
     * @return Size of "usable space" of the screen, which is whole screen size minus areas occupied by the status bar
     * and the action bar. Size dimensions are in all cases the real physical device pixel size.
     */
    public Size getUsableSize(boolean containsActionBar, Context activityContext);

    /**
     * Do a check, whether a package is installed on the device.
     *
     * @param packageName
     *      Name of the package we want to check whether it is installed.
     *
     * @return True if package with the given name is installed on the device.
     */
    public boolean isPackageInstalled(String packageName);

    /**
     * Returns degrees of rotation from the original display orientation. Possible return values: 0, 90, 180, 270.
     *
     * @return Degrees of rotation of the device display.
     */
    public int getRotationDegrees();

    /**
     * Wait for max texture size until it is initialized and return max texture size. If it is not initialized in the given
     * time period, IllegalStateException will be thrown.
     *
     * @param timeoutMs
     *      Maximum time that is possible to wait in milliseconds.
     *
     * @return Maximum texture size, available by the display.
     */
    public int waitForMaxTextureSize(int timeoutMs);

    /**
     * Return maximum texture size. The size is only available after {@link #initMaxTextureSize()} was called. If max
     * texture size is not initialized, IllegalStateException will be thrown.
     *
     * @return Maximum texture size, available by the display.
     */
    public int getMaxTextureSize();

    /**
     * Converts density independent pixels ("dp pixels") to absolute number of pixels. Units of measurement "dp pixels" are
     * density independent and they make possible to specify layout sizes independent of the display size or resolution.
     * To find more about dimensions in Android see official
     * <a href='https://developer.android.com/guide/practices/screens_support.html'>documentation</a>.
     *
     * @throws IllegalArgumentException
     *      - If valueDP is negative.
     * @param valueDp
     *      Size in density independent pixels. Cannot be negative or IllegalArgumentException is thrown.
     *
     * @return Number of physical pixels representing given number of density independent pixels.
     */
    public int dpToPx(int valueDp);

    /**
     * Initialize maximum texture size from the OpenGL. This should only be called, when OpenGL is initialized, which happens
     * in an onSurfaceCreated method of GLSurfaceView.Renderer implementation.
     */
    public void initMaxTextureSize();


    /**
     * Determines, whether the Android application has "large" memory class available. Memory class is the approximate
     * memory in megabytes available to the application. You can get memory class in megabytes by
     * {@link DeviceInfo#getMemoryClassMb()} method.
     *
     * The memory class is considered "large" by this method if it is above 36 megabytes.
     *
     * @return True, if the memory class is "large".
     */
    public boolean isLargeMemoryClass();

    /**
     * Returns memory class in megabytes. Note, that if a returned memory class is "low" (this can be checked by
     * {@link DeviceInfo#isLargeMemoryClass} method), then it is strongly recommended, that the Android application makes the
     * best of memory management and uses exactly as much memory as needed. You can check {@link DeviceInfo#isLargeMemoryClass}
     * for more information about memory class.
     *
     * @return Returns memory class in megabytes.
     */
    public int getMemoryClassMb();

    /**
     * Check, whether external storage area is mounted and can be written to.
     *
     * @return True, if external storage area is mounted for reading and writing.
     */
    public boolean isExternalStorageMounted();

    /**
     * Check, whether external storage area is mounted and can be read from.
     *
     * @return True, if external storage area is mounted for reading.
     */
    public boolean isExternalStorageReadable();

    /**
     * Returns whether the device is a tablet, as given by the isTablet boolean resource.
     *
     * @return True, if this is a tablet.
     */
    public boolean isTablet();

    /**
     * Obtains device display size in the initial display rotation (the rotation, the device has out of the box).
     *
     * The width and the height are swapped compared with the current display size, if the display is rotated by 90 or 270
     * degrees from its initial rotation, so the returned size does not depend on the current rotation.
     *
     * The sizes are real due to pixel sizes on the display, not dependent on the density. This size represents the size
     * of the device display, not the usable space (see {@link #getUsableSize(boolean, Context)} for more details).
     * Note that this method uses {@link android.view.WindowManager#getDefaultDisplay()} method, therefore returned value
     * represents only the default display.
     *
     * @return Size of the device display in the initial rotation of the device.
     */
    public Size getOrientedSize();

    /**
     * Obtains device display size in the current display rotation.
     *
     * The width and the height of the returned Size represent the actual width and height of the display in the current
     * rotation, so they are swapped whenever the display is rotated by 90 or 270 degrees.
     *
     * The sizes are real due to pixel sizes on the display, not dependent on the density. This size represents the size
     * of the device display, not the usable space (see {@link #getUsableSize(boolean, Context)} for more details).
     * Note that this method uses {@link android.view.WindowManager#getDefaultDisplay()} method, therefore returned value
     * represents only the default display.
     *
     * @return Size of the device display in the current rotation of the device.
     */
    public Size getSize();
}
