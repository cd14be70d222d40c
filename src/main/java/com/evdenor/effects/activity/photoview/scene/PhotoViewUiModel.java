/*
 * Combines the five photo-view UI models into one UiModelManager. They are passed to the
 * superclass as an array of gesture handlers, added in the same order to children, and exposed
 * through the PhotoViewUi getters. After construction only the loading UI is visible, and the
 * other four start hidden.
 */
package com.evdenor.effects.activity.photoview.scene;

import com.evdenor.corelibrary.scene.element.GestureHandler;
import com.evdenor.corelibrary.scene.element.UiModelManager;

class PhotoViewUiModel extends UiModelManager implements PhotoViewUi {

    private final LoadingUiModel loadingUi;

    private final JellyUiModel jellyUi;

    private final ErrorUiModel errorUi;

    private final PatternButtonScene shareUi;

    private final GifExportUiModel gifExportUi;

    public PhotoViewUiModel(
            LoadingUiModel loadingUI,
            JellyUiModel loadedUI,
            ErrorUiModel errorUI,
            PatternButtonScene shareUIModel,
            GifExportUiModel gifExportUIModel) {

        // The handler array is built and passed before the null checks below run, so the
        // superclass constructor receives any null argument first.
        super(new GestureHandler[] {loadingUI, loadedUI, errorUI, shareUIModel, gifExportUIModel});

        if (loadingUI == null) {
            throw new IllegalArgumentException("loadingUI cannot be null.");
        }
        if (loadedUI == null) {
            throw new IllegalArgumentException("loadedUI cannot be null.");
        }
        if (errorUI == null) {
            // The message names loadingErrorUI for the errorUI parameter.
            throw new IllegalArgumentException("loadingErrorUI cannot be null.");
        }
        if (shareUIModel == null) {
            throw new IllegalArgumentException("shareUIModel cannot be null.");
        }
        if (gifExportUIModel == null) {
            throw new IllegalArgumentException("gifExportUIModel cannot be null.");
        }

        // Children are added in the same order as the handler array passed to super: loading,
        // jelly, error, share, GIF export.
        this.loadingUi = loadingUI;
        children.add(this.loadingUi);
        // Loading is the only UI made visible here. Each of the other four is explicitly hidden
        // right after it is added.
        this.loadingUi.setVisible(true);

        this.jellyUi = loadedUI;
        children.add(this.jellyUi);
        this.jellyUi.setVisible(false);

        this.errorUi = errorUI;
        children.add(this.errorUi);
        this.errorUi.setVisible(false);

        this.shareUi = shareUIModel;
        children.add(this.shareUi);
        this.shareUi.setVisible(false);

        this.gifExportUi = gifExportUIModel;
        children.add(this.gifExportUi);
        this.gifExportUi.setVisible(false);
    }

    @Override
    public LoadingUi getLoadingUi() {
        return loadingUi;
    }

    @Override
    public GifExportUi getGifExportUi() {
        return gifExportUi;
    }

    @Override
    public JellyUi getJellyUi() {
        return jellyUi;
    }

    @Override
    public ErrorUi getErrorUi() {
        return errorUi;
    }

    @Override
    public ShareUi getShareUi() {
        // The share UI is held as a PatternButtonScene and returned through its ShareUi type.
        return shareUi;
    }
}
