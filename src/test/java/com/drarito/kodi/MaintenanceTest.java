package com.drarito.kodi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

/** The Maintenance screen (drawer entry nav_utilities): its cards by position 0..7. */
public class MaintenanceTest extends AppTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private File kodi;
    private MainActivity main;

    @Before
    public void kodiFolder() {
        kodi = new File(Constants.kodiDataPath);
    }

    @After
    public void restoreStorage() {
        System.clearProperty("firebase.storage.dir");
    }

    @Test
    public void clearCacheDeletesOnlyTempAndFactoryResetDeletesKodiData() throws Exception {
        File temp = write(".kodi/temp/cache.log", "old");
        File settings = write(".kodi/userdata/guisettings.xml", "<settings/>");
        openMaintenance();

        tap(1);
        press(AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> !temp.getParentFile().exists());
        assertTrue(settings.exists());

        tap(0);
        press(AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> !kodi.exists());
    }

    @Test
    public void backupZipsKodiDataAndRestorePutsItBack() throws Exception {
        File settings = write(".kodi/userdata/guisettings.xml", "<settings/>");
        openMaintenance();

        tap(2);
        press(AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> latestDialog().isShowing() && app.getString(R.string.success).equals(dialogTitle()));
        press(AlertDialog.BUTTON_POSITIVE);
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(new File(Constants.pluginPath, "backup.zip"))) {
            zip.stream().forEach(entry -> names.add(entry.getName()));
        }
        assertTrue(names.contains("org.xbmc.kodi/files/.kodi/userdata/guisettings.xml"));
        assertTrue(names.stream().allMatch(name -> name.startsWith("org.xbmc.kodi/")));

        Prefs.deleteRecursive(kodi);
        tap(3);
        press(AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> latestDialog().isShowing() && app.getString(R.string.success).equals(dialogTitle()));
        assertEquals("<settings/>", read(settings));
    }

    @Test
    public void bufferingFixWritesTheChosenFileAsAdvancedSettings() throws Exception {
        for (int i = 1; i <= 3; i++) {
            File fix = new File(storage.getRoot(), "settings_files/fix" + i + ".xml");
            fix.getParentFile().mkdirs();
            Files.write(fix.toPath(), ("<fix" + i + "/>").getBytes(StandardCharsets.UTF_8));
        }
        System.setProperty("firebase.storage.dir", storage.getRoot().getPath());
        openMaintenance();

        tap(4);
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, 1, 1);
        press(AlertDialog.BUTTON_POSITIVE);
        File advanced = new File(kodi, "files/.kodi/userdata/advancedsettings.xml");
        waitUntil(() -> advanced.exists() && "<fix2/>".equals(read(advanced)));
    }

    @Test
    public void autoBootSavesTheCheckBoxForKodiAndForTv() throws Exception {
        openMaintenance();

        tap(5);
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        checkBox().setChecked(true);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Prefs.getBoolean(app, "auto_boot"));
        assertFalse(Prefs.getBoolean(app, "tv_boot"));

        tap(5);
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        checkBox().setChecked(true);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Prefs.getBoolean(app, "tv_boot"));
    }

    @Test
    public void openKodiLaunchesItAndForceCloseKillsItsProcesses() throws Exception {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "org.xbmc.kodi";
        launcher.activityInfo.name = "org.xbmc.kodi.Splash";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("org.xbmc.kodi"), launcher);
        openMaintenance();

        tap(6);
        Intent started = nextStartedActivity();
        assertEquals("org.xbmc.kodi.Splash", started.getComponent().getClassName());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));

        tap(7);
        press(AlertDialog.BUTTON_POSITIVE);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals("org.xbmc.kodi", shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void withoutAdsRestoreBufferingFixAndAutoBootOfferActivation() throws Exception {
        // The user chose to turn ads off before: the app never saves "ads", and it is not activated
        Prefs.putBoolean(app, "ads_disabled_self", true);
        openMaintenance();

        for (int card = 3; card <= 5; card++) {
            tap(card);
            assertEquals(app.getString(R.string.pro_feature), dialogTitle());
            press(AlertDialog.BUTTON_NEGATIVE);
        }
    }

    @Test
    public void restoreWithoutBackupReportsFailure() throws Exception {
        openMaintenance();

        tap(3);
        press(AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> latestDialog().isShowing() && app.getString(R.string.failed).equals(dialogTitle()));
    }

    /** Starts the main screen (its first start saves "ads") and picks the drawer's Maintenance entry. */
    private void openMaintenance() throws Exception {
        database("{\"ads\":{\"title\":\"t\",\"subtitle\":\"s\",\"description\":\"d\",\"icon\":\"\",\"link\":\"seen\"}}");
        Prefs.putString(app, "exit_vid", "seen");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        find(main.navigationView, v -> v.getTag() instanceof MenuItem
                && ((MenuItem) v.getTag()).getItemId() == R.id.nav_utilities).get(0).performClick();
        idle();
    }

    private void tap(int card) {
        View menu = main.getFragmentManager().findFragmentById(R.id.content_main).getView();
        find(menu, v -> v.getId() == R.id.menu_card).get(card).performClick();
        idle();
    }

    private static CheckBox checkBox() {
        return (CheckBox) find(latestDialog().getWindow().getDecorView(), v -> v instanceof CheckBox).get(0);
    }

    private static List<View> find(View view, java.util.function.Predicate<View> match) {
        if (match.test(view)) {
            return Collections.singletonList(view);
        }
        List<View> found = new ArrayList<>();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), match));
            }
        }
        return found;
    }

    private File write(String path, String text) throws Exception {
        File file = new File(kodi, "files/" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
