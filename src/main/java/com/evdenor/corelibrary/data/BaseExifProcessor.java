package com.evdenor.corelibrary.data;

/**
 * This class contains the base implementation of an <code>ExifHelper</code> from which the
 * version specific Exif processors inherit.
 */
abstract class BaseExifProcessor implements ExifHelper {
}
