package com.evdenor.corelibrary.device;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import com.evdenor.corelibrary.data.ResourceProvider;

/**
 * This class is used for creating {@link DeviceInfo}, {@link NetworkStatus} and {@link Identifiable} instances. The
 * {@link DeviceInfo} implementation is chosen by the Android version of the device.
 */
public class DeviceInfoFactory {
    /**
     * Returns a new instance of {@link DeviceInfo}. If device's API version is 13 or higher, this method returns an instance
     * of {@link NewApiDeviceInfo} which uses methods not available on the older API. Otherwise, it returns an instance of
     * {@link LegacyDeviceInfo}. API versions lower than 8 are not supported.
     *
     * @param windowManager
     *      Designated window manager instance.
     * @param applicationContext
     *      Application context used to fetch application-wide information about the device.
     * @param dataProvider
     *      Application data provider used to get information whether an application has specific feature enabled.
     */
    public DeviceInfo createDeviceInfo(final WindowManager windowManager, final Context applicationContext, final ResourceProvider dataProvider) {
        // Three bands: below API 8 throws, 8 to 12 gets LegacyDeviceInfo, and 13 and up gets
        // NewApiDeviceInfo, matching the API level that added Display.getSize.
        if (Build.VERSION.SDK_INT < 8) {
            throw new RuntimeException("Unable to get Device information provider for Android version lower than 8 (Froyo).");
        } else if (Build.VERSION.SDK_INT < 13) {
            return new LegacyDeviceInfo(windowManager, applicationContext, dataProvider);
        } else {
            return new NewApiDeviceInfo(windowManager, applicationContext, dataProvider);
        }
    }

    /**
     * Returns a new instance of {@link NetworkStatus}, implemented by {@link ConnectivityNetworkStatus}.
     */
    public NetworkStatus createNetworkStatus(final Context applicationContext) {
        // Each call builds a new instance, and its constructor throws IllegalStateException when
        // the connectivity service is missing.
        return new ConnectivityNetworkStatus(applicationContext);
    }

    /**
     * Returns a new instance of {@link Identifiable}.
     */
    public Identifiable createIdentifiable(final Context applicationContext) {
        // Each call builds a new instance.
        return new IdentifiableImpl(applicationContext);
    }
}
