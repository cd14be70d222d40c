package com.evdenor.effects.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evdenor.corelibrary.common.Size;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.effects.EffectsComponentProvider;
import com.evdenor.effects.size.SizeStore;
import com.evdenor.effects.analytics.Tracker;

/**
 * Activity which resolves the usable size for landscape
 * mode screens and launches SetupActivity.
 */
public class LandscapeDimResolverActivity extends android.support.v7.app.AppCompatActivity {

    /** Key for the usable width of the screen in portrait mode. */
    private static final String PORTRAIT_USABLE_WIDTH = "portrait_usable_width";

    /** Key for the usable height of the screen in portrait mode. */
    private static final String PORTRAIT_USABLE_HEIGHT = "portrait_usable_height";

    SizeStore sizeStore;

    DeviceInfo deviceInfo;

    Tracker settings;

    /**
     * Creates an intent used to start the instance of LandscapeDimResolverActivity.
     *
     * @param setupActivityPortUsableSize The usable screen size available to SetupActivity in portrait mode,
     * @param context The context of the current activity.
     * @return The created intent.
     */
    public static Intent createIntent(Size setupActivityPortUsableSize, Context context) {
        // These extras are read back by getPortraitUsableSize with the same keys. Both values must
        // be positive or that read throws.
        Intent intent = new Intent(context, LandscapeDimResolverActivity.class);
        intent.putExtra(PORTRAIT_USABLE_WIDTH, setupActivityPortUsableSize.width);
        intent.putExtra(PORTRAIT_USABLE_HEIGHT, setupActivityPortUsableSize.height);
        return intent;
    }

    /** Injects fields using dependency injection. */
    private void injectDependencies() {
        ((EffectsComponentProvider)getApplication()).getComponent().inject(this);
    }

    /**
     * @return The usable size available in SetupActivity.
     */
    public Size getPortraitUsableSize() {
        // Throws IllegalStateException if either extra is missing or not positive.
        return SetupActivity.getUsableSizeFromIntent(getIntent(), PORTRAIT_USABLE_WIDTH,
                PORTRAIT_USABLE_HEIGHT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before deviceInfo and sizeStore are used below.
        injectDependencies();
        final Size portraitUsableSize = getPortraitUsableSize();
        boolean rememberSize = true;

        // Check that the reported landscape size still looks
        // like a landscape dimension.
        Size landscapeUsableSize = deviceInfo.getUsableSize(true, this);
        final float aspectRatio = (float)landscapeUsableSize.width / landscapeUsableSize.height;
        if (aspectRatio < 1.0f) {
            // Unable to compute landscape size (or we got some weird non-playable size). Make something up.
            landscapeUsableSize = new Size((int)(1.2f * landscapeUsableSize.height), landscapeUsableSize.width);
            // A made-up size is never persisted. Only a measured landscape size reaches sizeStore.
            rememberSize = false;
        }

        // Create setup activity.
        finish();
        startActivity(SetupActivity.createIntent(portraitUsableSize, landscapeUsableSize, this));

        if (rememberSize)
            sizeStore.save(landscapeUsableSize);
    }
}
