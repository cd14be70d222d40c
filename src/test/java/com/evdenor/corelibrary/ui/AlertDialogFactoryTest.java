/*
 * Checks AlertDialogFactory's dialogs under Robolectric. A content view that implements
 * DismissCallback and a DismissListener both log to one shared events list, so the tests can check
 * the order and count of dismissal notices. Dismissal by handle and by button is checked. A
 * separate test reads the selected position of a single-choice dialog before and after an item
 * click.
 */
package com.evdenor.corelibrary.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlertDialogFactoryTest {

    /**
     * The support AlertDialog requires an AppCompat theme, so the application context is wrapped
     * in one.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
    /**
     * Shared log written by both the content view and the listener; each test reads its order and
     * length.
     */
    private final List<String> events = new ArrayList<>();

    private class Content extends View implements DismissCallback {
        Content() {
            super(context);
        }

        @Override
        public void onDismissing() {
            events.add("content");
        }
    }

    private final DismissListener listener = new DismissListener() {
        @Override
        public void onDialogDismissed(DialogHandle dialog) {
            events.add("listener");
        }
    };

    @Test
    public void dismissalTellsContentThenListenersOnce() {
        final DialogHandle handle = new AlertDialogFactory().createViewDialog(context, new Content(), "Title", "OK", null, true, null);
        handle.addDismissListener(listener);
        // One dismissal notifies the content view first, then each added listener.
        handle.dismiss();
        assertEquals("[content, listener]", events.toString());
        // Idling the main looper runs anything the dismissal posted; the second dismiss must add
        // no events, so each party is told once.
        ShadowLooper.idleMainLooper();
        handle.dismiss();
        assertEquals(2, events.size());
    }

    @Test
    public void aButtonDismissalIsToldToo() {
        new AlertDialogFactory().createViewDialogWithTwoButtons(context, new Content(), "Title", "Yes", "No", null, true, null)
                .addDismissListener(listener);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[content, listener]", events.toString());
    }

    @Test
    public void selectedPositionIsTheCheckedItem() {
        final AlertDialogFactory factory = new AlertDialogFactory();
        // Item 1 starts checked, so the selected position is 1 before any click.
        factory.createSingleChoiceDialog(context, null, "Format", new String[]{"Video", "GIF"}, 1, "Next", null, null, true, null);
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, factory.getSelectedPosition(dialog));
        // Clicking item 0 in the list view moves the checked item, and getSelectedPosition follows
        // it.
        dialog.getListView().performItemClick(null, 0, 0);
        assertEquals(0, factory.getSelectedPosition(dialog));
    }
}
