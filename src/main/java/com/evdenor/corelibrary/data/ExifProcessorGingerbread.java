package com.evdenor.corelibrary.data;

import com.evdenor.corelibrary.logging.Logger;

/**
 * Exif processor for Android versions newer than or equal to 9 (Gingerbread) and lower than 11 (Honeycomb).
 */
class ExifProcessorGingerbread extends ExifProcessorFroyo {
    /**
     * Creates a new <code>ExifProcessorGingerbread</code>.
     *
     * @param logger Logger that should be used for logging.
     */
    public ExifProcessorGingerbread(final Logger logger) {
        // Adds no behaviour of its own; all ExifHelper methods come through ExifProcessorFroyo
        // from ExifProcessorEclair.
        super(logger);
    }
}
