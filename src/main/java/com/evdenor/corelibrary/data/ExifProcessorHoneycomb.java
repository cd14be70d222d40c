package com.evdenor.corelibrary.data;

import com.evdenor.corelibrary.logging.Logger;

/**
 * Exif processor for Android versions newer than or equal to 11 (Honeycomb).
 */
class ExifProcessorHoneycomb extends ExifProcessorGingerbread {
    /**
     * Creates a new <code>ExifProcessorHoneycomb</code>.
     *
     * @param logger Logger that should be used for logging.
     */
    public ExifProcessorHoneycomb(final Logger logger) {
        // Adds no behaviour of its own; every ExifHelper method is inherited down the chain from
        // ExifProcessorEclair.
        super(logger);
    }

}
