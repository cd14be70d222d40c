/*
 * Controls of the jelly UI: cycling touch radius, flex and jelly state, setting them from values,
 * and reading state and scale.
 */
package com.evdenor.effects.activity.photoview.scene;

import com.evdenor.corelibrary.scene.element.GestureHandler;

public interface JellyUi extends GestureHandler {

    void toggleTouchRadius();

    void toggleTouchFlex();

    void cycleJellyState();

    void setTouchRadius(int currentRadius, int defaultRadius);

    void setJellyState(int requestedState, boolean isEnabled);

    void setTouchFlex(int currentFlex, int defaultFlex);

    int getJellyState();

    float getJellyScale();

}
