package com.evdenor.corelibrary.common;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.evdenor.corelibrary.ads.AdManager;
import com.evdenor.corelibrary.adconfig.AdConfiguration;
import com.evdenor.corelibrary.adconfig.ConfigurationProvider;
import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.device.NetworkStatus;
import com.evdenor.corelibrary.ui.SpinnerAnimations;

/**
 * Class used for managing initialization on application startup. It executes long running operations on different
 * threads, shows loading image and determines when all loading finished to fire LifecycleCallbacks#onLoadingFinished() event.
 */
public class InitializationController implements ImageLoader {

    /**
     * Preferences used to store the init test flag.
     */
    private final PreferenceStore preferences;

    /**
     * Ads manager used to manage ads inside an activity.
     */
    private final AdManager adsManager;

    /**
     * NetworkStatus provider.
     */
    private final NetworkStatus networkStatusProvider;

    /**
     * Provides access to current configuration.
     */
    private final ConfigurationProvider<? extends AdConfiguration> configurationProvider;

    /**
     * Set after the init test flag was read.
     */
    private boolean preloadDone;

    /**
     * Set after the init test flag was written.
     */
    private boolean adsReady;

    /**
     * Set after readiness check done, or right away when there is no state checker.
     */
    private boolean dataReady;

    /**
     * Set once cancelAll() was called.
     */
    private boolean startAllowed;

    /**
     * Set after the final delay period elapsed.
     */
    private boolean delayElapsed;

    /**
     * The UI Image view that is shown until all activity initialization tasks are finished to avoid showing inner
     * activity views.
     */
    private ImageView loadingImageView;

    /**
     * The lifecycle callbacks listener.
     */
    private LifecycleCallbacks listener;

    /**
     * The delay period in milliseconds.
     */
    private long delayMillis;

    /**
     * Handler used for registering delayed posts. Also executes the showLoadingRunnable.
     */
    private final Handler handler = new Handler();

