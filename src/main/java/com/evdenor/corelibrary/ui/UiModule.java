/*
 * Builds UI components: each call returns a new instance, an AlertDialogFactory as DialogFactory
 * or an ApplicationToastNotifier for the given context and provider.
 */
package com.evdenor.corelibrary.ui;

import android.content.Context;

import com.evdenor.corelibrary.data.ResourceProvider;

/**
 * Module creating view specific components, such as toast notifiers.
 */
public class UiModule {

    public DialogFactory createComponent() {
        return new AlertDialogFactory();
    }

    public SelectionChangeListener createToastNotifier(Context context, ResourceProvider dataProvider) {
        return new ApplicationToastNotifier(context, dataProvider);
    }
}
