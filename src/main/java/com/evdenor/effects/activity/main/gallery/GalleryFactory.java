package com.evdenor.effects.activity.main.gallery;

import com.evdenor.corelibrary.gallery.GalleryConfig;
import com.evdenor.effects.activity.main.JellifyActivityController;

/**
 * Creates instances of GalleryConfig object.
 */
public interface GalleryFactory {

  /**
   * Creates a new GalleryConfig instance.
   *
   * @param activityController JellifyActivityController instance.
   * @return GalleryConfig instance.
   */
  GalleryConfig createConfig(JellifyActivityController activityController);
}
