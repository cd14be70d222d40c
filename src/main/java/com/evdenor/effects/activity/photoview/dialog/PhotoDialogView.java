/*
 * Base for the content view inside an export dialog; the controller drives it through step
 * progress, a loaded-state check, pause and resume, and the dismiss callback.
 */
package com.evdenor.effects.activity.photoview.dialog;

import android.content.Context;
import android.widget.RelativeLayout;

import com.evdenor.corelibrary.ui.DismissCallback;

public abstract class PhotoDialogView extends RelativeLayout implements DismissCallback {
  public PhotoDialogView(final Context context) {
    super(context);
  }

  public abstract void showProgress(final int progress, final int totalSteps);

  public abstract boolean isLoadedVisible();

  public abstract void pause();

  public abstract void resume();
}
