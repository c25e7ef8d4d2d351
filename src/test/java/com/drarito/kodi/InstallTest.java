/*
 * Exercises the quick setup and install from URL cards of the main menu against zips served over
 * HTTP on this machine. Each test writes build nodes with SetupTest.build or serves an addon zip,
 * taps a card, answers the dialogs with press, then waits in real time with waitUntil for the file
 * and the success dialog. Waiting in real time is needed because the download and extraction
 * finish outside the main looper's queued work.
 */
package com.drarito.kodi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;

import java.io.File;

/**
 * Quick setup and install from URL, from the main menu's cards.
 */
public class InstallTest extends AppTest {

    /**
     * Kodi's data folder under the shared test storage, where quick setup is expected to extract
     * build entries.
     */
    private static final File KODI = new File(SDCARD, "android/data/org.xbmc.kodi/files/.kodi");

    @Test
    public void quickSetupInstallsNewestApprovedBuildIntoKodi() throws Exception {
        // Both builds are served, and only the second zip's entry is expected in the Kodi folder
        // afterwards.
        Activity main = startMain(",\"build\":{"
                + SetupTest.build("1", "Older", 1, 100, serve("/old.zip", zip("old.txt", "old"))) + ","
                + SetupTest.build("2", "Newest", 1, 100, serve("/new.zip", zip("userdata/new.txt", "new"))) + "}");

        tapCard(main, 1);
        assertEquals(main.getString(R.string.install_quick_title), dialogTitle());
        press(AlertDialog.BUTTON_POSITIVE);

        File installed = new File(KODI, "userdata/new.txt");
        waitUntil(installed::exists);
        // The file can appear before the install ends, so the test also waits for the success
        // dialog before reading it.
        waitUntil(() -> main.getString(R.string.success).contentEquals(dialogTitle()));
        assertEquals("new", read(installed));
        // The older build's entry must be absent, showing that only one build was extracted.
        assertFalse(new File(KODI, "old.txt").exists());
        assertEquals("Newest", Prefs.getString(main, "cur"));
    }

    @Test
    public void quickSetupRefusesBuildLargerThanFreeSpace() throws Exception {
        // The expected storage dialog shows that the 2e9 passed to SetupTest.build is treated as
        // larger than the free space.
        Activity main = startMain(",\"build\":{" + SetupTest.build("1", "Huge", 1, 2e9f, serve("/b.zip", zip("a.txt", "a"))) + "}");

        tapCard(main, 1);
        press(AlertDialog.BUTTON_POSITIVE);

        assertEquals(main.getString(R.string.storage), dialogTitle());
        assertFalse(KODI.exists());
        // The install counter stays at zero, so a refused install is not counted.
        assertEquals(0, Prefs.getInt(main, "install_counter"));
    }

    @Test
    public void installFromUrlRefusesBadLinkAndDownloadsAddonIntoAddons() throws Exception {
        Activity main = startMain("");
        // A link without a scheme is refused with the incorrect link dialog, before any download
        // starts.
        urlDialog(main, 0, "www.example.com/addon");
        assertEquals(main.getString(R.string.incorrect_link), dialogTitle());

        // The zip also holds an entry that climbs two folders up; the last assertion checks it is
        // not written above the addons folder.
        urlDialog(main, 0, serve("/addon.zip", zip("plugin.video.x/addon.xml", "<x/>", "../../escaped.txt", "x")));
        assertEquals(main.getString(R.string.method_title), dialogTitle());
        press(AlertDialog.BUTTON_POSITIVE);

        waitUntil(() -> main.getString(R.string.success).contentEquals(dialogTitle()));
        assertTrue(new File(Constants.addonsPath, "plugin.video.x/addon.xml").exists());
        assertFalse(new File(SDCARD, "android/data/org.xbmc.kodi/files/escaped.txt").exists());
    }

    @Test
    public void installFromUrlDirectExtractsAddonIntoAddons() throws Exception {
        Activity main = startMain("");
        urlDialog(main, 0, serve("/addon.zip", zip("plugin.video.y/addon.xml", "<y/>", "../../escaped.txt", "x")));
        // The negative button of the method dialog takes the direct extraction path this test is
        // named for.
        press(AlertDialog.BUTTON_NEGATIVE);

        waitUntil(() -> main.getString(R.string.success).contentEquals(dialogTitle()));
        assertTrue(new File(Constants.addonsPath, "plugin.video.y/addon.xml").exists());
        // Nothing lands in the Kodi folder itself, only under addonsPath.
        assertFalse(new File(KODI, "plugin.video.y").exists());
        assertFalse(new File(SDCARD, "android/data/org.xbmc.kodi/files/escaped.txt").exists());
    }

    /** Taps "Install from URL", picks Install Addon (0) or Install Build (1) and enters the link. */
    private static void urlDialog(Activity main, int choice, String link) {
        // Card 2 is Install from URL, and its first dialog is a single-choice list.
        tapCard(main, 2);
        ((AlertDialog) latestDialog()).getListView().setItemChecked(choice, true);
        press(AlertDialog.BUTTON_POSITIVE);
        ((EditText) ((ViewGroup) shadowOf((AlertDialog) latestDialog()).getView()).getChildAt(0)).setText(link);
        press(AlertDialog.BUTTON_POSITIVE);
    }
}
