package com.evdenor.effects.activity.main;

/**
 * Creates presenters for the main view.
 */
public interface MainSceneFactory {
    /**
     * Creates a new {@link JellifyActivityController} instance.
     *
     * @param activity host activity
     * @return newly created presenter
     */
    JellifyActivityController createScene(MainView activity);
}
