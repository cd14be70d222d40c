/*
 * Contract the app uses to check and show ads per activity: placement checks; interstitial, banner
 * and rewarded display; an enabled flag; and hooks for an activity's resume, pause and destroy.
 * AdsModule returns AdsControllerImpl as its implementation.
 */
package com.evdenor.effects.ads;

import com.evdenor.corelibrary.ads.AdEventListener;
import com.evdenor.corelibrary.ads.placement.AdPlacement;
import com.evdenor.corelibrary.ads.placement.SkipStateListener;
import com.evdenor.corelibrary.activity.ActivityHost;

public interface AdsController {
    int getDisplayedCount();

    void showInterstitialOn(ActivityHost activityHost);

    void setEnabled(boolean z);

    /**
     * The trailing placements are candidates. AdsControllerImpl filters them against the
     * configuration and passes the survivors to its native ad loader together.
     */
    boolean showInterstitial(ActivityHost activityHost, int i, int i2, boolean z, int i3, SkipStateListener skipStateListener, AdPlacement... adPlacementArr);

    boolean showBannerPlacement(ActivityHost activityHost, String str, int i, int i2, boolean z, int i3, int i4);

    boolean showPlacement(ActivityHost activityHost, String str, boolean z, boolean z2, int i, int i2);

    boolean hasPlacement(String str);

    boolean tryShowPlacement(String str, AdEventListener adEventListener);

    void onResumeActivity(ActivityHost activityHost);

    boolean isEnabled();

    boolean canShowPlacement(String str);

    void onPauseActivity(ActivityHost activityHost);

    void onDestroyActivity(ActivityHost activityHost);
}
