package com.evdenor.corelibrary.data;

import com.evdenor.corelibrary.logging.Logger;

/**
 * Exif processor for Android versions newer than or equal to 8 (Froyo) and lower than 9 (Gingerbread).
 */
class ExifProcessorFroyo extends ExifProcessorEclair {
    /**
     * Creates a new <code>ExifProcessorFroyo</code>.
     *
     * @param logger Logger that should be used for logging.
     */
    public ExifProcessorFroyo(final Logger logger) {
        // Adds no behaviour of its own; all ExifHelper methods come from ExifProcessorEclair.
        super(logger);
    }
}
