package com.evdenor.effects;

import com.evdenor.effects.activity.main.JellifyActivity;
import com.evdenor.effects.activity.photoview.PhotoViewActivity;
import com.evdenor.effects.activity.setup.LandscapeDimResolverActivity;
import com.evdenor.effects.activity.setup.SetupActivity;

/**
 * Component for effects application.
 *
 */
public interface EffectsComponent {

    /**
     * Injects member variables for {@link JellifyActivity} class.
     * @param jellifyActivity {@link JellifyActivity} instance.
     */
    void inject(JellifyActivity jellifyActivity);

    /**
     * Injects member variables for {@link PhotoViewActivity} class.
     * @param photoViewActivity {@link PhotoViewActivity} instance.
     */
    void inject(PhotoViewActivity photoViewActivity);

    /**
     * Injects member variables for {@link LandscapeDimResolverActivity} class.
     * @param lrActivity {@link LandscapeDimResolverActivity} instance.
     */
    void inject(LandscapeDimResolverActivity lrActivity);

    /**
     * Injects member variables for {@link SetupActivity} class.
     * @param seActivity {@link SetupActivity} instance.
     */
    void inject(SetupActivity seActivity);

}
