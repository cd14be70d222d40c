/*
 * A GalleryConfig for the main photo grid. It picks 2 or 3 columns from the screen width in dp and
 * creates a PhotoGalleryAdapter wired to the stored PhotoManager, activity controller and tracker.
 * All four collaborators are checked for null once in the constructor and are then shared by every
 * adapter it creates.
 */
package com.evdenor.effects.activity.main.gallery;

import android.support.v7.widget.RecyclerView;

import com.evdenor.corelibrary.common.Size;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.gallery.BaseGalleryAdapter;
import com.evdenor.corelibrary.gallery.GalleryConfig;
import com.evdenor.corelibrary.gallery.GridGalleryView;
import com.evdenor.effects.activity.main.JellifyActivityController;
import com.evdenor.effects.analytics.Tracker;
import com.evdenor.jellify.photo.PhotoManager;

/**
 * Provides customized GalleryConfig instance for the JellifyActivityController.
 */
public class PhotoGalleryFactory implements GalleryConfig {

  private final DeviceInfo deviceInfoProvider;
  private final PhotoManager photoGalleryManager;
  private final JellifyActivityController jellifyActivityController;
  private final Tracker analyticsTracker;

  /**
   * Creates a new instance.
   *
   * @param deviceInfoProvider DeviceInfo instance. Must not be null.
   * @param photoGalleryManager PhotoManager instance. Must not be null.
   * @param jellifyActivityController JellifyActivityController instance. Must not be null.
   * @param analyticsTracker Tracker instance. Must not be null.
   */
  public PhotoGalleryFactory(DeviceInfo deviceInfoProvider, PhotoManager photoGalleryManager,
      JellifyActivityController jellifyActivityController, Tracker analyticsTracker) {
    // Each null argument throws an IllegalArgumentException whose message is the parameter name.
    // The checks run in order, so only the first null argument is reported.
    if (deviceInfoProvider == null) {
      throw new IllegalArgumentException("deviceInfoProvider");
    }
    if (photoGalleryManager == null) {
      throw new IllegalArgumentException("photoGalleryManager");
    }
    if (jellifyActivityController == null) {
      throw new IllegalArgumentException("jellifyActivityController");
    }
    if (analyticsTracker == null) {
      throw new IllegalArgumentException("analyticsTracker");
    }
    this.deviceInfoProvider = deviceInfoProvider;
    this.photoGalleryManager = photoGalleryManager;
    this.jellifyActivityController = jellifyActivityController;
    this.analyticsTracker = analyticsTracker;
  }

  @Override
  public int getColumnCount() {
    Size screenSize = deviceInfoProvider.getSize();
    float screenDensity = deviceInfoProvider.getDensity();
    float widthInDp = screenSize.width / screenDensity;
    if (widthInDp >= 500) {
      return 3;
    } else {
      return 2;
    }
  }

  @Override
  public void attachView(RecyclerView recyclerView) {
    // Do nothing.
  }

  @Override
  public BaseGalleryAdapter<? extends RecyclerView.ViewHolder> createAdapter(GridGalleryView galleryView) {
    return new PhotoGalleryAdapter(photoGalleryManager, jellifyActivityController, analyticsTracker);
  }

  @Override
  public int getViewCacheSize() {
    return 0;
  }
}
