/*
 * Keeps a width and height in memory, backed by the preference store under two integer keys. load
 * fills the cache from preferences once, save updates the cache at once and writes on a background
 * task, and getSize reads only the cache. One lock guards the cached size across threads.
 */
package com.evdenor.effects.size;

import com.evdenor.corelibrary.common.ParallelAsyncTask;
import com.evdenor.corelibrary.common.Size;
import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.utils.Preconditions;

public class SharedPrefsSizeStore implements SizeStore {
    private final Object lock = new Object();
    private final PreferenceStore preferences;
    /**
     * Stays null until load finds a stored size or save is called, so getSize may return null.
     */
    private Size cachedSize;

    public SharedPrefsSizeStore(PreferenceStore appPreferences) {
        Preconditions.checkNotNull(appPreferences, "applicationSharedPreferencesProvider");
        this.preferences = appPreferences;
    }

    @Override
    public void load() {
        synchronized (lock) {
            // Skips reading when a size is already cached, so an earlier save is not overwritten
            // by older stored values.
            if (cachedSize == null) {
                int width = preferences.getInt("usable_land_width_id", 0);
                int height = preferences.getInt("usable_land_height_id", 0);
                // A stored 0 or negative dimension, including the 0 default for a missing key,
                // leaves the cache null.
                if (width > 0 && height > 0) {
                    cachedSize = new Size(width, height);
                }
            }
        }
    }

    @Override
    public void save(Size size) {
        Preconditions.checkNotNull(size, "size");
        synchronized (lock) {
            cachedSize = size;
            // The write happens off the calling thread; its key names must match those read in
            // load.
            new SaveSizeTask(preferences).executeParallel(cachedSize);
        }
    }

    @Override
    public Size getSize() {
        synchronized (lock) {
            return cachedSize;
        }
    }

    // Writes the size to the preferences in the background.
    private static class SaveSizeTask extends ParallelAsyncTask<Size, Void, Void> {
        private final PreferenceStore preferences;

        private SaveSizeTask(PreferenceStore preferences) {
            this.preferences = preferences;
        }

        @Override
        protected Void doInBackground(Size... params) {
            preferences.putInt("usable_land_width_id", params[0].width);
            preferences.putInt("usable_land_height_id", params[0].height);
            return null;
        }
    }
}
