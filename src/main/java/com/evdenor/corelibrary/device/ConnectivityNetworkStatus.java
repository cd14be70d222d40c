package com.evdenor.corelibrary.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Retrieves device network status through ConnectivityManager.
 */
class ConnectivityNetworkStatus implements NetworkStatus {
    private final ConnectivityManager connectivityManager;

    /**
     * Public constructor.
     *
     * @throws IllegalStateException
     *      - If connectivity manager is not available.
     * @param applicationContext
     *      Application context used for getting configuration of the Android device.
     */
    public ConnectivityNetworkStatus(final Context applicationContext) {
        this.connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            throw new IllegalStateException("Connectivity manager not available.");
        }
    }

    // Requires API 24; data saver is on, whether or not the application is whitelisted.
    private boolean isRestrictedOnMetered() {
        // An unmetered network is never restricted, whatever the data saver setting.
        if (!connectivityManager.isActiveNetworkMetered()) {
            return false;
        }
        // A whitelisted status still means data saver is on, so only the disabled status yields
        // false.
        final int restrictBackgroundStatus = connectivityManager.getRestrictBackgroundStatus();
        return restrictBackgroundStatus == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED
                || restrictBackgroundStatus == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED;
    }

    @Override
    public boolean isConnected() {
        NetworkInfo ni = this.connectivityManager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as not connected.
        return ni != null && ni.isConnected();
    }

    @Override
    public boolean isDataSaverRestricted() {
        // The API 24 calls are reached only through this check; below it the answer is always
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return isRestrictedOnMetered();
        }
        return false;
    }
}
