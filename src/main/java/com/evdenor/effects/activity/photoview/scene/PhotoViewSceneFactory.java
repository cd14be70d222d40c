/*
 * Builds a PhotoViewScene from a continuous-capture event counter and a callback for when controls
 * change.
 */
package com.evdenor.effects.activity.photoview.scene;

import com.evdenor.corelibrary.j.EventCounter;
import com.evdenor.jellify.jelly.FloatArrayCallback;

public interface PhotoViewSceneFactory {
    PhotoViewScene createScene(
            EventCounter continuousCaptureCounter,
            FloatArrayCallback onControlsChangedCallback
    );
}
