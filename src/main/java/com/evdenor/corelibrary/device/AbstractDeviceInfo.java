package com.evdenor.corelibrary.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.opengl.GLES20;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Surface;
import android.view.WindowManager;

import com.evdenor.corelibrary.R;
import com.evdenor.corelibrary.common.Size;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.utils.Preconditions;

import java.util.Locale;

/**
 * A class that retrieves information about the display of an Android device. Information returned by this class should only
 * represent data from the default display of the device.
 *
 * Subclasses provide the display size methods, which differ between Android versions. Instances are created through
 * {@link DeviceInfoFactory}.
 */
abstract class AbstractDeviceInfo implements DeviceInfo {
    /**
     * A synchronization lock used to synchronize all read and write operations on {@link #maxTextureSize} and {@link #initialized}.
     */
    private final Object lock = new Object();

    /**
     * Application context object. Used to retrieve information about the status bar height.
     */
    protected final Context context;

    /**
     * Window manager instance received from the activity context.
     */
    protected final WindowManager windowManager;

    /**
     * Display metrics of the default display of the device. This object should only be used for basic initialization of this
     * object. When using this object to obtain data, developer should not assume, that the returned values are dynamic.
     */
    protected final DisplayMetrics displayMetrics;

    /**
     * Android package manager retrieved from application context. Used to obtain data about installed packages.
     */
    private final PackageManager packageManager;

    /**
     * A provider used to get information whether an application has specific feature enabled.
     */
    protected final ResourceProvider dataProvider;

    /**
     * Maximum texture size (size of the maximum square texture usable on the device). Only valid, if {@link #initialized} is set
     * to true. A positive maximum texture size is always rounded down to a power of 2.
     */
    private int maxTextureSize;

    /**
     * A flag indicating, whether the AbstractDeviceInfo object has already been initialized. Only after the initialization is
     * finished, it is possible to read maximum texture size from the object.
     */
    private boolean initialized = false;

    /**
     * Activity-level public constructor. Should be implemented by the child classes.
     * @throws IllegalArgumentException
     *      - If windowManager, applicationContext or applicationDataProvider are null
     *      - If the application context does not have activity manager service available
     *      - If the application context does not have package manager available
     * @param windowManager
     *      Designated window manager instance.
     * @param applicationContext
     *      Application context used to fetch application-wide information about the device.
     * @param applicationDataProvider
     *      A provider used to get information whether application has a given feature enabled.
     */
    public AbstractDeviceInfo(final WindowManager windowManager, final Context applicationContext, final ResourceProvider applicationDataProvider) {
        if (windowManager == null) {
            throw new IllegalArgumentException("windowManager cannot be null");
        }

        if (applicationContext == null) {
            throw new IllegalArgumentException("applicationContext cannot be null");
        }

        if (applicationDataProvider == null) {
            throw new IllegalArgumentException("applicationDataProvider cannot be null");
        }
        this.context = applicationContext;

        this.windowManager = windowManager;
        this.displayMetrics = new DisplayMetrics();
        // Captured once here, so later display changes are not reflected in getDensity, which
        // reads only this object's density.
        this.windowManager.getDefaultDisplay().getMetrics(this.displayMetrics);

        // Looked up only after the null checks, so the context is known to be non-null. A missing
        // service makes construction fail instead of a later call.
        this.activityManager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (this.activityManager == null) {
            throw new IllegalArgumentException("applicationContext has to have activity service available.");
        }

        this.packageManager = applicationContext.getPackageManager();
        if (this.packageManager == null) {
            throw new IllegalArgumentException("applicationContext has to have package manager available.");
        }

        this.dataProvider = applicationDataProvider;
    }

    /**
     * Returns whether the maximum texture size was already initialized. This variable should be enclosed in synchronization on
     * {@link #lock} object.
     *
     * @return True, if the maximum texture size was already initialized, false otherwise.
     */
    private boolean isInitialized() {
        // Reads go through the lock so a flag set by initMaxTextureSize on the OpenGL thread is
        // seen by threads waiting in waitForMaxTextureSize.
        synchronized (this.lock) {
            return this.initialized;
        }
    }

    /**
     * Instance android app activity manager.
     */
    private final ActivityManager activityManager;

    @Override
    public float getDensity() {
        return this.displayMetrics.density;
    }

