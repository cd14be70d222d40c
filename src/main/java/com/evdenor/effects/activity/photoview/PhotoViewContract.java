/*
 * The calls a presenter can make on its hosting activity: orientation, delayed and UI-thread work,
 * menu refresh, window flags, permissions, the face detection tip and FPS display.
 */
package com.evdenor.effects.activity.photoview;

import com.evdenor.corelibrary.activity.GlActivityHost;

public interface PhotoViewContract extends GlActivityHost {

  boolean isPortrait();
  void onOrientationChanged(int orientation);

  void postDelayed(Runnable runnable, int delayMs);
  void runOnUiThread(Runnable runnable);

  void refreshOptionsMenu();

  void setKeepScreenOn(boolean keepScreenOn);
  void setHomeAsUp(boolean doUp);

  void requestRuntimePermissions(String[] permissions, int requestCode);

  void showFaceDetectionTip();
  void dismissFaceDetectionTip();
  boolean hasFpsView();
  void showFps(double fps);
}
