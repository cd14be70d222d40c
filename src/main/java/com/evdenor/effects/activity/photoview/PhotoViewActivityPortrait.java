/*
 * Portrait variant of the photo view activity, which reports portrait orientation and computes an
 * aspect ratio that can shrink the usable height.
 */
package com.evdenor.effects.activity.photoview;

import com.evdenor.corelibrary.common.Size;
import com.evdenor.effects.ads.AdsController;

public class PhotoViewActivityPortrait extends PhotoViewActivity {

  @Override
  public boolean isPortrait() {
    return true;
  }

  @Override
  public void onOrientationChanged(int orientation) {
  }

  public static float getAspectRatio(Size photoViewSize, AdsController adsController) {
    float width = photoViewSize.width;
    float height = photoViewSize.height;
    // When the "banner_view" placement exists, the displayed count from adsController is
    // subtracted from the height. A remaining height of 50 or less throws. For example, 1080 by
    // 1920 with nothing subtracted gives 0.5625.
    if (adsController.hasPlacement("banner_view")) {
      height -= adsController.getDisplayedCount();
    }
    if (height <= 50) {
      throw new IllegalStateException("Usable activity size not valid.");
    }
    return width / height;
  }
}
