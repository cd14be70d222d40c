/*
 * Creates the application-wide component once in onCreate and hands it out through getComponent.
 * Both accesses hold the same lock, so a reader sees either null, before onCreate, or the fully
 * built component.
 */
package com.evdenor.effects;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Build;

import java.util.Locale;

/**
 * Override of {@link Application} for Effects.
 */

public class JellyApplication extends Application implements EffectsComponentProvider {

    /** Lock to synchronize effects component access. */
    private final Object lock = new Object();

    /** Application component. Access synchronized by 'lock'. */
    private EffectsComponent component;

    @Override
    public EffectsComponent getComponent() {
        synchronized (lock) {
            return this.component;
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public void onCreate() {
        super.onCreate();

        // Startup is refused with a RuntimeException on API levels below 8.
        if (Build.VERSION.SDK_INT < 8) {
            throw new RuntimeException(String.format(Locale.US, "Android version '%d' is not supported.",
                    Build.VERSION.SDK_INT));
        }

        synchronized (this.lock) {
            // The AppModule receives the application Context obtained from getApplicationContext()
            // rather than this object itself.
            this.component = EffectsComponentImpl.builder()
                    .jellifyModule(new AppModule(this.getApplicationContext()))
                    .build();
        }
    }

}
