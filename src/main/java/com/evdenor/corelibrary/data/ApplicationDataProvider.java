/*
 * Reads Android app resources and asset files for ResourceProvider callers. A failed lookup either
 * returns null (raw text, assets, drawables by name, bitmap size) or is logged and rethrown
 * (color, dimension, string and boolean lookups). Text from raw resources and from assets both
 * goes through the private readStream, which joins lines with "\n". Byte reads of assets are
 * handed to the injected FileManager together with the caller's Cancellable and length cap. The
 * three collaborators are set once in the constructor and never reassigned.
 */
package com.evdenor.corelibrary.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Pair;

import com.evdenor.corelibrary.common.Cancellable;
import com.evdenor.corelibrary.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * This class contains the default implementation of <code>ResourceProvider</code>.
 */
public class ApplicationDataProvider implements ResourceProvider {
    /**
     * TAG used for logging.
     */
    private static final String TAG = "ApplicationDataProvider";

    /**
     * Logger that should be used for logging.
     */
    private final Logger logger;

    /**
     * Application context that should be used.
     */
    private final Context context;

    /**
     * <code>FileManager</code> instance that should be used.
     */
    private final FileManager fileManager;

    /**
     * Creates a new ApplicationDataProvider.
     *
     * @param applicationContext The application context.
     * @param fileManager        <code>FileManager</code> instance that should be used. This cannot be null.
     * @param logger             Logger instance that should be used. This cannot be null.
     * @throws java.lang.IllegalArgumentException In case <code>logger</code>, <code>applicationContext</code>
     *                                            or <code>fileManager</code> is null.
     */
    public ApplicationDataProvider(
            final Logger logger,
            final Context applicationContext,
            final FileManager fileManager) {
        // Each dependency is checked in turn, so when several are null the context message is the
        // one reported; no field is assigned until all three checks pass.
        if (applicationContext == null) {
            throw new IllegalArgumentException("applicationContext cannot be null.");
        }

        if (logger == null) {
            throw new IllegalArgumentException("logger cannot be null.");
        }

        if (fileManager == null) {
            throw new IllegalArgumentException("fileManager cannot be null.");
        }

        this.logger = logger;
        this.context = applicationContext;
        this.fileManager = fileManager;
    }

    /**
     * A missing id makes openRawResource throw NotFoundException, which is caught, logged and
     * turned into null. The explicit null check covers a stream that comes back null. The opened
     * stream is then passed to readStream, which closes it.
     */
    @Override
    public String readRawText(final int resourceId) {
        final InputStream inputStream;
        try {
            inputStream = context.getResources().openRawResource(resourceId);
        } catch (Resources.NotFoundException e) {
            logger.verbose(TAG, "Unable to open the stream from raw resource id '" + resourceId + "'.", e);
            return null;
        }

        if (inputStream == null) {
            logger.verbose(TAG, "Unable to open the stream from raw resource id '" + resourceId + "'.");
            return null;
        }

        // It is null if reading fails.
        return readStream(inputStream);
    }

    /**
     * There is no try/catch here; BitmapFactory.decodeResource returns null when the resource
     * cannot be decoded, so callers must check the result for null.
     */
    @Override
    public Bitmap getBitmap(final int resourceId) {
        return BitmapFactory.decodeResource(context.getResources(), resourceId);
    }

    /**
     * The path is resolved against the app's assets as given. Unlike loadBytes, this method does
     * not validate the path before opening it.
     */
    @Override
    public String loadText(final String filePath) {
        logger.error(TAG, "Loading text asset: \"" + filePath + "\".");

        final InputStream inputStream;
        try {
            inputStream = context.getAssets().open(filePath);
        } catch (final IOException e) {
            logger.verbose(TAG, "Unable to open asset stream: \"" + filePath + "\".", e);
            return null;
        }

        if (inputStream == null) {
            logger.verbose(TAG, "Unable to open asset stream: \"" + filePath + "\".");
            return null;
        }

        // The result is the asset's text with each line ending normalized to "\n" and no trailing
        // newline, or null if reading failed.
        return readStream(inputStream);
    }

    /**
     * Resolves a color resource through ContextCompat.getColor. Unlike readRawText, a missing
     * resource is logged and then rethrown, so callers get NotFoundException rather than a default
     * value.
     */
    @Override
    public int getInt(final int resourceId) {
        try {
            return ContextCompat.getColor(context, resourceId);
        } catch (Resources.NotFoundException e) {
            logger.verbose(TAG, String.format(Locale.US, "Unable to retrieve color resource with id '%d'.",
                    resourceId), e);
            throw e;
        }
    }

    /**
     * getDimension returns the value already scaled to pixels for the current display metrics; for
     * example, 16dp on a device with density 2.0 gives 32.0.
     */
    @Override
    public float getFloat(final int resourceId) {
        try {
            return context.getResources().getDimension(resourceId);
        } catch (Resources.NotFoundException e) {
            logger.verbose(TAG, String.format(Locale.US, "Unable to retrieve dimension resource with id '%d'.",
                    resourceId), e);
            throw e;
        }
    }

