package com.evdenor.effects.analytics;

import android.content.Context;

import com.effects.editro.R;
import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.utils.Preconditions;
import com.evdenor.analytics.GoogleAnalyticsTracker;

/**
 * Every event is sent while holding the inherited lock, so concurrent calls reach tracker one at a
 * time.
 */
public class AnalyticsTracker extends GoogleAnalyticsTracker implements Tracker {
    public AnalyticsTracker(Context context, PreferenceStore preferenceStore) {
        // The tracker settings come from the global_tracker XML resource.
        super(context, preferenceStore, R.xml.global_tracker);
    }

    @Override
    public void storeAgreement(int storeAgreementCount) {
        // Reports only multiples of nine: 9, 18 and 27 send an event, while 10 does not. Zero and
        // negative multiples such as -9 also pass, since their remainder is 0.
        if (storeAgreementCount % 9 != 0) {
            return;
        }

        synchronized (lock) {
            // The last string embeds the count, so a count of 18 gives photo_milestone_18.
            tracker.a(new com.google.android.gms.analytics.d.a_2()
                    .a("stats")
                    .b("photo_milestone")
                    .c("photo_milestone_" + storeAgreementCount)
                    .a());
        }
    }

    @Override
    public void applyAgreement(Context context) {
        // A null context throws IllegalArgumentException before anything is sent. Every method
        // taking a context follows this rule.
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }

        synchronized (lock) {
            tracker.a(new com.google.android.gms.analytics.d.a_2()
                    .a("rating")
                    .b("rating_intended")
                    .c("rating_intended")
                    .a());
        }
    }

    @Override
    public void trackGifExport(Context context, int gifFrameCount) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }

        // The frame count is part of both strings, so each distinct count gives a separate event
        // name. For example, 12 frames gives gif_export_12.
        synchronized (lock) {
            tracker.a(new com.google.android.gms.analytics.d.a_2()
                    .a("photo")
                    .b("gif_export_" + gifFrameCount)
                    .c("gif_export_" + gifFrameCount)
                    .a());
        }
    }

    @Override
    public void trackBillingEvent(String action, String label) {
        // The label is checked before the action, so when both are invalid, the failure comes from
        // the label check.
        Preconditions.checkNotEmpty(label, "label");
        Preconditions.checkNotEmpty(action, "action");
        synchronized (lock) {
            tracker.a(new com.google.android.gms.analytics.d.a_2()
                    .a("billing")
                    .b(action)
                    .c(label)
                    .a());
        }
    }

    @Override
    public void trackRatingPostponed(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }

        synchronized (lock) {
            tracker.a(new com.google.android.gms.analytics.d.a_2()
                    .a("rating")
                    .b("rating_postponed")
                    .c("rating_postponed")
                    .a());
        }
    }

    @Override
    public void trackGifShare(Context context, int gifFrameCount) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }

        synchronized (lock) {
            // Uses the same naming as the export event, for example gif_share_12 for 12 frames.
            tracker.a(new com.google.android.gms.analytics.d.a_2()
                    .a("photo")
                    .b("gif_share_" + gifFrameCount)
                    .c("gif_share_" + gifFrameCount)
                    .a());
        }
    }

    @Override
    public void trackRatingDeclined(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }

        synchronized (lock) {
            tracker.a(new com.google.android.gms.analytics.d.a_2()
                    .a("rating")
                    .b("rating_declined")
                    .c("rating_declined")
                    .a());
        }
    }

    @Override
    public void trackGifSaved(Context context, int gifFrameCount) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }

        synchronized (lock) {
            // For example, 24 frames gives gif_saved_24.
            tracker.a(new com.google.android.gms.analytics.d.a_2()
                    .a("photo")
                    .b("gif_saved_" + gifFrameCount)
                    .c("gif_saved_" + gifFrameCount)
                    .a());
        }
    }

    @Override
    public void truncateText(String text) {
        // The failure reports the argument name "error".
        Preconditions.checkNotEmpty(text, "error");
        // Sent as a screen view rather than an event, with the prefix "B-err: ". For example, the
        // text "timeout" becomes "B-err: timeout".
        trackScreen("B-err: " + text);
    }

    @Override
    public void trackPhotoDeleted(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }

        synchronized (lock) {
            tracker.a(new com.google.android.gms.analytics.d.a_2()
                    .a("photo")
                    .b("photo_deleted")
                    .c("photo_deleted")
                    .a());
        }
    }

    @Override
    public void trackVideoExport(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }

        synchronized (lock) {
            // Unlike the gif events, video events carry no count, so every export reports the same
            // strings.
            tracker.a(new com.google.android.gms.analytics.d.a_2()
                    .a("photo")
                    .b("vid_export")
                    .c("vid_export")
                    .a());
        }
    }

    @Override
    public void trackVideoShare(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }

        synchronized (lock) {
            tracker.a(new com.google.android.gms.analytics.d.a_2()
                    .a("photo")
                    .b("vid_share")
                    .c("vid_share")
                    .a());
        }
    }

    @Override
    public void trackVideoDownload(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }

        synchronized (lock) {
            tracker.a(new com.google.android.gms.analytics.d.a_2()
                    .a("photo")
                    .b("vid_download")
                    .c("vid_download")
                    .a());
        }
    }
}
