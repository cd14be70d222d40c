/*
 * Provides EffectConfig, adding a refresh call and a cached-configuration read.
 */
package com.evdenor.effects.config;

import com.evdenor.corelibrary.adconfig.ConfigurationProvider;

public interface ConfigLoader extends ConfigurationProvider<EffectConfig> {
    void refresh();
    EffectConfig loadCachedConfiguration();
}
