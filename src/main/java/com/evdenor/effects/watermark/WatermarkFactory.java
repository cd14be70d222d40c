/*
 * Builds a new DefaultBitmapSelector over the two watermark drawables, big then small, using the
 * given resource provider.
 */
package com.evdenor.effects.watermark;

import com.effects.editro.R;
import com.evdenor.corelibrary.data.BitmapSelector;
import com.evdenor.corelibrary.data.DefaultBitmapSelector;
import com.evdenor.corelibrary.data.ResourceProvider;

public class WatermarkFactory {
    public BitmapSelector createWatermark(ResourceProvider resourceProvider) {
        return new DefaultBitmapSelector(
                resourceProvider,
                R.drawable.watermark_big,
                R.drawable.watermark_small);
    }
}
