package com.evdenor.corelibrary.imaging;

/**
 * Doesn't apply any sampling.
 */
public class FullSizeSampler implements Sampler {
}
