/*
 * Creates the presenter for a host, given the image id, the sample and setup flags, and the saved
 * state.
 */
package com.evdenor.effects.activity.photoview;

import android.os.Bundle;

public interface PhotoViewPresenterFactory {

  PhotoViewPresenter create(PhotoViewContract activity, int imageId, boolean isSample, boolean isNewFromSetup,
      Bundle savedState);
}
