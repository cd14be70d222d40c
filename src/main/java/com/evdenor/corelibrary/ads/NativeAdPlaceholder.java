/*
 * Plain FrameLayout subclass with no extra state or logic; every constructor passes its arguments
 * straight to FrameLayout.
 */
package com.evdenor.corelibrary.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Placeholder elements that allow to display native ads in-place (in layouts).
 */
public class NativeAdPlaceholder extends FrameLayout {
    public NativeAdPlaceholder(Context context) {
        super(context);
    }

    /**
     * Needed for inflation from XML layouts, which supply the parsed attributes here.
     */
    public NativeAdPlaceholder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdPlaceholder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
