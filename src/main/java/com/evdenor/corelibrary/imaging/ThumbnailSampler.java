package com.evdenor.corelibrary.imaging;

/**
 * Samples images to generate a thumbnail.
 */
public class ThumbnailSampler implements Sampler {
}
