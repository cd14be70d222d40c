package com.evdenor.corelibrary.adconfig;

import java.io.File;

/**
 * Interface for objects that provide ad configurations and remote asset files to the app.
 * @param <TConfigurationEntry> Ad configuration type.
 */
public interface ConfigurationProvider<TConfigurationEntry extends AdConfiguration> {

    /**
     * Gets the ad configuration that should be used.
     * @return Ad configuration.
     */
    TConfigurationEntry getConfiguration();

    /**
     * Gets the flag indicating whether the ad configuration is available.
     * @return Flag indicating whether the ad configuration is available.
     */
    boolean isAvailable();

    /**
     * Gets the local file of the remote asset with specified name.
     * @param name Name of the remote asset.
     * @return Local copy of remote asset file.
     */
    File getCachedFile(String name);
}
