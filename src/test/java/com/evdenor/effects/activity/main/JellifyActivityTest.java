/*
 * Drives the launcher activity through Robolectric with real background work: licence consent, the
 * gallery, the navigation drawer and the new-photo cell. runUntil advances the main looper's clock
 * in small steps until a condition holds or 20 seconds pass, because loading finishes on other
 * threads. Most tests first go through launchAndAccept, which waits for the licence dialog,
 * accepts it and waits for the loading overlay to hide and the accepted licence version to be
 * saved. The gallery tests rely on position 0 holding the sample photo and position 1 the
 * new-photo cell.
 */
package com.evdenor.effects.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.effects.editro.R;
import com.evdenor.effects.activity.main.gallery.NewItemViewHolder;
import com.evdenor.effects.activity.main.gallery.PhotoItemViewHolder;
import com.evdenor.effects.activity.photoview.PhotoViewActivity;
import com.evdenor.effects.activity.photoview.PhotoViewActivityPortrait;
import com.evdenor.effects.activity.setup.LandscapeDimResolverActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher as the application starts it: licence consent, gallery, drawer and new photo.
 */
@RunWith(RobolectricTestRunner.class)
public class JellifyActivityTest {
    /** Runs the main looper (and its clock) while background tasks work, until the condition holds. */
    static void runUntil(Callable<Boolean> condition) throws Exception {
        // 20 seconds of wall-clock time, not looper time, bounds the wait.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            // Each round advances the main looper by 50 ms, running due tasks and delayed posts,
            // then sleeps 5 ms so background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        // The final check makes a timeout fail the test instead of returning silently.
        assertTrue(condition.call());
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static JellifyActivity launchAndAccept() throws Exception {
        // The licence dialog appears only after some main-looper work, hence the wait before its
        // button is clicked.
        JellifyActivity activity = Robolectric.buildActivity(JellifyActivity.class).setup().get();
        runUntil(() -> latestDialog() != null && latestDialog().isShowing());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View overlay = activity.findViewById(R.id.activity_jellify_loading_overlay);
        // Acceptance counts as done only when the overlay is gone and the preference is stored,
        // since the two may not happen together.
        runUntil(() -> overlay.getVisibility() == View.GONE && licenceStored(activity));
        return activity;
    }

    private static boolean licenceStored(JellifyActivity activity) {
        // A stored value of 1 marks the accepted licence version; -1 is the default when nothing
        // is stored.
        return PreferenceManager.getDefaultSharedPreferences(activity).getInt("accepted_licenses_version", -1) == 1;
    }

    private static RecyclerView.ViewHolder holder(JellifyActivity activity, int position) {
        RecyclerView gallery = activity.findViewById(R.id.activity_jellify_grid_gallery_view);
        // The result is null for a position that has no view laid out.
        return gallery.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void licenceConsentThenGalleryWithTheSampleAndTheNewCell() throws Exception {
        JellifyActivity activity = Robolectric.buildActivity(JellifyActivity.class).setup().get();
        runUntil(() -> latestDialog() != null && latestDialog().isShowing());
        AlertDialog licence = latestDialog();
        // The overlay stays while the licence is not accepted; the dialog can't be cancelled.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_jellify_loading_overlay).getVisibility());
        assertFalse(shadowOf(licence).isCancelable());
        TextView consent = licence.findViewById(R.id.view_license_consent_text_view);
        assertTrue(consent.getText().toString().startsWith(activity.getString(R.string.license_consent_text)));
        // The EULA link opens a second dialog, which is then dismissed so the licence dialog stays
        // in use.
        licence.findViewById(R.id.view_license_eula_link_button).performClick();
        AlertDialog eula = latestDialog();
        assertTrue(eula != licence && eula.isShowing());
        eula.dismiss();
        licence.findViewById(R.id.view_license_privacy_policy_link_button).performClick();
        // The privacy policy link starts an activity whose data is the policy link from the string
        // resources.
        assertEquals(Uri.parse(activity.getString(R.string.privacy_policy_link)),
                shadowOf(activity).getNextStartedActivity().getData());

        licence.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View overlay = activity.findViewById(R.id.activity_jellify_loading_overlay);
        runUntil(() -> overlay.getVisibility() == View.GONE && licenceStored(activity));

        RecyclerView gallery = activity.findViewById(R.id.activity_jellify_grid_gallery_view);
        // The gallery holds exactly two items: the sample photo at position 0 and the new-photo
        // cell at position 1.
        assertEquals(2, gallery.getAdapter().getItemCount());
        assertTrue(holder(activity, 1) instanceof NewItemViewHolder);
        PhotoItemViewHolder sample = (PhotoItemViewHolder) holder(activity, 0);
        TextView marker = sample.itemView.findViewById(R.id.gallery_item_sample_marker_text_view);
        // The sample marker becomes visible asynchronously, so it is waited for and not checked at
        // once.
        runUntil(() -> marker.getVisibility() == View.VISIBLE);
    }

    @Test
    public void declineFinishes() throws Exception {
        JellifyActivity activity = Robolectric.buildActivity(JellifyActivity.class).setup().get();
        runUntil(() -> latestDialog() != null && latestDialog().isShowing());

        // Declining the licence finishes the activity once the main looper has run.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void licenceIsNotAskedAgainOnceAccepted() throws Exception {
        launchAndAccept();
        // Counts the dialogs shown so far, so any dialog shown by the second launch would change
        // the count.
        int dialogs = ShadowDialog.getShownDialogs().size();

        JellifyActivity second = Robolectric.buildActivity(JellifyActivity.class).setup().get();
        View overlay = second.findViewById(R.id.activity_jellify_loading_overlay);
        // Within this test the stored acceptance persists, so the second activity hides its
        // overlay without asking again.
        runUntil(() -> overlay.getVisibility() == View.GONE);

        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void tappingTheSampleOpensItsViewer() throws Exception {
        JellifyActivity activity = launchAndAccept();
        PhotoItemViewHolder sample = (PhotoItemViewHolder) holder(activity, 0);
        TextView marker = sample.itemView.findViewById(R.id.gallery_item_sample_marker_text_view);
        runUntil(() -> marker.getVisibility() == View.VISIBLE);

        // The sample is tapped only after its marker shows, so the holder is bound to a loaded
        // item.
        sample.itemView.performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The holder's item id is the photo id, and odd ids pick the portrait viewer.
        int id = (int) sample.getItemId();
        assertEquals(id % 2 == 1 ? PhotoViewActivityPortrait.class.getName()
                : com.evdenor.effects.activity.photoview.PhotoViewActivityLandscape.class.getName(),
                intent.getComponent().getClassName());
        assertEquals(id, intent.getIntExtra(PhotoViewActivity.EXTRA_IMAGE_ID, 0));
        // The intent also marks the image as a sample.
        assertTrue(intent.getBooleanExtra(PhotoViewActivity.EXTRA_IS_SAMPLE_ID, false));
    }

    @Test
    public void drawerItemsStartTheirIntentsAndDialogs() throws Exception {
        JellifyActivity activity = launchAndAccept();
        NavigationView navigation = activity.findViewById(R.id.activity_jellify_navigation_view);
        // The ad-free drawer item is hidden.
        assertFalse(navigation.getMenu().findItem(R.id.navigation_action_ad_free).isVisible());

        navigation.getMenu().performIdentifierAction(R.id.navigation_action_rate, 0);
        // The rate item opens the store page for the app's own package.
        assertEquals(Uri.parse("market://details?id=com.effects.editro"), shadowOf(activity).getNextStartedActivity().getData());
        navigation.getMenu().performIdentifierAction(R.id.navigation_action_privacy_policy, 0);
        assertEquals(Uri.parse(activity.getString(R.string.privacy_policy_link)), shadowOf(activity).getNextStartedActivity().getData());
        navigation.getMenu().performIdentifierAction(R.id.navigation_action_more_apps, 0);
        // For more apps only the market scheme is checked.
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        navigation.getMenu().performIdentifierAction(R.id.navigation_action_about, 0);
        // The about dialog is shown through the main looper, so it must be idled before
        // latestDialog can see it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog about = latestDialog();
        assertTrue(about.isShowing());
        about.findViewById(R.id.view_about_apache_link).performClick();
        TextView licence = latestDialog().findViewById(android.R.id.message);
        // The Apache link opens a further dialog whose message holds the licence text.
        assertTrue(licence.getText().toString().contains("Apache License"));
    }

    @Test
    public void newCellAsksStoragePermissionThenOpensSetup() throws Exception {
        JellifyActivity activity = launchAndAccept();

        holder(activity, 1).itemView.performClick();

        // The new cell first asks for storage permission with request code 1, the code passed back
        // in the result below.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted result leads straight to LandscapeDimResolverActivity.
        assertEquals(LandscapeDimResolverActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newCellWithoutPermissionShowsTheDeniedMessage() throws Exception {
        JellifyActivity activity = launchAndAccept();

        holder(activity, 1).itemView.performClick();
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});

        // A denied result shows the denied-permission toast and starts no activity.
        assertEquals(activity.getString(R.string.storage_permission_denied_message), ShadowToast.getTextOfLatestToast());
    }
}
