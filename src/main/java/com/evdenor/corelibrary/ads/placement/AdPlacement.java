/*
 * Holds a placement ID and an integer priority in final public fields; only the ID goes through a
 * precondition check.
 */
package com.evdenor.corelibrary.ads.placement;

import com.evdenor.corelibrary.utils.Preconditions;

public class AdPlacement {
    public final String placementId;
    public final int priority;

    public AdPlacement(String placementId, int priority) {
        Preconditions.checkNotEmpty(placementId, "id");
        this.placementId = placementId;
        this.priority = priority;
    }
}