    /**
     * A missing id is logged and the NotFoundException is rethrown, the same pattern as the color
     * and dimension lookups.
     */
    @Override
    public String getString(final int resourceId) {
        try {
            return context.getResources().getString(resourceId);
        } catch (Resources.NotFoundException e) {
            logger.verbose(TAG, String.format(Locale.US, "Unable to retrieve string resource with id '%d'.",
                    resourceId), e);
            throw e;
        }
    }

    /**
     * Reads a boolean resource; a missing id is logged and rethrown rather than mapped to false.
     */
    @Override
    public boolean isEnabled(final int resourceId) {
        try {
            return context.getResources().getBoolean(resourceId);
        } catch (Resources.NotFoundException e) {
            logger.verbose(TAG, String.format(Locale.US, "Unable to retrieve boolean resource with id '%d'.",
                    resourceId), e);
            throw e;
        }
    }

    /**
     * Looks the drawable up by resource name rather than by id. getIdentifier searches the app's
     * own package under the type "drawable" and returns 0 when no such name exists; that case
     * becomes a null result.
     */
    @Override
    public Drawable getDrawable(final String name) {
        // Whitespace-only names such as "  " are rejected as well, because trim() reduces them to
        // "".
        if (name == null || name.trim().equals("")) {
            throw new IllegalArgumentException("name cannot be null or whitespace.");
        }

        final int id = context.getResources().getIdentifier(
                name, "drawable", context.getPackageName());

        if (id == 0) {
            logger.verbose(TAG, "Unable to get the drawable resource identifier for name: \""
                    + name + "\".");
            return null;
        }

        final Drawable drawable;
        try {
            drawable = ContextCompat.getDrawable(context, id);
        } catch (Resources.NotFoundException e) {
            logger.verbose(
                    TAG, "Unable to retrieve drawable resource with the identifier: '" + id + "'.", e);
            return null;
        }

        // The bounds are set to the drawable's intrinsic size so it can be drawn without further
        // sizing; for example, a 48x48 image gets bounds (0, 0, 48, 48).
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }

        return drawable;
    }

    /**
     * Checks the path and the cancellable, opens the asset, then leaves all reading to
     * fileManager.readStream with the caller's cancellable and maxLength and a null last argument.
     * Failures to open the asset yield null.
     */
    @Override
    public byte[] loadBytes(final String filePath, final Cancellable cancellable, final long maxLength) {
        // Only null and the exact empty string are rejected here. A whitespace-only path goes on
        // to the open step, where an IOException is caught and turned into null.
        if (filePath == null || filePath.equals("")) {
            throw new IllegalArgumentException("filePath cannot be null / empty.");
        }

        if (cancellable == null) {
            throw new IllegalArgumentException("cancelable cannot be null.");
        }

        logger.error(TAG, "Loading asset: \"" + filePath + "\".");

        final InputStream inputStream;
        try {
            inputStream = context.getAssets().open(filePath);
        } catch (final IOException e) {
            logger.verbose(TAG, "Unable to open asset stream: \"" + filePath + "\".", e);

            return null;
        }

        if (inputStream == null) {
            logger.verbose(TAG, "Unable to open asset stream: \"" + filePath + "\".");
            return null;
        }

        return fileManager.readStream(inputStream, cancellable, maxLength, null);
    }

    /**
     * With inJustDecodeBounds set, BitmapFactory reads only the image header and fills outWidth
     * and outHeight without allocating pixels, so even a large image's size is cheap to get.
     */
    @Override
    public Pair<Integer, Integer> getSize(final int resourceId) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resourceId, options);

        // Both dimensions must be positive. When the resource is not a decodable image, null is
        // returned instead of a zero or negative size.
        if (options.outWidth > 0 && options.outHeight > 0) {
            return new Pair<Integer, Integer>(options.outWidth, options.outHeight);
        } else {
            return null;
        }
    }

    /**
     * Reads the input stream and converts it into a string.
     *
     * @param inputStream Input stream to read.
     * @return Read input stream contents converted into a string.
     */
    private String readStream(final InputStream inputStream) {
        // InputStreamReader uses the platform default charset here, which on Android is UTF-8.
        final BufferedReader bufferedReader =
                new BufferedReader(new InputStreamReader(inputStream));
        final StringBuilder contentsBuilder = new StringBuilder();

        try {
            String line;
            // readLine strips each line terminator (\n, \r or \r\n) and "\n" is appended after
            // every line; for example, "a\r\nb" becomes "a\nb\n" before the trim below.
            while ((line = bufferedReader.readLine()) != null) {
                contentsBuilder.append(line).append("\n");
            }
        } catch (IOException e) {
            logger.verbose(TAG, "Error while reading stream.", e);
            // A read error discards any partial content and returns null, but the finally block
            // still closes the reader.
            return null;
        } finally {
            try {
                // Closing the BufferedReader also closes the wrapped InputStream, so callers give
                // up ownership of the stream when they call this method.
                bufferedReader.close();
            } catch (IOException e) {
                logger.verbose(TAG, "Error while closing buffered reader.", e);
            }
        }

        // Removes the newline added after the last line, so "a\nb\n" ends as "a\nb"; a file ending
        // in "a\n" also comes back as "a". An empty stream skips this step and yields "".
        if (contentsBuilder.length() > 0) {
            contentsBuilder.deleteCharAt(contentsBuilder.length() - 1);
        }

        return contentsBuilder.toString();
    }
}
