package com.evdenor.corelibrary.ads.placement;

/**
 * Listens for ad skip state.
 */
public interface SkipStateListener {
    /**
     * Updates ad skip state.
     * @param skipAllowed True if ad skipping is allowed, false otherwise.
     * @return True if skip was allowed by listener, false otherwise.
     */
    boolean updateSkipAllowed(final boolean skipAllowed);

    /** @return True if ad skip is allowed, false otherwise. */
    boolean isSkipAllowed();
}