    /**
     * Runnable that notifies the listener, schedules the final delay and shows the loading image.
     */
    private final Runnable showLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the thread whose looper the handler was bound to when this controller was
            // built. The listener hears onLoadingStarted before the final delay is even scheduled.
            getListener().onLoadingStarted();
            // The final delay is counted from here, not from load(). With finalDelay 500,
            // delayElapsed is set 1200 ms after cancelAll() when waiting for configuration (700 +
            // 500), or 600 ms otherwise.
            handler.postDelayed(delayElapsedRunnable, delayMillis);
            showLoadingImage();
        }
    };

    /**
     * Runnable used to set delayElapsed flag after the final delay period has elapsed. Scheduled by
     * showLoadingRunnable.
     */
    private final Runnable delayElapsedRunnable = new Runnable() {
        @Override
        public void run() {
            // This is the only place delayElapsed is set, so finishing can never happen earlier
            // than cancelAll() plus its delay plus delayMillis.
            delayElapsed = true;
            tryFinish();
        }
    };

    /**
     * Synchronization object for state fields modification.
     */
    private final Object stateLock = new Object();

    /**
     * Creates new instance.
     * @param applicationSharedPreferencesProvider Application shared preferences.
     * @param networkStatusProvider NetworkStatus provider.
     * @param configurationProvider Provider used to access remote configuration data.
     * @param adsManager Ads manager that will be used to manage activity ads.
     */
    public InitializationController(
            PreferenceStore applicationSharedPreferencesProvider,
            NetworkStatus networkStatusProvider,
            ConfigurationProvider<? extends AdConfiguration> configurationProvider,
            AdManager adsManager) {
        if (applicationSharedPreferencesProvider == null) {
            throw new IllegalArgumentException("applicationSharedPreferencesProvider cannot be null.");
        }
        if (networkStatusProvider == null) {
            throw new IllegalArgumentException("networkStatusProvider cannot be null.");
        }
        if (configurationProvider == null) {
            throw new IllegalArgumentException("configurationProvider cannot be null.");
        }
        if (adsManager == null) {
            throw new IllegalArgumentException("adsManager cannot be null.");
        }
        preferences = applicationSharedPreferencesProvider;
        this.networkStatusProvider = networkStatusProvider;
        this.configurationProvider = configurationProvider;
        this.adsManager = adsManager;
    }

    /**
     * Executes specified stateChecker.
     * @param stateChecker State checker listener to be executed in background.
     */
    private void executeReadinessCheck(StateChecker stateChecker) {
        new ReadinessCheckTask(stateChecker).executeParallel();
    }

    /**
     * Helper method that fetches activity listener instance in a thread safe way.
     * @return Activity listener instance. May be null.
     */
    private LifecycleCallbacks getListener() {
        // Background tasks read the listener from doInBackground while load() writes it, so both
        // sides go through stateLock.
        synchronized(stateLock) {
            return listener;
        }
    }

    /**
     * Shows loading image.
     */
    private void showLoadingImage() {
        loadingImageView.setVisibility(View.VISIBLE);
        loadingImageView.startAnimation(SpinnerAnimations.createSpinnerAnimation());
    }

    /**
     * Stops the loading image animation and hides the loading image.
     */
    private void hideLoadingImage() {
        loadingImageView.clearAnimation();
        loadingImageView.setVisibility(View.GONE);
    }

    /**
     * Runs thread that reads init test flag.
     */
    private void runInitTestRead() {
        new InitTestReaderTask().executeParallel();
    }

    /**
     * Runs thread that saves init test flag.
     */
    private void runInitTestWrite() {
        new InitTestWriterTask().executeParallel();
    }

    /**
     * Starts processing task on a new thread if the listener is active.
     */
    private void runProcessingIfNeeded() {
        // Only an active listener gets the processing task. Its onProcessing call is not one of the
        // flags tryFinish() waits for.
        if (getListener().isActive()) {
            new ProcessingTask().executeParallel();
        }
    }

    /**
     * Called when the init test flag was read. Calls cancelAll() if the listener is ready.
     */
    private void onInitTestRead() {
        // This does not call tryFinish() itself. Finishing relies on a later flag, normally
        // delayElapsed, which arrives after cancelAll().
        preloadDone = true;
        // cancelAll() is started from here only when the listener is ready. Otherwise startAllowed
        // stays false, and loading cannot finish until cancelAll() is called some other way.
        if (getListener().isReady()) {
            cancelAll();
        }
    }

    /**
     * Called when init test value written to shared preferences.
     */
    private void onInitTestWritten() {
        adsReady = true;
        tryFinish();
    }

    /**
     * Called after ReadinessCheck task is done.
     */
    private void onReadinessChecked() {
        dataReady = true;
        tryFinish();
    }

    /**
     * If preloadDone, adsReady, dataReady, startAllowed and delayElapsed flags are all set, then finishes loading.
     */
    private void tryFinish() {
        // Every flag must be set. Each setter except onInitTestRead re-checks here, so the last
        // flag to arrive triggers finishLoading().
        if (preloadDone && adsReady && dataReady && startAllowed && delayElapsed) {
            finishLoading();
        }
    }

    /**
     * Performs all necessary actions when loading is done. Hides loading image and fires
     * LifecycleCallbacks#onLoadingFinished().
     */
    private void finishLoading() {
        hideLoadingImage();
        getListener().onLoadingFinished();
    }

    @Override
    public void cancelAll() {
        // Set before the show step is scheduled, so the later tryFinish() from
        // delayElapsedRunnable sees it.
        startAllowed = true;
        // Connected but without configuration yet, the show step waits 700 ms instead of 100 ms.
        if (networkStatusProvider.isConnected() && !configurationProvider.isAvailable()) {
            // Longer wait while connected and no configuration is available yet
            handler.postDelayed(showLoadingRunnable, 700);
        }
        else {
            handler.postDelayed(showLoadingRunnable, 100);
        }
    }

    @Override
    public void load(LifecycleCallbacks listener, StateChecker stateChecker, ImageView loadingImageView, long finalDelay) {
        if (loadingImageView == null) {
            throw new IllegalArgumentException("loadingImageView cannot be null.");
        }
        if (listener == null) {
            throw new IllegalArgumentException("initializationListener cannot be null.");
        }
        // Zero or negative delays are rejected, so the final delay always spans a positive
        // interval.
        if (finalDelay <= 0) {
            throw new IllegalArgumentException("finalDelay cannot be <= 0.");
        }
        // load() works once per instance. The listener is never cleared, so a second call throws
        // even after loading has finished.
        synchronized (stateLock) {
            if (this.listener != null) {
                throw new IllegalStateException("Unable to execute initialization with listener already set.");
            }
            this.listener = listener;
        }
        this.loadingImageView = loadingImageView;
        this.delayMillis = finalDelay;
        // The ad consent is requested before any background work starts.
        adsManager.pauseAds();
        runProcessingIfNeeded();
        runInitTestRead();
        runInitTestWrite();
        // A null stateChecker counts as already checked, so dataReady is not left waiting on a
        // task.
        if (stateChecker == null) {
            dataReady = true;
        }
        else {
            executeReadinessCheck(stateChecker);
        }
    }

    /**
     * Task that reads the init test flag from application preferences and notifies the listener.
     */
    private class InitTestReaderTask extends ParallelAsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            // Defaults to 0 when the flag was never stored.
            Integer value = preferences.getInt("init_test_executed", 0);
            // The listener is notified from doInBackground, before onInitTestRead runs.
            getListener().onInitTestReading();
            return value;
        }

        @Override
        protected void onPostExecute(Integer result) {
            onInitTestRead();
        }
    }

    /**
     * Task that writes init test flag to application preferences.
     */
    private class InitTestWriterTask extends ParallelAsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Writer and reader start together with no fixed order, so the read may see 0 or 1 on
            // a first run.
            preferences.putInt("init_test_executed", 1);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onInitTestWritten();
        }
    }

    /**
     * Task that executes stateChecker and calls the InitializationController#onReadinessChecked() after completion.
     */
    private class ReadinessCheckTask extends ParallelAsyncTask<Void, Void, Boolean> {
        private final StateChecker listener;

        private ReadinessCheckTask(StateChecker listener) {
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // isLoaded is only asked when isVisible is false. onReadinessChecked sets dataReady
            // whatever this returns.
            return listener.isVisible() || listener.isLoaded();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onReadinessChecked();
        }
    }

    /**
     * Task that executes LifecycleCallbacks#onProcessing().
     */
    private class ProcessingTask extends ParallelAsyncTask<Void, Void, Void> {

        /**
         * There is no onPostExecute, so nothing here sets a flag for tryFinish().
         */
        protected Void doInBackground(Void... params) {
            getListener().onProcessing();
            return null;
        }
    }
}
