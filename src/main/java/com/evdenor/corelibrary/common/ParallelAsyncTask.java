package com.evdenor.corelibrary.common;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

/**
 * AsyncTask that runs on the thread pool executor, if system supports it, or falls back
 * to plain execution.
 */
public abstract class ParallelAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    /**
     * In case of SDK version greater or equal to 11, this method
     * uses {@link AsyncTask#THREAD_POOL_EXECUTOR}. Otherwise,
     * the task is run via {@link #execute(Object[])}.
     */
    @SafeVarargs
    @SuppressLint("NewApi")
    public final void executeParallel(Params... params) {
        // executeOnExecutor does not exist below API 11, so plain execute is used there. The
        // NewApi lint warning is suppressed because of this runtime check.
        if (Build.VERSION.SDK_INT >= 11) {
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            this.execute(params);
        }
    }
}
