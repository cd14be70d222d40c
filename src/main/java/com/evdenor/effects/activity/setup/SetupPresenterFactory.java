package com.evdenor.effects.activity.setup;

import android.os.Bundle;

/**
 * Defines how SetupPresenter instances are created for SetupActivity.
 */
public interface SetupPresenterFactory {

    /** @return Creates the presenter for the given activity and state. */
    SetupPresenter createPresenter(SetupView activity, Bundle savedState);
}
