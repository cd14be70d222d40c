package com.evdenor.corelibrary.data;

/**
 * Platform independent preference storage.
 */
public interface PreferenceStore {

    /**
     * Tries to read int value with given preference key. If such key does not exist, returns the default
     * value.
     *
     * @param key Preference key.
     * @param defaultValue If key does not exist, return the default value.
     * @return Value or default value, if key does not exist.
     */
    int getInt(String key, int defaultValue);

    /**
     * Tries to read string value with given preference key. If such key does not exist, returns the default
     * value.
     *
     * @param key Preference key.
     * @param defaultValue If key does not exist, return the default value.
     * @return Value or default value, if key does not exist.
     */
    String getString(String key, String defaultValue);

    /**
     * Saves int value with given preference key.
     *
     * @param key Preference key.
     * @param value Value to be stored.
     */
    void putInt(String key, int value);

    /**
     * Saves string value with given preference key.
     *
     * @param key Preference key.
     * @param value Value to be stored.
     */
    void putString(String key, String value);
}
