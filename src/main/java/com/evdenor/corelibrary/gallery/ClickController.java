package com.evdenor.corelibrary.gallery;

import android.support.v7.widget.RecyclerView;

/**
 * Handler for click events from the item view.
 */
public interface ClickController {

    /**
     * @return True if gallery item needs selection, False otherwise.
     */
    boolean needsSelection();

    /**
     * Selects a photo, updates view holder state to reflect the change and saves selected holder for later handling.
     *
     * @param holder Selected view's holder.
     */
    void selectHolder(RecyclerView.ViewHolder holder);
}
