/*
 * Holds either a loaded photo with error code 0 or a non-zero error code without a photo. The
 * constructor rejects both mixed combinations, so a non-null loadedPhoto alone marks success.
 */
package com.evdenor.jellify.photo;

/**
 * Repräsentiert das Ergebnis von der {@link PhotoManager#getPhoto(int)} Operation.
 * Der Fehlercode 0 bedeutet erfolgreiches Laden.
 *
 */
public class PhotoLoadResult {
    public final LoadedPhoto loadedPhoto;
    public final int errorCode;

    public PhotoLoadResult(LoadedPhoto loadedPhoto, int errorCode) {
        if (loadedPhoto == null && errorCode == 0) {
            throw new IllegalArgumentException("ImageDefinition cannot be null when load result is OK.");
        } else if (loadedPhoto != null && errorCode != 0){
            throw new IllegalArgumentException("ImageDefinition cannot be not-null when load result is not OK.");
        }

        this.loadedPhoto = loadedPhoto;
        this.errorCode = errorCode;
    }
}
