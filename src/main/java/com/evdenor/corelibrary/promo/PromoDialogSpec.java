/*
 * Holds the resource ids a promo dialog uses: a loading image, intro and outro texts, an image, a
 * title and the texts of its two buttons, all fixed at construction.
 */
package com.evdenor.corelibrary.promo;

/**
 * Resources of the dialog which displays a promo.
 */
public class PromoDialogSpec {
    public final int loadingImageResourceId;
    public final int introTextId;
    public final int outroTextId;
    public final int imageResourceId;
    public final int titleId;
    public final int positiveButtonTextId;
    public final int negativeButtonTextId;

    /**
     * Each argument is stored as given, with no check that it names an existing resource.
     */
    public PromoDialogSpec(int loadingImageResourceId, int introTextId, int outroTextId,
                           int imageResourceId, int titleId, int positiveButtonTextId,
                           int negativeButtonTextId) {
        this.loadingImageResourceId = loadingImageResourceId;
        this.introTextId = introTextId;
        this.outroTextId = outroTextId;
        this.imageResourceId = imageResourceId;
        this.titleId = titleId;
        this.positiveButtonTextId = positiveButtonTextId;
        this.negativeButtonTextId = negativeButtonTextId;
    }
}
