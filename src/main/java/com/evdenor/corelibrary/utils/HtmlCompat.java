/*
 * Parses HTML into Spanned text and picks the Html.fromHtml overload that fits the running API
 * level.
 */
package com.evdenor.corelibrary.utils;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class HtmlCompat {
    
    /**
     * Returns spanned text compatible with all Android versions.
     */
    public static Spanned fromHtml(String source, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
        // From Android N the flag overload is called with FROM_HTML_MODE_LEGACY. Older levels use
        // the three-argument overload, which takes no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY, imageGetter, tagHandler);
        } else {
            return Html.fromHtml(source, imageGetter, tagHandler);
        }
    }
}
