package com.evdenor.corelibrary.gallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.evdenor.corelibrary.ui.SpinnerAnimations;

/**
 * Base gallery view holder.
 */
public abstract class GalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * ImageView.
     */
    private final ImageView imageView;

    /**
     * Controller handling click events from item view.
     */
    protected final ClickController clickController;

    /**
     * Task currently loading the image.
     */
    private Cancellable loadTask;

    /**
     * View context.
     */
    protected final Context context;

    /**
     * Image set to current view holder.
     */
    protected GalleryItem image;

    /**
     * Constructs a view holder.
     *
     * @param view            Item view.
     * @param clickController Controller handling click events.
     */
    public GalleryViewHolder(View view, ClickController clickController) {
        super(view);

        if (clickController == null) {
            throw new IllegalArgumentException("clickController cannot be null.");
        }
        this.clickController = clickController;

        // getImageViewId() runs during construction, before subclass fields are set, so it must
        // not depend on them.
        imageView = (ImageView) view.findViewById(getImageViewId());
        // The holder is its own click listener.
        view.setOnClickListener(this);

        context = view.getContext();
    }

    /**
     * Resets view holder to it's initial state.
     */
    public void reset() {
        // reset, showPlaceholder, setImage and setLoading each leave at most one of loadTask and
        // image non-null.
        imageView.clearAnimation();
        imageView.setVisibility(View.GONE);
        // This only drops the reference. The adapter cancels the task, not this holder.
        loadTask = null;
        image = null;
    }

    /**
     * Shows placeholder and clears it's state.
     */
    public void showPlaceholder() {
        imageView.setImageResource(getPlaceholderRes());
        imageView.clearAnimation();
        imageView.setVisibility(View.VISIBLE);
        loadTask = null;
        image = null;
    }

    /**
     * @return Task loading given image.
     */
    public Cancellable getLoadTask() {
        return loadTask;
    }

    /**
     * @return Image set to current holder.
     */
    public GalleryItem getImage() {
        return image;
    }

    /**
     * @return Resource ID of image view in item layout.
     */
    protected abstract int getImageViewId();


    /**
     * @return Resource ID of placeholder.
     */
    protected abstract int getPlaceholderRes();

    /**
     * @return Resource ID of loading animation.
     */
    protected abstract int getLoadingRes();

    /**
     * Is called when user clicks item.
     */
    protected void onItemClick() {
        // Selection goes through the controller so the adapter can track a single selected holder.
        clickController.selectHolder(this);
    }

    /**
     * Sets image from supplied gallery image.
     *
     * @param galleryImage Image which has to be set as content.
     */
    public void setImage(GalleryItem galleryImage) {

        if (galleryImage == null) {
            throw new IllegalArgumentException("galleryImage cannot be null.");
        }

        // Hide the status image.
        imageView.clearAnimation();
        imageView.setVisibility(View.GONE);

        // Loading task is already finished.
        loadTask = null;

        this.image = galleryImage;
    }

    /**
     * Sets loading view and saves the task loading the photo.
     *
     * @param loadTask Background loading task.
     */
    public void setLoading(Cancellable loadTask) {
        imageView.setImageResource(getLoadingRes());
        // The spinner animation is cleared again by reset(), showPlaceholder() and setImage().
        imageView.startAnimation(SpinnerAnimations.createSpinnerAnimation());
        imageView.setVisibility(View.VISIBLE);

        this.loadTask = loadTask;
        this.image = null;
    }
}
