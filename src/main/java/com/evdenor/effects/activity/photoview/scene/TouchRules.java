package com.evdenor.effects.activity.photoview.scene;

/**
 * Tells which touch radius and touch flex levels the jelly UI offers.
 */
class TouchRules {
    /**
     * @param index touch radius level.
     * @return true if the level is one the touch radius switch cycles through (1 to 3).
     */
    boolean isRadiusAllowed(int index) {
        return index >= 1 && index <= 3;
    }

    /**
     * @param index touch flex level.
     * @return true if the level is one the touch flex switch cycles through (1 to 3).
     */
    boolean isFlexAllowed(int index) {
        return index >= 1 && index <= 3;
    }
}
