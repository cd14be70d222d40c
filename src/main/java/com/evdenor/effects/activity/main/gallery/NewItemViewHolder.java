/*
 * A gallery cell that, when tapped, asks the activity controller for storage permission and then
 * lets the ClickController select it.
 */
package com.evdenor.effects.activity.main.gallery;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evdenor.corelibrary.gallery.ClickController;
import com.evdenor.corelibrary.utils.Preconditions;
import com.evdenor.effects.activity.main.JellifyActivityController;

/**
 * Registers itself as the click listener on the whole item view.
 */
public class NewItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

  protected final ClickController clickController;
  private final JellifyActivityController jellifyActivityController;

  public NewItemViewHolder(View view, ClickController clickController,
      JellifyActivityController jellifyActivityController) {
    super(view);
    Preconditions.checkNotNull(clickController, "clickController");
    Preconditions.checkNotNull(jellifyActivityController, "jellifyActivityController");
    this.clickController = clickController;
    this.jellifyActivityController = jellifyActivityController;
    view.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // Because of the short-circuit, requestStoragePermission is only called while the controller
    // needs a selection. The holder is only selected when that call returns true.
    if (clickController.needsSelection() && jellifyActivityController.requestStoragePermission()) {
      clickController.selectHolder(this);
    }
  }
}
