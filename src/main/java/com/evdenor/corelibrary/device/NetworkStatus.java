package com.evdenor.corelibrary.device;

/**
 * Provides requested information about the Android device network status.
 */
public interface NetworkStatus {
    /**
     * Returns whether the device has an active network connection.
     *
     * @return True, if there is an active network and it is connected.
     */
    public boolean isConnected();

    /**
     * Returns whether data saver applies to the current network. Data saver is available only starting from API 24.
     * Before this, this method always returns false.
     *
     * @return True, if the active network is metered and data saver is enabled (also when the application is whitelisted).
     */
    public boolean isDataSaverRestricted();
}
