package com.evdenor.corelibrary.common;

import android.graphics.drawable.Drawable;
import android.text.Html;

import com.evdenor.corelibrary.data.ResourceProvider;

/**
 * ImageGetter that provides drawables for image sources in Html strings.
 */
public class HtmlImageGetter implements Html.ImageGetter {
    private final ResourceProvider dataProvider;

    /**
     * Initializes {@link HtmlImageGetter}.
     * @param dataProvider Provider used to obtain images from. Cannot be null.
     */
    public HtmlImageGetter(ResourceProvider dataProvider) {
        if (dataProvider == null) {
            throw new IllegalArgumentException("dataProvider cannot be null.");
        }

        this.dataProvider = dataProvider;
    }

    @Override
    public Drawable getDrawable(String path) {
        Drawable drawable = null;

        // A null, empty or whitespace-only path returns null without querying the provider. A
        // non-blank path is passed on untrimmed.
        if (path != null && !path.trim().equals("")) {
            // Only the text after the last dot is cut. Example: "img/a.b.png" becomes "img/a.b",
            // and "img.v2/pic" becomes "img".
            int pointIndex = path.lastIndexOf('.');
            String drawablePath = path;

            // Strip the file extension.
            if (pointIndex != -1) {
                drawablePath = path.substring(0, pointIndex);
            }

            drawable = dataProvider.getDrawable(drawablePath);
        }

        return drawable;
    }
}
