package com.drarito.kodi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * What the tests share: one external storage folder for every test (Constants keeps its paths for
 * the whole run), a database file of the test's own, an HTTP server on this machine, waiting
 * on the main looper, and starting and tapping the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Resolved to an absolute path once per run, so every test uses the very folder whose paths
     * Constants captured.
     */
    static final File SDCARD = new File("target/test-sdcard").getAbsoluteFile();
    /** The link of the ADS node. */
    static final String AD_LINK = "http://127.0.0.1:9/ad";
    /** The "ads" database node, which MainActivity needs (it crashes without one). */
    static final String ADS = "\"ads\":{\"title\":\"Ad\",\"subtitle\":\"s\",\"description\":\"d\",\"icon\":\"x\",\"link\":\"" + AD_LINK + "\"}";
    private HttpServer server;
    /** The lifecycle of the MainActivity that startMain started last. */
    static ActivityController<MainActivity> mainController;

    /**
     * These statics would otherwise carry the previous test's flags, queued paths and settings
     * into the next test.
     */
    @Before
    public void resetState() {
        // Emptied and recreated so that files left by an earlier test cannot satisfy a later
        // exists() check.
        Prefs.deleteRecursive(SDCARD);
        SDCARD.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        MyApplication.activated = false;
        MyApplication.buildUpdateChecked = false;
        MyApplication.clearResumed();
        Constants.isUpdating = false;
        Constants.isDownloading = false;
        Constants.pendingPaths.clear();
        Constants.selectedPaths.clear();
        Constants.settingsMap.clear();
        BuildInstaller.themeMode = false;
    }

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 stops at once, without waiting for open exchanges to finish.
            server.stop(0);
        }
    }

    /**
     * Points the database stand-in at a file holding this JSON.
     */
    static void database(String json) throws IOException {
        // A new temporary file for every call, so one test's data is never read by another. The
        // file is removed when the JVM exits.
        File file = File.createTempFile("database", ".json");
        file.deleteOnExit();
        write(file, json);
        System.setProperty("firebase.database.file", file.getPath());
    }

    /**
     * Serves the body at the path on 127.0.0.1 and answers its URL.
     */
    String serve(String path, final byte[] body) throws IOException {
        if (server == null) {
            // Port 0 lets the system pick a free port, which is read back when building the URL.
            // The server is started once per test, and serving the same path twice in one test
            // throws, because a context already exists for it.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.start();
        }
        server.createContext(path, exchange -> {
            // The content length is the exact body size. An empty body gives length 0, which this
            // server sends as chunked.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * A zip of the given entry names and texts, in pairs.
     */
    static byte[] zip(String... namesAndTexts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the zip stream writes the central directory; the bytes are only a complete
        // archive after the try block ends.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            // Arguments come in name, text pairs: zip("a.txt", "a") gives one entry. An odd count
            // fails with an index error on the missing text.
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper in real time until the condition holds, for ten seconds at most.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        // Runs the queued tasks first, so a condition that already holds returns without sleeping.
        idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeping lets background threads progress; the next idle() then runs whatever they
            // posted to the main looper.
            Thread.sleep(20);
            idle();
        }
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static CharSequence dialogTitle() {
        return shadowOf(latestDialog()).getTitle();
    }

    /**
     * Presses a button (AlertDialog.BUTTON_POSITIVE, ...) of the latest dialog.
     */
    static void press(int which) {
        ((AlertDialog) latestDialog()).getButton(which).performClick();
        // Runs the work the click posted, so assertions see its result.
        idle();
    }

    static Intent nextStartedActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The application under test. */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts MainActivity on a database of ADS plus these nodes (empty or starting with ","), with
     * the ad link already opened (no ad popup) and the storage permission granted, and empties
     * the queue of started activities.
     */
    static MainActivity startMain(String nodes) throws IOException {
        // Example: nodes ",\"build\":{...}" gives {"ads":{...},"build":{...}}. An empty string
        // leaves only the ads node.
        database("{" + ADS + nodes + "}");
        Prefs.putString(app(), "exit_vid", AD_LINK);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        idle();
        // Drains the queue so the test's first nextStartedActivity() sees only what the test
        // itself caused.
        while (nextStartedActivity() != null) {
            // started on the way; no test looks at these
        }
        return main;
    }

    /** Taps the drawer row of the menu item with this id. */
    static void pick(MainActivity main, int navId) {
        // Drawer rows are found by the MenuItem they carry as their tag; the first match is
        // tapped.
        List<View> rows = views(main.navigationView,
                v -> v.getTag() instanceof MenuItem && ((MenuItem) v.getTag()).getItemId() == navId);
        assertFalse("no drawer row " + navId, rows.isEmpty());
        rows.get(0).performClick();
        idle();
    }

    /** Taps the main menu card at this position (under content_main). */
    static void tapCard(Activity main, int position) {
        // Fails with an index error when there are fewer cards than the position.
        views(main.findViewById(R.id.content_main), R.id.menu_card).get(position).performClick();
        idle();
    }

    /** The views with this id under root (root included), in layout order. */
    static List<View> views(View root, int id) {
        return views(root, v -> v.getId() == id);
    }

    /** The views under root (root included) that match, in layout order. */
    static List<View> views(View root, Predicate<View> match) {
        List<View> found = new ArrayList<>();
        if (match.test(root)) {
            found.add(root);
        }
        // Depth-first and pre-order: a parent comes before its children, and children come in
        // index order.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), match));
        }
        return found;
    }

    /** The file's text (UTF-8), or null when it cannot be read. */
    static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the text (UTF-8) into the file, making its folders. */
    static void write(File file, String text) throws IOException {
        // The file needs a parent folder; a bare name without one fails here.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
