package com.evdenor.effects.activity.photoview;

import com.evdenor.corelibrary.common.Size;
import com.evdenor.effects.ads.AdsController;
import com.evdenor.effects.analytics.Tracker;

public class PhotoViewActivityLandscape extends PhotoViewActivity {

  @Override
  public boolean isPortrait() {
    return false;
  }

  @Override
  public void onOrientationChanged(int orientation) {
    if (!deviceInfoProvider.isTablet() && (orientation % 180 == 0)) {
      Tracker tracker = analyticsTracker;
    }
  }

  /**
   * This is plain width over height, and the ads controller is not consulted. Example: 1920 x 1080
   * gives about 1.78.
   */
  public static float getAspectRatio(Size photoViewSize, AdsController adsController) {
    return (float) photoViewSize.width / photoViewSize.height;
  }
}
