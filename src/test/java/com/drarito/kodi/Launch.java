/*
 * Starts one activity under Robolectric with native graphics and a fixed screen size, then runs a
 * real-time loop that idles the main looper and opens each activity the app starts within its own
 * package. Dialogs and toasts are reported as they appear, and intents for other packages or
 * without a component are only printed. Each report prints the visible texts of a view tree and
 * saves its drawing as a numbered PNG, so the console output and the files together trace the
 * screens visited. The activity, its extras and the run time come from system properties.
 */
package com.drarito.kodi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * The host's part: starts the launcher activity Splash (or the one that -Dlaunch.activity names,
 * with the extras of -Dlaunch.extras as name=value pairs), runs the main looper in real time for
 * -Dlaunch.seconds, follows every activity the app starts, and for each screen reached prints its
 * visible texts and an open dialog's, and writes a screenshot under target/launch/.
 * Run with: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h800dp")
public class Launch {

    /**
     * Screenshot folder; start() creates it before the first report.
     */
    private final File out = new File("target/launch");
    /**
     * Counts reports and gives each PNG a two-digit prefix in visit order, such as 01-Splash.png
     * for the first.
     */
    private int shots;
    /**
     * Dialogs already reported, so each dialog is captured once however long it stays shown.
     */
    private final Set<Dialog> dialogs = new HashSet<>();
    /**
     * Text of the last printed toast; the same text seen again on later passes is not printed
     * twice.
     */
    private CharSequence lastToast;

    @Test
    public void start() throws Exception {
        out.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("launch.activity", "Splash");
        // A name without a dot is taken as a simple class name in the app's package, so Splash
        // resolves to com.drarito.kodi.Splash.
        Intent intent = new Intent(app, Class.forName(name.contains(".") ? name : "com.drarito.kodi." + name));
        for (String pair : System.getProperty("launch.extras", "").split(",")) {
            // Each comma-separated pair is split on its first equals sign only, so a value may
            // itself contain one; a pair without '=' is skipped, as is the single empty pair from
            // an unset property.
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                // Only the exact strings true and false become boolean extras; every other value
                // is put as a string.
                if (kv[1].equals("true") || kv[1].equals("false")) {
                    intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
                } else {
                    intent.putExtra(kv[0], kv[1]);
                }
            }
        }
        // With the default of 20, the loop runs until 20000 ms after this moment.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("launch.seconds", 20);
        ActivityController<? extends Activity> current = open(intent);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            // Only intents with a component in the app's own package are opened here; open needs
            // that component to load the class.
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                // The current screen is paused and stopped, not destroyed, before the next one is
                // built.
                current.pause().stop();
                current = open(next);
            } else if (next != null) {
                System.out.println("Asked the system for: " + next);
            }
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // add returns false for a dialog already in the set, which limits each dialog to
                // one report.
                if (dialog.isShowing() && dialogs.add(dialog)) {
                    report(current.get().getClass().getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
                }
            }
            CharSequence toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && !toast.equals(lastToast)) {
                lastToast = toast;
                System.out.println("Toast: " + toast);
            }
            // The 50 ms sleep lets background threads make progress in real time between idles.
            Thread.sleep(50);
        }
        // The screen still current when time runs out is reported once more, with a -last suffix.
        report(current.get().getClass().getSimpleName() + "-last", current.get().getWindow().getDecorView());
    }

    private ActivityController<? extends Activity> open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        report(type.getSimpleName(), controller.get().getWindow().getDecorView());
        return controller;
    }

    private void report(String title, View root) throws Exception {
        System.out.println("=== Screen " + title + " ===");
        printTexts(root);
        // A view that was never laid out has zero size, and createBitmap needs at least one pixel
        // each way, so zero becomes 1.
        int w = Math.max(root.getWidth(), 1);
        int h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(out, String.format("%02d-%s.png", ++shots, title));
        try (OutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + file);
    }

    private void printTexts(View view) {
        // A view that is not shown is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped, and each printed line is prefixed with the view's simple class
        // name.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
