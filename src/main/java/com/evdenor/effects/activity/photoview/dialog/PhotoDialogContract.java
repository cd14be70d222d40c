/*
 * Operations the photo view uses to drive an export dialog: sizing and processing rendered frames,
 * starting and cancelling an export, pause and resume, and save and share actions. As a
 * RenderedFrameReceiver it also takes frames from the scene renderer.
 */
package com.evdenor.effects.activity.photoview.dialog;

import com.evdenor.corelibrary.activity.ActivityHost;
import com.evdenor.corelibrary.common.Size;
import com.evdenor.corelibrary.scene.view.RenderedFrameReceiver;

public interface PhotoDialogContract extends RenderedFrameReceiver {

  Size getFrameSize(final int originalWidth, final int originalHeight);

  int processFrame();

  void startExport(int totalSteps, int stepDuration, int quality);

  void cancelExport();

  void resetFrameAttempts();

  void setActivity(ActivityHost activity);

  void pause();

  void resume();

  void setListener(PhotoDialogListener listener);

  void dismiss();

  void saveToGallery();

  boolean supportsSharing();

  boolean supportsSaving();
}
