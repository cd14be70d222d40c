/*
 * Sends screen views, events, timings and errors to Google Analytics through one Tracker, and
 * keeps the app opt-out flag in step with a consent value held in a PreferenceStore. The
 * constructor builds the tracker, applies the stored consent and, when the default
 * uncaught-exception handler is an ExceptionReporter, installs a parser that describes each crash
 * with its full cause chain. setOptions stores consent as 1 or 0 and applies it only on request,
 * while dispatch reapplies whatever is stored. Every tracker send and every
 * GoogleAnalytics.getInstance call runs inside a synchronized block on the same lock object.
 */
package com.evdenor.analytics;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.ExceptionParser;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evdenor.corelibrary.analytics.AnalyticsTracker;
import com.evdenor.corelibrary.data.PreferenceStore;

import java.util.Locale;

/**
 * All access to tracker and to GoogleAnalytics.getInstance(...) goes through lock.
 */
public class GoogleAnalyticsTracker implements AnalyticsTracker {

    /**
     * Google analytics tracker.
     */
    protected final Tracker tracker;

    /**
     * The application context.
     */
    protected final Context context;

    /**
     * Shared preferences provider.
     */
    private final PreferenceStore preferencesProvider;

    /**
     * Lock for Google analytics tracker access.
     */
    protected final Object lock = new Object();

    /**
     * Implements custom exception reporting.
     */
    private class UncaughtExceptionReporter implements ExceptionParser {

        /**
         * Builds the text recursively along getCause(). A cause of null ends the chain, and
         * String.format prints it as "null". For example, an exception with one frame f and no
         * cause gives "java.lang.X (Stack: f,  Caused by: null)".
         */
        private String describeThrowable(Throwable ex) {
            if (ex == null) {
                return null;
            }
            final StringBuilder stackTrace = new StringBuilder();
            StackTraceElement[] arr = ex.getStackTrace();
            for (StackTraceElement element : arr) {
                stackTrace.append(element.toString());
                // Each frame is followed by ", ", so the last frame also carries a trailing
                // separator before " Caused by".
                stackTrace.append(", ");
            }
            return String.format(Locale.US, "%s (Stack: %s Caused by: %s)",
                    ex.getClass().getName(), stackTrace, describeThrowable
                            (ex.getCause()));
        }

        /**
         * The exception description comes first and the thread name follows in braces. A null
         * exception yields a description that starts with "null".
         */
        @Override
        public String getDescription(String threadName, Throwable ex) {
            // Extract the information.
            return String.format(Locale.US, "%s {Thread: %s}",
                    describeThrowable(ex), threadName);
        }
    }