    /**
     * Converts rotation enumeration type to degrees of rotation.
     *
     * @param rotationType
     *      Rotation enumeration type. Android Surface rotation value is expected.
     *
     * @return Degrees of rotation corresponding to the given rotation enumeration type.
     */
    protected int rotationToDegrees(final int rotationType) {
        switch(rotationType) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                // Any value other than the four Surface constants is rejected rather than mapped
                // to 0.
                throw new IllegalArgumentException(String.format(Locale.US, "Rotation type '%d' is not supported.", rotationType));
        }
    }

    /**
     * Returns height of the action bar.
     *
     * @param activityContext
     *      Activity context used for retrieving the action bar size.
     *
     * @return Action bar height on the current device when using provided activity context.
     */
    protected int getActionBarHeight(final Context activityContext) {
        final int[] attrs = new int[]{R.attr.actionBarSize};
        final TypedArray ta = activityContext.obtainStyledAttributes(new TypedValue().data, attrs);
        // Falls back to 0 when the theme does not resolve actionBarSize.
        final int actionBarHeight = ta.getDimensionPixelSize(0, 0);
        // The TypedArray must be recycled, so the height is copied out before that.
        ta.recycle();

        return actionBarHeight;
    }

    @Override
    public Size getUsableSize(final boolean containsActionBar, final Context activityContext) {
        // The activity context is required and checked only when an action bar is present. Without
        // one it may be null.
        int actionBarHeight = 0;
        if (containsActionBar) {
            Preconditions.checkNotNull(activityContext, "activityContext");
            actionBarHeight = this.getActionBarHeight(activityContext);
        }

        final int statusBarHeight = this.getStatusBarHeight();
        // Fresh metrics are read on each call, so the result follows the current rotation, unlike
        // displayMetrics captured in the constructor.
        final DisplayMetrics dm = new DisplayMetrics();
        this.windowManager.getDefaultDisplay().getMetrics(dm);
        final int height = dm.heightPixels;
        final int width = dm.widthPixels;

        // Example: a 1080x1920 screen with a 63 px status bar and a 168 px action bar gives
        // 1080x1689.
        final int usableHeight = height - (statusBarHeight + actionBarHeight);
        // Each side must lie strictly between 100 and 40000 px. Anything else is invalid,
        // including a negative height when the bars exceed the screen.
        if (width > 100 && width < 40000 && usableHeight > 100 && usableHeight < 40000) {
            final float ratioProtection = (float)width / (float)usableHeight;
            // The ratio bounds are inclusive: the width may be from 1/20 to 20 times the usable
            // height.
            if (ratioProtection >= 0.05f && ratioProtection <= 20.0f) {
                return new Size(width, usableHeight);
            } else {
                throw new IllegalStateException("Usable width or height are not valid.");
            }
        }

        throw new IllegalStateException("Usable width or height are not valid.");
    }

    @Override
    public boolean isPackageInstalled(final String packageName) {
        // Null or empty names are rejected before the package manager is asked.
        Preconditions.checkNotEmpty(packageName, "packageName");

        try {
            // Flag 0 requests no extra package details; only whether the exception is thrown
            // matters.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public int getRotationDegrees() {
        return this.rotationToDegrees(this.windowManager.getDefaultDisplay().getRotation());
    }

    @Override
    public int waitForMaxTextureSize(final int timeoutMs) {
        // Waiting is counted in 100 ms steps, not measured on a clock, so any sleep overrun adds
        // to the real time spent.
        final int waitTime = 100; // Time between two checks.
        int currentWaitTime = 0; // Time spent waiting so far.
        while (!this.isInitialized()) {
            // Checked before each sleep, so a timeout of 0 still sleeps once, and a timeout of 250
            // gives up at a count of 300. An already initialized size returns at once.
            if (currentWaitTime > timeoutMs) {
                throw new IllegalStateException("Unable to get maximum texture size - it was not initialized within the timeout.");
            }

            try {
                Thread.sleep(waitTime);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the counter still advances, so an interrupt
                // cannot keep the loop from reaching the timeout.
                Thread.currentThread().interrupt();
            }
            currentWaitTime += waitTime;
        }

        // The flag only ever changes from false to true, so this cannot throw after the loop has
        // ended.
        return this.getMaxTextureSize();
    }

    @Override
    public int getMaxTextureSize() {
        synchronized (this.lock) {
            // Java monitors are reentrant, so calling isInitialized while holding the lock does
            // not deadlock.
            if (!this.isInitialized()) {
                throw new IllegalStateException("Unable to get maximum texture size - it was not yet initialized.");
            }

            return this.maxTextureSize;
        }
    }

    @Override
    public int dpToPx(final int valueDp) {
        if (valueDp < 0) {
            throw new IllegalArgumentException("valueDP cannot be negative.");
        }
        // Adding 0.5 before truncating rounds half up: 3 dp at density 1.5 is 4.5, plus 0.5 gives
        // 5 px.
        return (int) (valueDp * this.getDensity() + 0.5f);
    }

    @Override
    public void initMaxTextureSize() {
        // Must run on a thread with a current OpenGL context. The value and the flag are written
        // under one lock, so readers never see the flag without the value.
        synchronized (this.lock) {
            int[] retValue = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, retValue, 0);
            this.maxTextureSize = retValue[0];

            // The reported maximum texture size is not guaranteed to be a power of 2, so round it down to the closest
            // power of 2 that does not exceed it.
            if (this.maxTextureSize > 0) {
                // Example: a reported 4000 becomes 2048, while 4096 stays 4096. Zero or negative
                // values are stored unchanged.
                int power = 1;
                while (power * 2 <= this.maxTextureSize) {
                    power *= 2;
                }
                this.maxTextureSize = power;
            }

            // Set even when the reported size is zero or negative, so waiters get that value
            // instead of timing out.
            this.initialized = true;
        }
    }

    @Override
    public boolean isLargeMemoryClass() {
        // Strictly above 36 MB, so a memory class of exactly 36 is not large.
        return this.activityManager.getMemoryClass() > 36;
    }

    @Override
    public int getMemoryClassMb() {
        return this.activityManager.getMemoryClass();
    }

    @Override
    public boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    @Override
    public boolean isExternalStorageReadable() {
        final String state = Environment.getExternalStorageState();
        // Read-only media counts as readable here, but not as mounted in isExternalStorageMounted.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    @Override
    public boolean isTablet() {
        return this.dataProvider.isEnabled(R.bool.isTablet);
    }

    /**
     * Returns height of the status bar or 0 if the status bar height resource is not available.
     *
     * @return Height of the status bar in pixels.
     */
    protected int getStatusBarHeight() {
        // getIdentifier returns 0 when the platform has no such dimension, which yields a height
        // of 0.
        final int resourceId = this.context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return this.context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
