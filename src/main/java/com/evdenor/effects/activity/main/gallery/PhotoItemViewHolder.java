/*
 * A gallery cell for one photo. On top of the base image holder, it shows a "sample" marker only
 * while a loaded GalleryBitmap reports itself as a thumbnail. A tap opens the portrait or
 * landscape photo view activity for the item's id, flags sample images in the intent, and then
 * reports the click through onItemClick.
 */
package com.evdenor.effects.activity.main.gallery;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.effects.editro.R;
import com.evdenor.corelibrary.gallery.Cancellable;
import com.evdenor.corelibrary.gallery.ClickController;
import com.evdenor.corelibrary.gallery.GalleryBitmap;
import com.evdenor.corelibrary.gallery.GalleryItem;
import com.evdenor.corelibrary.gallery.ImageViewHolder;
import com.evdenor.corelibrary.utils.Preconditions;
import com.evdenor.effects.activity.photoview.PhotoViewActivity;
import com.evdenor.effects.activity.photoview.PhotoViewActivityLandscape;
import com.evdenor.effects.activity.photoview.PhotoViewActivityPortrait;
import com.evdenor.effects.analytics.Tracker;

public class PhotoItemViewHolder extends ImageViewHolder {

  private final Tracker analyticsTracker;
  private final TextView sampleMarkerTextView;

  /**
   * reset() is called only after sampleMarkerTextView is looked up, because the overridden reset()
   * hides that view.
   */
  public PhotoItemViewHolder(View view, ClickController clickController, Tracker analyticsTracker) {
    super(view, clickController);
    Preconditions.checkNotNull(analyticsTracker, "analyticsTracker");
    this.analyticsTracker = analyticsTracker;
    sampleMarkerTextView = (TextView) view.findViewById(R.id.gallery_item_sample_marker_text_view);
    reset();
  }

  @Override
  protected int getThumbViewId() {
    return R.id.gallery_item_image_view;
  }

  @Override
  public void reset() {
    super.reset();
    sampleMarkerTextView.setVisibility(View.GONE);
  }

  @Override
  public void showPlaceholder() {
    super.showPlaceholder();
    sampleMarkerTextView.setVisibility(View.GONE);
  }

  @Override
  protected int getImageViewId() {
    return R.id.gallery_item_load_indicator_view;
  }

  @Override
  protected int getPlaceholderRes() {
    return R.drawable.not_available;
  }

  @Override
  protected int getLoadingRes() {
    return R.drawable.loading_spinner;
  }

  @Override
  public void setImage(GalleryItem galleryItem) {
    super.setImage(galleryItem);
    sampleMarkerTextView.setVisibility(((GalleryBitmap) galleryItem).isThumbnail() ? View.VISIBLE : View.GONE);
  }

  @Override
  public void setLoading(Cancellable cancellable) {
    super.setLoading(cancellable);
    sampleMarkerTextView.setVisibility(View.GONE);
  }

  @Override
  public void onClick(View view) {
    if (!clickController.needsSelection()) {
      return;
    }
    long imageId = getItemId();
    // An item id of -1 means the holder has no id, so nothing is opened.
    if (imageId == -1) {
      return;
    }
    // Odd ids open the portrait activity and even ids open the landscape one. For example, id 7
    // gives portrait and id 8 gives landscape. Java's % keeps the sign, so a negative odd id gives
    // -1 and takes the landscape branch.
    Class<? extends PhotoViewActivity> photoViewClass = (imageId % 2 == 1) ?
        PhotoViewActivityPortrait.class : PhotoViewActivityLandscape.class;
    Intent imageIntent = new Intent(context, photoViewClass);
    // A cell whose image has not loaded yet is treated as not being a sample.
    boolean isSample = image != null && ((GalleryBitmap) image).isThumbnail();
    if (isSample) {
      imageIntent.putExtra(PhotoViewActivity.EXTRA_IS_SAMPLE_ID, true);
    }
    // The long id is narrowed to int, which matches the getIntExtra read in PhotoViewActivity.
    imageIntent.putExtra(PhotoViewActivity.EXTRA_IMAGE_ID, (int) imageId);
    context.startActivity(imageIntent);

    // onItemClick runs only after the activity has been started.
    onItemClick();
  }
}
