/*
 * Shows a toast whenever a selection changes, taking its text from a string resource id through
 * the ResourceProvider, so only an application Context is needed. The constructor rejects missing
 * collaborators, and onSelectionChanged resolves the text, validates it and then shows it.
 */
package com.evdenor.corelibrary.ui;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import com.evdenor.corelibrary.data.ResourceProvider;

/**
 * Toast notifier which uses {@link ResourceProvider} object to retrieve string based on
 * string resource id. This allows to present Toast notifications independent from {@link android.app.Activity} class.
 */
public class ApplicationToastNotifier implements SelectionChangeListener {

    private final ResourceProvider dataProvider;
    private final Context context;

    /**
     * Both arguments are checked here, so onSelectionChanged can use the fields without null
     * checks.
     */
    public ApplicationToastNotifier(Context applicationContext, ResourceProvider applicationDataProvider) {
        if (applicationContext == null)
            throw new IllegalArgumentException("applicationContext cannot be null.");
        if (applicationDataProvider == null)
            throw new IllegalArgumentException("applicationDataProvider cannot be null.");
        this.context = applicationContext;
        this.dataProvider = applicationDataProvider;
    }

    @Override
    public void onSelectionChanged(int stringId, boolean selected) {
        String message;
        try {
            message = this.dataProvider.getString(stringId);
        } catch (Resources.NotFoundException e) {
            // A Resources.NotFoundException from the provider is rethrown as
            // IllegalArgumentException, with the original exception kept as its cause.
            throw new IllegalArgumentException("stringId value '" + stringId + "' is not valid string resource identifier.", e);
        }
        // Text that is blank after trimming is rejected too. For example, "  " trims to "" and
        // throws.
        if (message == null || message.trim().equals(""))
            throw new IllegalArgumentException("stringId points to the null string or string containing only whitespace.");
        // A selected item gets Toast.LENGTH_LONG and a deselected one gets Toast.LENGTH_SHORT.
        Toast.makeText(this.context, message, selected ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
