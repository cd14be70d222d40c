package com.evdenor.corelibrary.activity;

/**
 * Defines activity lifecycle callbacks forwarded to presenters.
 */
public interface ActivityLifecycle {
    /**
     * Named after the Android activity lifecycle methods they are forwarded from.
     */
    void onStart();
    void onResume();
    void onPause();
    void onStop();
}
