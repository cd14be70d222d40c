package com.evdenor.effects.activity.photoview;

import android.os.Bundle;

import com.evdenor.corelibrary.activity.ActivityLifecycle;

/**
 * Presenter of the photo view. PhotoViewActivity forwards its lifecycle, back, menu and permission
 * events here; PhotoViewPresenter2 implements it.
 */
public interface PhotoViewPresenter extends ActivityLifecycle {

  /**
   * Returns true when the presenter consumed the back press.
   */
  boolean onBackPressed();

  Bundle onSaveState();

  void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

  boolean isMenuItemEnabled(int itemId);

  void onResetClicked();

  void onDeleteClicked();

  void onExportClicked();

  void onHelpClicked();

  /**
   * Marks the detected faces on the jelly (the face-detect menu item).
   */
  void onShareClicked();

  /**
   * Confirms the chosen pattern: asks the GIF quality, or starts the video export.
   */
  void onQualityClicked();
}
