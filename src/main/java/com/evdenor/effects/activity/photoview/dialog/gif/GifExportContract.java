/*
 * Type for the GIF export dialog; it adds nothing to PhotoDialogContract.
 */
package com.evdenor.effects.activity.photoview.dialog.gif;

import com.evdenor.effects.activity.photoview.dialog.PhotoDialogContract;

public interface GifExportContract extends PhotoDialogContract {
}
