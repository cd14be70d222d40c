package com.evdenor.corelibrary.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Builds intents.
 */
public class IntentUtils {

    /**
     * Builds an ACTION_SEND intent sharing file through the FileProvider of authority, with a read
     * grant for the receiver.
     *
     * @return The intent, or null if the file cannot be shared through the provider.
     */
    public static Intent createShareIntent(File file, String mimeType, Context context, String authority, String text) {
        final Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, authority, file);
        } catch (IllegalArgumentException e) {
            return null;
        }
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
