package com.evdenor.effects.activity.setup.scene;

import com.evdenor.corelibrary.ads.AdManager;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.device.DeviceInfo;

/**
 * Provides the builder of the setup scene.
 */
public class SetupSceneModule {
    /**
     * A new builder is created on every call.
     */
    public SetupSceneProvider provideSceneBuilder(ResourceProvider dataProvider, AdManager adManager, DeviceInfo deviceInfo) {
        return new SetupSceneBuilder(dataProvider, adManager, deviceInfo);
    }
}