    public GoogleAnalyticsTracker(Context applicationContext,
                                  PreferenceStore sharedPreferencesProvider,
                                  int trackerResourceId) {
        // Both collaborators are checked before any field is set, so a failed check leaves no
        // tracker created and no opt-out change.
        if (applicationContext == null) {
            throw new IllegalArgumentException("applicationContext cannot" +
                    " be null");
        }

        if (sharedPreferencesProvider == null) {
            throw new IllegalArgumentException("sharedPreferencesProvider " +
                    "cannot" +
                    " be null");
        }

        this.preferencesProvider = sharedPreferencesProvider;
        this.context = applicationContext;

        // Initialize tracker.
        synchronized (lock) {
            // The tracker is assigned before applyAgreement and the handler hookup run. The
            // exception parser is set only if the current default handler is an
            // ExceptionReporter. Otherwise nothing changes.
            tracker = GoogleAnalytics.getInstance(context)
                    .newTracker(trackerResourceId);
            tracker.enableExceptionReporting(true);
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);

            // Apply the stored agreement.
            applyAgreement(context);

            // Set custom exception reporting.
            Thread.UncaughtExceptionHandler ueh = Thread
                    .getDefaultUncaughtExceptionHandler();
            if (ueh instanceof ExceptionReporter) {
                ((ExceptionReporter) ueh)
                        .setExceptionParser(new UncaughtExceptionReporter());
            }
        }
    }

    /**
     * Stores the new agreement setting into preferences.
     *
     * @param agreementSetting The agreement setting to be stored.
     *                         1 to agree, any other value to
     *                         deny.
     */
    private void storeAgreement(int agreementSetting) {
        preferencesProvider.putInt("google_analytics_agreement",
                agreementSetting);
    }

    /**
     * Applies the stored agreement state. Analytics stay opted out unless
     * the stored value is 1.
     *
     * @param applicationContext The application context.
     */
    private void applyAgreement(Context applicationContext) {
        // The preference is read outside the lock, and only the GoogleAnalytics call is guarded.
        // The constructor calls this while it already holds the lock. Java monitors are reentrant,
        // so the nested synchronized block does not block.
        int agreementConsent = preferencesProvider.getInt
                ("google_analytics_agreement", 0);
        synchronized (lock) {
            if (agreementConsent == 1) {
                GoogleAnalytics.getInstance(applicationContext).setAppOptOut(false);
            } else {
                GoogleAnalytics.getInstance(applicationContext).setAppOptOut(true);
            }
        }
    }

    /**
     * Truncates text to 100 max characters.
     */
    private String truncateText(String message) {
        // Strings of 100 characters or fewer come back whole. A 150-character message is cut to
        // substring(0, 100). A null message throws NullPointerException.
        final int maxCharacters = 100;
        String truncated =
                message.substring(0, message.length() < maxCharacters ?
                        message.length() : maxCharacters);
        return truncated;
    }

    @Override
    public void dispatch() {
        // No hits are sent here. The stored consent is only reapplied, which picks up a value
        // written by setOptions with applyImmediately false.
        applyAgreement(context);
    }

    @Override
    public void startSession(Context activityContext,
                             Activity activity) {
        if (activityContext == null) {
            throw new IllegalArgumentException("activityContext cannot be " +
                    "null.");
        }

        if (activity == null) {
            throw new IllegalArgumentException("activity cannot be null.");
        }

        synchronized (lock) {
            // The context passed in is used to look up GoogleAnalytics, not the stored application
            // context. The same holds for stopSession.
            GoogleAnalytics.getInstance(activityContext).reportActivityStart(activity);
        }
    }

    @Override
    public void trackScreen(String errorText) {
        // Null and whitespace-only names are rejected before the lock is taken. setScreenName
        // stays on the tracker, so later hits also carry this name.
        if (errorText == null) {
            throw new IllegalArgumentException("errorText cannot be null.");
        }

        if (errorText.trim().equals("")) {
            throw new IllegalArgumentException("errorText cannot be white-space.");
        }

        synchronized (lock) {
            tracker.setScreenName(errorText);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void trackEvent(String category, String action, String label) {
        synchronized (lock) {
            // No argument checks are made here. category, action and label go to the builder as
            // given, including null.
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category).setAction(action)
                    .setLabel(label)
                    .build());
        }
    }

    @Override
    public void trackTiming(String category, String action, String label,
                            long timeMs) {
        synchronized (lock) {
            // The timing is sent as an event hit, with timeMs as the event value, rather than as a
            // timing hit.
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(timeMs)
                    .build());
        }
    }

    @Override
    public void setOptions(boolean allowAnalytics, boolean applyImmediately) {
        // true is stored as 1 and false as 0, matching the value that applyAgreement tests. When
        // applyImmediately is false, the new setting takes effect only on the next dispatch or the
        // next constructor run.
        storeAgreement(allowAnalytics ? 1 : 0);

        if (applyImmediately) {
            applyAgreement(context);
        }
    }

    @Override
    public void stopSession(Context activityContext,
                            Activity activity) {
        if (activityContext == null) {
            throw new IllegalArgumentException("activityContext cannot be " +
                    "null.");
        }

        if (activity == null) {
            throw new IllegalArgumentException("activity cannot be null.");
        }

        synchronized (lock) {
            GoogleAnalytics.getInstance(activityContext).reportActivityStop(activity);
        }
    }

    @Override
    public void trackError(String label) {
        synchronized (lock) {
            // The category is always "navigation", and the given label is used as both the action
            // and the label.
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("navigation")
                    .setAction(label)
                    .setLabel(label)
                    .build());
        }
    }
}
