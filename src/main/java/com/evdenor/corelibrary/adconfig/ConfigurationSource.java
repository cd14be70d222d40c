package com.evdenor.corelibrary.adconfig;

/**
 * Interface for objects that provide configuration data.
 */
public interface ConfigurationSource {
    /**
     * Loads configuration.
     * @return Loaded configuration or null.
     */
    String loadConfiguration();
}
