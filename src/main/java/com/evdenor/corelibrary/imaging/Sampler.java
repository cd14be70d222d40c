package com.evdenor.corelibrary.imaging;

/**
 * Interface for classes applying sub-sampling on images.
 */
public interface Sampler {

}
