/*
 * Adds no members to PhotoDialogContract; it only gives it this name.
 */
package com.evdenor.effects.activity.photoview.encoder;

import com.evdenor.effects.activity.photoview.dialog.PhotoDialogContract;

public interface VideoEncoder extends PhotoDialogContract {
}
