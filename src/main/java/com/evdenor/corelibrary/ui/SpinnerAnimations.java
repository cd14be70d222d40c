package com.evdenor.corelibrary.ui;

import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;

/**
 * Animations of the loading spinner images.
 */
public class SpinnerAnimations {

    /**
     * The spinner turns one step at a time; a full turn has this many steps.
     */
    public static final int steps = 12;

    /**
     * @return An endless rotation about the view's centre, a full turn a second, in {@link #steps}
     * steps.
     */
    public static Animation createSpinnerAnimation() {
        final RotateAnimation animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                return (float) Math.floor(input * steps) / steps;
            }
        });
        return animation;
    }
}
