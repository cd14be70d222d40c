/*
 * A FrameLayout subclass adding no behaviour; each constructor forwards unchanged to its
 * FrameLayout counterpart.
 */
package com.evdenor.corelibrary.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Placeholder elements that allow to display ad banners in-place (in layouts).
 */
public class BannerAdPlaceholder extends FrameLayout {
    public BannerAdPlaceholder(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this form when the view is declared in XML.
     */
    public BannerAdPlaceholder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerAdPlaceholder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
