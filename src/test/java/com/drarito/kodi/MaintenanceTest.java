/*
 * Drives the Maintenance screen through its cards by position and checks the files, preferences,
 * dialogs, toasts and started activities that each card leaves behind. Each test first seeds files
 * under the Kodi data folder or sets preferences. It then opens the screen with openMaintenance,
 * taps a card, answers the dialog the card shows, and waits for the background work before
 * asserting. The kodi field is rebuilt from Constants.kodiDataPath before every test. The
 * firebase.storage.dir property, which the buffering-fix tests point at the temporary folder, is
 * cleared after each test.
 */
package com.drarito.kodi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

/** The Maintenance screen (drawer entry nav_utilities): its cards by position 0..7. */
public class MaintenanceTest extends AppTest {

    /**
     * A fresh folder for each test; the buffering-fix tests put settings_files in it and name it
     * through the firebase.storage.dir property.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private File kodi;
    /**
     * Set by openMaintenance; a test that opens the screen twice acts on the most recent activity.
     */
    private MainActivity main;

    @Before
    public void kodiFolder() {
        kodi = new File(Constants.kodiDataPath);
    }

    @After
    public void restoreStorage() {
        // Cleared so that a later test does not look for settings files in a folder
        // TemporaryFolder has already deleted.
        System.clearProperty("firebase.storage.dir");
    }

    @Test
    public void clearCacheDeletesOnlyTempAndFactoryResetDeletesKodiData() throws Exception {
        File temp = new File(kodi, "files/.kodi/temp/cache.log");
        File settings = new File(kodi, "files/.kodi/userdata/guisettings.xml");
        write(temp, "old");
        write(settings, "<settings/>");
        openMaintenance();

        // Card 1 clears the cache: the temp folder holding cache.log must disappear while
        // guisettings.xml stays in place.
        tapCard(main, 1);
        press(AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> !temp.getParentFile().exists());
        assertTrue(settings.exists());

        // Card 0 is the factory reset, after which the whole kodi folder is gone, not only its
        // contents.
        tapCard(main, 0);
        press(AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> !kodi.exists());
    }

    @Test
    public void backupZipsKodiDataAndRestorePutsItBack() throws Exception {
        File settings = new File(kodi, "files/.kodi/userdata/guisettings.xml");
        write(settings, "<settings/>");
        openMaintenance();

        tapCard(main, 2);
        press(AlertDialog.BUTTON_POSITIVE);
        // The backup runs in the background; a showing dialog titled with R.string.success marks
        // its end, and that dialog is dismissed before backup.zip is opened.
        waitUntil(() -> latestDialog().isShowing() && app.getString(R.string.success).equals(dialogTitle()));
        press(AlertDialog.BUTTON_POSITIVE);
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(new File(Constants.pluginPath, "backup.zip"))) {
            zip.stream().forEach(entry -> names.add(entry.getName()));
        }
        assertTrue(names.contains("org.xbmc.kodi/files/.kodi/userdata/guisettings.xml"));
        // Every entry is rooted at org.xbmc.kodi/, the layout that the restore below must turn
        // back into guisettings.xml at its old path.
        assertTrue(names.stream().allMatch(name -> name.startsWith("org.xbmc.kodi/")));

