package com.evdenor.corelibrary.common;

/**
 * Lifecycle callbacks used by {@link ImageLoader}.
 */
public interface LifecycleCallbacks {
    /**
     * The two methods here are state queries. The four below are event notifications.
     */
    boolean isReady();
    boolean isActive();

    void onLoadingStarted();
    void onLoadingFinished();
    void onInitTestReading();
    void onProcessing();
}
