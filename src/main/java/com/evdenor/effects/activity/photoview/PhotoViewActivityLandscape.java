/*
 * Landscape variant of the photo view activity, where the aspect ratio is simply the view's width
 * divided by its height.
 */
package com.evdenor.effects.activity.photoview;

import com.evdenor.corelibrary.common.Size;
import com.evdenor.effects.ads.AdsController;

public class PhotoViewActivityLandscape extends PhotoViewActivity {

  @Override
  public boolean isPortrait() {
    return false;
  }

  @Override
  public void onOrientationChanged(int orientation) {
  }

  public static float getAspectRatio(Size photoViewSize, AdsController adsController) {
    // Float division, so a 1920 by 1080 view gives about 1.78.
    return (float) photoViewSize.width / photoViewSize.height;
  }
}
