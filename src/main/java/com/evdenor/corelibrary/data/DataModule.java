package com.evdenor.corelibrary.data;

import android.content.Context;
import android.os.Build;

import com.evdenor.corelibrary.logging.Logger;

/**
 * This class contains the Dagger module that provides data related dependency injections.
 */
public class DataModule {
    /**
     * Provides <code>ResourceProvider</code> instance based on the provided parameters.
     *
     * @param logger      Provided <code>Logger</code> instance.
     * @param context     Provided <code>Context</code> instance.
     * @param fileManager Provided <code>FileManager</code> instance.
     * @return <code>ResourceProvider</code> instance based on the provided parameters.
     */
    public ResourceProvider provideDataProvider(final Logger logger,
                                                final Context context,
                                                final FileManager fileManager) {
        // Each provide method builds a new instance per call; nothing is kept in the module.
        return new ApplicationDataProvider(logger, context, fileManager);
    }

    /**
     * Provides <code>PreferenceStore</code> instance based on the provided parameters.
     *
     * @param context Provided <code>Context</code> instance.
     * @return <code>PreferenceStore</code> instance based on the provided parameters.
     */
    public PreferenceStore providePreferences(final Context context) {
        return new PreferencesStore(context);
    }

    /**
     * Provides <code>FileManager</code> instance based on the provided parameters.
     *
     * @param logger Provided <code>Logger</code> instance.
     * @return <code>FileManager</code> instance based on the provided parameters.
     */
    public FileManager provideFileManager(final Logger logger) {
        return new DefaultFileManager(logger);
    }

    /**
     * Provides <code>ExifHelper</code> instance based on the provided parameters.
     *
     * @param logger Provided <code>Logger</code> instance.
     * @return <code>ExifHelper</code> instance based on the provided parameters.
     */
    public ExifHelper provideExifProcessor(final Logger logger) {
        final int androidVersion = Build.VERSION.SDK_INT;

        // For example, SDK_INT 7 gives Eclair, 8 gives Froyo, 9 and 10 give Gingerbread, and 11 or
        // above gives Honeycomb. Below 5 a RuntimeException is thrown instead of returning null.
        if (androidVersion < 5) {
            throw new RuntimeException("Unable to get EXIF processor for Android version lower than 5 (Eclair).");
        } else if (androidVersion < 8) {
            return new ExifProcessorEclair(logger);
        } else if (androidVersion < 9) {
            return new ExifProcessorFroyo(logger);
        } else if (androidVersion < 11) {
            return new ExifProcessorGingerbread(logger);
        } else {
            return new ExifProcessorHoneycomb(logger);
        }
    }
}
