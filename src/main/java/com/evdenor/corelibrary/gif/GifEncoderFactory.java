/*
 * Creates a new GifEncoderImpl on each call, passing the logger and the watermark bitmap selector.
 */
package com.evdenor.corelibrary.gif;

import com.evdenor.corelibrary.data.BitmapSelector;
import com.evdenor.corelibrary.logging.Logger;

public class GifEncoderFactory {

    public GifEncoder createEncoder(final Logger logger, final BitmapSelector bitmapSelector) {
        return new GifEncoderImpl(logger, bitmapSelector);
    }
}
