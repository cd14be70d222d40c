/*
 * Feeds the grid gallery with the current photo ids plus one extra trailing entry. It builds
 * either a photo cell or a "new item" cell depending on the view type. Photo ids come from the
 * PhotoManager on each fillPositions call. Thumbnails are fetched per position through
 * getTextureInfo and wrapped as GalleryBitmap objects. The adapter itself is the ClickController
 * handed to every holder it creates.
 */
package com.evdenor.effects.activity.main.gallery;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.effects.editro.R;
import com.evdenor.corelibrary.gallery.BaseGalleryAdapter;
import com.evdenor.corelibrary.gallery.GalleryBitmap;
import com.evdenor.corelibrary.gallery.GalleryItem;
import com.evdenor.corelibrary.imaging.ThumbnailResult;
import com.evdenor.corelibrary.utils.Preconditions;
import com.evdenor.effects.activity.main.JellifyActivityController;
import com.evdenor.effects.analytics.Tracker;
import com.evdenor.jellify.photo.PhotoManager;

import java.util.List;
import java.util.Set;

/**
 * Adapter for photo gallery.
 */
public class PhotoGalleryAdapter extends BaseGalleryAdapter<PhotoItemViewHolder> {

  private final PhotoManager photoGalleryManager;
  private final JellifyActivityController jellifyActivityController;
  private final Tracker analyticsTracker;

  /**
   * Creates a new PhotoGalleryAdapter.
   *
   * @param photoGalleryManager PhotoManager instance. Must not be null.
   * @param jellifyActivityController JellifyActivityController instance. Must not be null.
   * @param analyticsTracker Tracker instance. Must not be null.
   */
  public PhotoGalleryAdapter(PhotoManager photoGalleryManager, JellifyActivityController jellifyActivityController,
      Tracker analyticsTracker) {
    Preconditions.checkNotNull(photoGalleryManager, "photoGalleryManager");
    Preconditions.checkNotNull(jellifyActivityController, "jellifyActivityController");
    Preconditions.checkNotNull(analyticsTracker, "analyticsTracker");
    this.photoGalleryManager = photoGalleryManager;
    this.jellifyActivityController = jellifyActivityController;
    this.analyticsTracker = analyticsTracker;
  }

  /**
   * Only view types 256 and 1 are accepted, and any other value throws. Both holders receive this
   * adapter as their ClickController.
   */
  @Override
  protected RecyclerView.ViewHolder createHolder(View itemView, int viewType) {
    if (viewType == 256) {
      return new NewItemViewHolder(itemView, this, jellifyActivityController);
    } else if (viewType == 1) {
      return new PhotoItemViewHolder(itemView, this, analyticsTracker);
    } else {
      throw new IllegalArgumentException("ViewType '" + viewType + "' is not supported by the gallery.");
    }
  }

  @Override
  protected void fillPositions(List<Integer> positions, int scopeId) {
    // Fill photos.
    Set<Integer> uploadedImageIds = photoGalleryManager.getPhotoIds();
    if (uploadedImageIds != null) {
      for (Integer photoId : uploadedImageIds) {
        positions.add(photoId);
      }
    }
    // Append a new position.
    positions.add(-256);
  }

  @Override
  protected int getLayoutRes(int viewType) {
    if (viewType == 256) {
      return R.layout.gallery_new_item;
    } else if (viewType == 1) {
      return R.layout.gallery_item;
    } else {
      throw new IllegalArgumentException("ViewType '" + viewType + "' is not supported by the gallery.");
    }
  }

  @Override
  protected GalleryItem loadImage(int position) {
    ThumbnailResult result = photoGalleryManager.getTextureInfo(position);
    if (result == null) {
      return null;
    }
    return new GalleryBitmap(result.thumbImage, result.fromCache);
  }
}
