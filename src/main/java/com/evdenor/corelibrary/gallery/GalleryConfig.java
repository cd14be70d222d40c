package com.evdenor.corelibrary.gallery;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

/**
 * Interface for classes providing configuration for grid gallery view.
 */
public interface GalleryConfig {

    /**
     * @return Number of columns in grid.
     */
    int getColumnCount();

    /**
     * Creates the adapter for given gallery view.
     *
     * @param view Gallery view. Cannot be null.
     * @return Adapter instance.
     */
    BaseGalleryAdapter<? extends RecyclerView.ViewHolder> createAdapter(@NonNull GridGalleryView view);

    /**
     * Defines the view cache size.
     * @return View cache size.
     */
    int getViewCacheSize();

    /**
     * Attaches the gallery view once it is initialized.
     *
     * @param view RecyclerView instance to attach.
     */
    void attachView(RecyclerView view);
}
