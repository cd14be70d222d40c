/*
 * Starts the app under Robolectric as a device would and saves the screen it shows. The package
 * manager's launch intent names the activity, which is built and set up, and the main looper is
 * then driven in 16 ms slices for four seconds of both real and looper time. Every window root is
 * collected, sorted by window type and drawn onto one bitmap at its gravity position, and each
 * root's visible texts are printed as it is drawn.
 */
package com.evdenor.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The app as a device runs it: the manifest's application, then its launcher activity, the main
 * looper run in real time for a few seconds; then the screen is written to target/start/screen.png
 * and its visible texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherRun {
    /**
     * 4000 / 16 gives 250 steps; each one sleeps 16 ms and then advances the looper clock by 16
     * ms.
     */
    private static final long RUN_MILLIS = 4000;
    private static final long FRAME_MILLIS = 16;

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Launcher: " + launcher.getName());
        // setup() drives create, start, post-create, resume and visible, so the activity's window
        // exists before the loop.
        Robolectric.buildActivity(launcher, launch).setup();

        for (long t = 0; t < RUN_MILLIS; t += FRAME_MILLIS) {
            // The real sleep lets other threads make progress, while idleFor runs the main-looper
            // messages due within the same slice.
            Thread.sleep(FRAME_MILLIS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MILLIS));
        }

        // The windows bottom up: by window type (the activity's base window first), then as added.
        final WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        List<View> roots = new ArrayList<>();
        for (String name : windows.getViewRootNames()) {
            roots.add(windows.getRootView(name));
        }
        Collections.sort(roots, new Comparator<View>() {
            @Override
            public int compare(View a, View b) {
                return Integer.compare(((WindowManager.LayoutParams) a.getLayoutParams()).type,
                        ((WindowManager.LayoutParams) b.getLayoutParams()).type);
            }
        });
        // The lowest window after sorting sets the bitmap size; the other windows are clipped to
        // it.
        View screen = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect bounds = new Rect(0, 0, screen.getWidth(), screen.getHeight());
        System.out.println("Visible texts:");
        for (View root : roots) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // dimAmount 0.6 gives alpha 153; the dim covers the lower windows drawn so far,
                // but not the dimming window itself.
                canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            }
            Rect frame = new Rect();
            // With no gravity the window is centred: a 300x200 window on a 720x1280 screen lands
            // at 210, 540.
            Gravity.apply(params.gravity == 0 ? Gravity.CENTER : params.gravity, root.getWidth(),
                    root.getHeight(), bounds, params.x, params.y, frame);
            // save and restore keep each window's offset from carrying over to the next one.
            canvas.save();
            canvas.translate(frame.left, frame.top);
            root.draw(canvas);
            canvas.restore();
            printTexts(root);
        }

        File file = new File("target/start/screen.png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown fails when this view or an ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are skipped; a Button is a TextView, so its label is printed too.
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
