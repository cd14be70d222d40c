/*
 * A scene node exposing its UI and its JellySurface model, with interactivity and start and stop
 * control.
 */
package com.evdenor.effects.activity.photoview.scene;

import com.evdenor.corelibrary.scene.SceneNode;
import com.evdenor.jellify.jelly.render.JellySurface;

public interface PhotoViewScene extends SceneNode {

    PhotoViewUi getUi();

    void setInteractive(boolean isInteractive);

    JellySurface getModel();

    void start();

    void stop();

}
