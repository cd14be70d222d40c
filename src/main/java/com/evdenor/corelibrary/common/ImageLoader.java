package com.evdenor.corelibrary.common;

import android.widget.ImageView;

/**
 * Loads images into views.
 */
public interface ImageLoader {
    /**
     * Loads image data for specific view.
     * @param lifecycleCallbacks Lifecycle callbacks used by ImageLoader.
     * @param newView New image view.
     * @param destroyTimeoutMillis Timeout in milliseconds.
     */
    void load(LifecycleCallbacks lifecycleCallbacks,
              StateChecker stateChecker,
              ImageView newView,
              long destroyTimeoutMillis);

    /** Cancels all loader tasks. */
    void cancelAll();
}