        // Wiping the data means the read below can only pass if restore, card 3, wrote
        // guisettings.xml back from backup.zip.
        Prefs.deleteRecursive(kodi);
        tapCard(main, 3);
        press(AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> latestDialog().isShowing() && app.getString(R.string.success).equals(dialogTitle()));
        assertEquals("<settings/>", read(settings));
    }

    @Test
    public void bufferingFixWritesTheChosenFileAsAdvancedSettings() throws Exception {
        for (int i = 1; i <= 3; i++) {
            // Writes fix1.xml to fix3.xml with distinct contents, so the written file shows which
            // row was chosen.
            write(new File(storage.getRoot(), "settings_files/fix" + i + ".xml"), "<fix" + i + "/>");
        }
        System.setProperty("firebase.storage.dir", storage.getRoot().getPath());
        openMaintenance();

        tapCard(main, 4);
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, 1, 1);
        press(AlertDialog.BUTTON_POSITIVE);
        File advanced = new File(kodi, "files/.kodi/userdata/advancedsettings.xml");
        waitUntil(() -> advanced.exists() && "<fix2/>".equals(read(advanced)));
    }

    @Test
    public void bufferingFixReportsItsEndAfterTheUserLeftAndItsFailure() throws Exception {
        write(new File(storage.getRoot(), "settings_files/fix1.xml"), "<fix1/>");
        System.setProperty("firebase.storage.dir", storage.getRoot().getPath());
        openMaintenance();

        tapCard(main, 4);
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, 0, 0);
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Destroys the activity while the download runs; the Done toast must still appear, so the
        // job reports its end without the screen.
        mainController.pause().stop().destroy();
        waitUntil(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));

        // No fix3.xml in storage
        openMaintenance();
        // Row 2 maps to fix3.xml, so this run must end with the Download failed! toast.
        tapCard(main, 4);
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, 2, 2);
        press(AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> "Download failed!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void autoBootSavesTheCheckBoxForKodiAndForTv() throws Exception {
        openMaintenance();

        tapCard(main, 5);
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, 1, 1);
        // Lets the dialog with the check box appear before checkBox() searches for it.
        idle();
        checkBox().setChecked(true);
        press(AlertDialog.BUTTON_POSITIVE);
        // Row 1 saves auto_boot only; tv_boot stays false until row 0 is chosen below.
        assertTrue(Prefs.getBoolean(app, "auto_boot"));
        assertFalse(Prefs.getBoolean(app, "tv_boot"));

        tapCard(main, 5);
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        checkBox().setChecked(true);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Prefs.getBoolean(app, "tv_boot"));
    }

    @Test
    public void openKodiLaunchesItAndForceCloseKillsItsProcesses() throws Exception {
        installKodi();
        openMaintenance();

        // Card 6 relies on the launcher entry that installKodi registered, which resolves to
        // Kodi's Splash activity.
        tapCard(main, 6);
        Intent started = nextStartedActivity();
        assertEquals("org.xbmc.kodi.Splash", started.getComponent().getClassName());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));

        tapCard(main, 7);
        press(AlertDialog.BUTTON_POSITIVE);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Force close is seen through the shadow ActivityManager, which records the package whose
        // background processes were killed.
        assertEquals("org.xbmc.kodi", shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void bootStartsTvOrKodiAsTheAutoBootSettingsSay() {
        installKodi();
        boot();
        // With neither boot preference set, the boot broadcast starts nothing.
        assertNull(nextStartedActivity());

        Prefs.putBoolean(app, "tv_boot", true);
        boot();
        Intent tv = nextStartedActivity();
        assertEquals(TVActivity.class.getName(), tv.getComponent().getClassName());
        // The activity is started from a receiver, outside any activity, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((tv.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        Prefs.putBoolean(app, "tv_boot", false);
        // tv_boot is turned off first, so this boot shows that auto_boot alone starts Kodi.
        Prefs.putBoolean(app, "auto_boot", true);
        boot();
        Intent kodi = nextStartedActivity();
        assertEquals("org.xbmc.kodi.Splash", kodi.getComponent().getClassName());
        assertTrue((kodi.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The final null shows that this boot started exactly one activity.
        assertNull(nextStartedActivity());
    }

    @Test
    public void withoutAdsRestoreBufferingFixAndAutoBootOfferActivation() throws Exception {
        // The user chose to turn ads off before: the app never saves "ads", and it is not activated
        Prefs.putBoolean(app, "ads_disabled_self", true);
        openMaintenance();

        // Cards 3 to 5 are restore, buffering fix and auto boot; each shows the pro_feature dialog
        // instead of doing its job, and Cancel dismisses it.
        for (int card = 3; card <= 5; card++) {
            tapCard(main, card);
            assertEquals(app.getString(R.string.pro_feature), dialogTitle());
            press(AlertDialog.BUTTON_NEGATIVE);
        }
    }

    @Test
    public void restoreWithoutBackupReportsFailure() throws Exception {
        openMaintenance();

        tapCard(main, 3);
        press(AlertDialog.BUTTON_POSITIVE);
        // Without backup.zip, restore ends with a dialog titled with R.string.failed.
        waitUntil(() -> latestDialog().isShowing() && app.getString(R.string.failed).equals(dialogTitle()));
    }

    /** Starts the main screen (its first start saves "ads") and picks the drawer's Maintenance entry. */
    private void openMaintenance() throws Exception {
        main = startMain("");
        pick(main, R.id.nav_utilities);
    }

    /** Makes Kodi's launcher activity known to the package manager. */
    private void installKodi() {
        // A ResolveInfo for a MAIN/LAUNCHER intent limited to org.xbmc.kodi, the query under which
        // card 6 and the boot receiver are expected to find Splash.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "org.xbmc.kodi";
        launcher.activityInfo.name = "org.xbmc.kodi.Splash";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("org.xbmc.kodi"), launcher);
    }

    /** The device has booted: the broadcast goes to the receivers that the manifest registers. */
    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs pending work so the receivers handle the broadcast before the test looks for
        // started activities.
        idle();
    }

    private static CheckBox checkBox() {
        // Takes the first CheckBox in the latest dialog's view tree; get(0) throws if the dialog
        // has none.
        return (CheckBox) views(latestDialog().getWindow().getDecorView(), v -> v instanceof CheckBox).get(0);
    }
}
