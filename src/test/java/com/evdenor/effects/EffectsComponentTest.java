/*
 * Runs a Robolectric check that the application's dependency component is built and able to start
 * the app's screens. The first test launches the main activity, runs the landscape resolver and
 * the setup activity it starts, and opens a photo viewer for the first sample photo. The second
 * reads every Provider field of the component by reflection and checks that each yields an object.
 */
package com.evdenor.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evdenor.corelibrary.common.Size;
import com.evdenor.effects.activity.main.JellifyActivity;
import com.evdenor.effects.activity.photoview.PhotoViewActivity;
import com.evdenor.effects.activity.photoview.PhotoViewActivityLandscape;
import com.evdenor.effects.activity.photoview.PhotoViewActivityPortrait;
import com.evdenor.effects.activity.setup.LandscapeDimResolverActivity;
import com.evdenor.effects.activity.setup.SetupActivity;
import com.evdenor.jellify.photo.PhotoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import javax.inject.Provider;

@RunWith(RobolectricTestRunner.class)
public class EffectsComponentTest {

    private static EffectsComponent component() {
        // The cast requires the test application to implement EffectsComponentProvider.
        return ((EffectsComponentProvider) RuntimeEnvironment.getApplication()).getComponent();
    }

    @Test
    public void applicationBuildsTheComponentAndEachActivityInjectsItselfAndCreates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertNotNull(component());

        // setup() takes the activity through create, start and resume, so a failed injection would
        // finish it or throw.
        assertFalse(Robolectric.buildActivity(JellifyActivity.class).setup().get().isFinishing());

        // 480 x 700 is a portrait size, handed to the resolver through its own intent factory.
        Size portrait = new Size(480, 700);
        LandscapeDimResolverActivity resolver = Robolectric.buildActivity(LandscapeDimResolverActivity.class,
                LandscapeDimResolverActivity.createIntent(portrait, app)).create().get();
        Intent setup = shadowOf(resolver).getNextStartedActivity();
        // The resolver's only visible result is starting SetupActivity, whose intent is then
        // reused to launch it.
        assertEquals(SetupActivity.class.getName(), setup.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(SetupActivity.class, setup).setup().get().isFinishing());

        // Reads the component's private photo manager provider by name, so the field name must
        // match the component class.
        Field photoManager = EffectsComponentImpl.class.getDeclaredField("photoManagerProvider");
        photoManager.setAccessible(true);
        // Takes the first sample photo id from the provided manager; the cast to
        // Provider<PhotoManager> is unchecked.
        int id = ((Provider<PhotoManager>) photoManager.get(component())).get().getPhotoIds().iterator().next();
        Class<? extends PhotoViewActivity> viewer =
                id % 2 == 1 ? PhotoViewActivityPortrait.class : PhotoViewActivityLandscape.class;
        Intent photo = new Intent(app, viewer).putExtra(PhotoViewActivity.EXTRA_IMAGE_ID, id)
                .putExtra(PhotoViewActivity.EXTRA_IS_SAMPLE_ID, true);
        assertFalse(Robolectric.buildActivity(viewer, photo).setup().get().isFinishing());
    }

    @Test
    public void everyProviderOfTheComponentYieldsItsObject() throws Exception {
        EffectsComponent component = component();
        for (Field field : EffectsComponentImpl.class.getDeclaredFields()) {
            // Only fields whose type is Provider or a subtype are checked.
            if (Provider.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                // The field name is the failure message, so a null result names the provider that
                // gave it.
                assertNotNull(field.getName(), ((Provider<?>) field.get(component)).get());
            }
        }
    }
}
