package com.evdenor.effects;

/**
 * Provides access to {@link EffectsComponent}.
 */

public interface EffectsComponentProvider {

    /**
     * Provides application component.
     * @return application component.
     */
    EffectsComponent getComponent();

}
