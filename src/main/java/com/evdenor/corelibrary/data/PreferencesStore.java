/*
 * Reads and writes int and String values in the application's default SharedPreferences, keyed by
 * a non-empty identifier. Each call fetches the default preferences again from the stored context
 * rather than keeping a reference. Writes use commit(), so they finish synchronously before the
 * method returns.
 */
package com.evdenor.corelibrary.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class contains the default implementation of <code>PreferenceStore</code> which
 * stores data using shared preferences.
 */
class PreferencesStore implements PreferenceStore {
    /**
     * Application context.
     */
    private final Context context;

    /**
     * Creates a new <code>PreferencesStore</code>.
     *
     * @param applicationContext Application context. This cannot be null.
     * @throws IllegalArgumentException In case <code>applicationContext</code> is null.
     */
    public PreferencesStore(final Context applicationContext) {
        if (applicationContext == null) {
            throw new IllegalArgumentException("applicationContext cannot be null.");
        }

        this.context = applicationContext;
    }

    @Override
    public int getInt(final String identifier, final int defaultValue) {
        // Only null and "" are rejected; whitespace identifiers such as " " are accepted and
        // stored as their own keys.
        if (identifier == null || identifier.equals("")) {
            throw new IllegalArgumentException("identifier cannot be null or empty.");
        }

        // A missing key yields defaultValue; if the key holds a value of another type,
        // SharedPreferences throws ClassCastException.
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(identifier, defaultValue);
    }

    @Override
    public String getString(final String identifier, final String defaultValue) {
        if (identifier == null || identifier.equals("")) {
            throw new IllegalArgumentException("identifier cannot be null or empty.");
        }

        // A missing key returns defaultValue as passed, which may itself be null.
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getString(identifier, defaultValue);
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void putInt(final String identifier, final int value) {
        if (identifier == null || identifier.equals("")) {
            throw new IllegalArgumentException("identifier cannot be null or empty.");
        }

        final SharedPreferences.Editor sharedPreferencesEditor =
                android.preference.PreferenceManager
                        .getDefaultSharedPreferences(context).edit();
        sharedPreferencesEditor.putInt(identifier, value);
        // commit() writes to disk synchronously on the calling thread, and its boolean success
        // result is not checked here.
        sharedPreferencesEditor.commit();
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void putString(final String identifier, final String value) {
        if (identifier == null || identifier.equals("")) {
            throw new IllegalArgumentException("identifier cannot be null or empty.");
        }

        final SharedPreferences.Editor sharedPreferencesEditor =
                android.preference.PreferenceManager
                        .getDefaultSharedPreferences(context).edit();
        // Passing a null value to SharedPreferences.Editor.putString removes the key, so
        // putString(id, null) acts as a delete.
        sharedPreferencesEditor.putString(identifier, value);
        sharedPreferencesEditor.commit();
    }
}
