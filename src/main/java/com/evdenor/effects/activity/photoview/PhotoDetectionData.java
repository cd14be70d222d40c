/*
 * Pairs a loaded photo with its face detection result, and both values are required to be non-null
 * when constructed.
 */
package com.evdenor.effects.activity.photoview;

import com.evdenor.corelibrary.utils.Preconditions;
import com.evdenor.jellify.face.DetectionResult;
import com.evdenor.jellify.photo.LoadedPhoto;

class PhotoDetectionData {

  public final LoadedPhoto imageDefinition;
  public final DetectionResult faceDetectionResult;

  PhotoDetectionData(LoadedPhoto imageDefinition, DetectionResult faceDetectionResult) {
    Preconditions.checkNotNull(imageDefinition, "imageDefinition");
    Preconditions.checkNotNull(faceDetectionResult, "faceDetectionResult");
    this.imageDefinition = imageDefinition;
    this.faceDetectionResult = faceDetectionResult;
  }
}
