/*
 * Callbacks to the dialog's owner: visibility changes from VisibilityListener, plus the
 * save-button click.
 */
package com.evdenor.effects.activity.photoview.dialog;

import com.evdenor.corelibrary.common.VisibilityListener;

public interface PhotoDialogListener extends VisibilityListener {
  void onSaveClicked();
}
