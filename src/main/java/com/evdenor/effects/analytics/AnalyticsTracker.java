/*
 * Turns app events into Google Analytics events, sending each through the inherited tracker while
 * holding the inherited lock, so sends from different threads run one at a time. Most methods
 * reject a null Context and then send fixed strings; the Context is otherwise unused. Photo events
 * use category "photo", rating events "rating" and billing events "billing", and the gif methods
 * append the frame count to action and label. storeAgreement filters counts before sending, and
 * truncateText reports through trackScreen instead of an event.
 */
package com.evdenor.effects.analytics;

import android.content.Context;

import com.effects.editro.R;
import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.utils.Preconditions;
import com.evdenor.analytics.GoogleAnalyticsTracker;

public class AnalyticsTracker extends GoogleAnalyticsTracker implements Tracker {
    public AnalyticsTracker(Context context, PreferenceStore preferenceStore) {
        super(context, preferenceStore, R.xml.global_tracker);
    }

    @Override
    public void storeAgreement(int storeAgreementCount) {
        // Only multiples of 9 are sent: a count of 18 sends label "photo_milestone_18", while 10
        // returns without sending. A count of 0 also passes, since 0 % 9 is 0.
        if (storeAgreementCount % 9 != 0) {
            return;
        }

        // Synchronizing on the shared lock keeps this send from running alongside the other sends
        // in this class.
        synchronized (lock) {
            tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                    .setCategory("stats")
                    .setAction("photo_milestone")
                    .setLabel("photo_milestone_" + storeAgreementCount)
                    .build());
        }
    }

    @Override
    public void applyAgreement(Context context) {
        // The context serves only this null check; the event itself carries fixed strings.
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }

        synchronized (lock) {
            tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                    .setCategory("rating")
                    .setAction("rating_intended")
                    .setLabel("rating_intended")
                    .build());
        }
    }

    @Override
    public void trackGifExport(Context context, int gifFrameCount) {
        // A frame count of 12 produces action and label "gif_export_12", so each count shows up as
        // a separate event action.
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }

        synchronized (lock) {
            tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                    .setCategory("photo")
                    .setAction("gif_export_" + gifFrameCount)
                    .setLabel("gif_export_" + gifFrameCount)
                    .build());
        }
    }

    @Override
    public void trackBillingEvent(String action, String label) {
        // Both strings are checked before the lock is taken, so a bad argument fails without
        // sending; the label is checked first.
        Preconditions.checkNotEmpty(label, "label");
        Preconditions.checkNotEmpty(action, "action");
        synchronized (lock) {
            tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                    .setCategory("billing")
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }
    }

    @Override
    public void trackRatingPostponed(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }

        synchronized (lock) {
            tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                    .setCategory("rating")
                    .setAction("rating_postponed")
                    .setLabel("rating_postponed")
                    .build());
        }
    }

    @Override
    public void trackGifShare(Context context, int gifFrameCount) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }

        // Same shape as trackGifExport, with the prefix "gif_share_".
        synchronized (lock) {
            tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                    .setCategory("photo")
                    .setAction("gif_share_" + gifFrameCount)
                    .setLabel("gif_share_" + gifFrameCount)
                    .build());
        }
    }

    @Override
    public void trackRatingDeclined(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }

        synchronized (lock) {
            tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                    .setCategory("rating")
                    .setAction("rating_declined")
                    .setLabel("rating_declined")
                    .build());
        }
    }

    @Override
    public void trackGifSaved(Context context, int gifFrameCount) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }

        synchronized (lock) {
            // Same shape as trackGifExport, with the prefix "gif_saved_".
            tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                    .setCategory("photo")
                    .setAction("gif_saved_" + gifFrameCount)
                    .setLabel("gif_saved_" + gifFrameCount)
                    .build());
        }
    }

    @Override
    public void truncateText(String text) {
        // Reports the text as a screen view named "B-err: " plus the text, so "timeout" becomes
        // "B-err: timeout"; this call is not wrapped in the lock here.
        Preconditions.checkNotEmpty(text, "error");
        trackScreen("B-err: " + text);
    }

    @Override
    public void trackPhotoDeleted(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }

        synchronized (lock) {
            tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                    .setCategory("photo")
                    .setAction("photo_deleted")
                    .setLabel("photo_deleted")
                    .build());
        }
    }

    @Override
    public void trackVideoExport(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }

        // The video methods send fixed actions with no count attached, unlike the gif methods.
        synchronized (lock) {
            tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                    .setCategory("photo")
                    .setAction("vid_export")
                    .setLabel("vid_export")
                    .build());
        }
    }

    @Override
    public void trackVideoShare(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }

        synchronized (lock) {
            tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                    .setCategory("photo")
                    .setAction("vid_share")
                    .setLabel("vid_share")
                    .build());
        }
    }

    @Override
    public void trackVideoDownload(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }

        synchronized (lock) {
            tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                    .setCategory("photo")
                    .setAction("vid_download")
                    .setLabel("vid_download")
                    .build());
        }
    }
}
