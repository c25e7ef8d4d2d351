/*
 * Checks the main menu cards by index, from auto update at 3 to themes at 8. Each test starts
 * through start, which also asserts that the ads flag is saved, then taps a card and answers its
 * dialogs. Tests seed addon, build or media folders under the Constants paths; for downloads they
 * serve a zip at a local URL that a database node points to. The main field holds the latest
 * MainActivity, and Prefs are read through it after the card's work to prove what was saved. rows
 * reads a ListView's adapter in order and is the common way to compare a list with the folders on
 * disk.
 */
package com.drarito.kodi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The jobs of the main menu's cards, on the free path with ads that MainActivity sets up. */
public class MenuJobsTest extends AppTest {

    private Activity main;

    @Test
    public void autoUpdateSavesTheChosenAddonsAndPreselectsSavedOnes() throws Exception {
        // Creates three folders, but the dialog is expected to list only plugin.video.a and
        // repository.b, so script.c is left out.
        for (String name : new String[]{"plugin.video.a", "repository.b", "script.c"}) {
            new File(Constants.addonsPath, name).mkdirs();
        }
        // A saved name makes repository.b start checked in the list.
        Prefs.putString(app(), "update_files_names", "repository.b");
        tapCard(start(""), 3);
        // Card 3's first dialog is confirmed before the addon chooser appears.
        press(AlertDialog.BUTTON_POSITIVE);

        assertEquals("Choose addons you want to keep", dialogTitle().toString());
        ListView list = ((AlertDialog) latestDialog()).getListView();
        // The order comes from the adapter, so rows are compared as a set and indexed by name, not
        // by position.
        List<String> names = rows(list);
        assertEquals(new HashSet<>(Arrays.asList("plugin.video.a", "repository.b")), new HashSet<>(names));
        assertTrue(list.isItemChecked(names.indexOf("repository.b")));
        assertFalse(list.isItemChecked(names.indexOf("plugin.video.a")));
        list.setItemChecked(names.indexOf("plugin.video.a"), true);
        press(AlertDialog.BUTTON_POSITIVE);

        File a = new File(Constants.addonsPath, "plugin.video.a");
        File b = new File(Constants.addonsPath, "repository.b");
        // update_files holds full folder paths joined by commas, while update_files_names holds
        // every listed name in row order, checked or not.
        assertEquals(new HashSet<>(Arrays.asList(a.getPath(), b.getPath())),
                new HashSet<>(Arrays.asList(Prefs.getString(main, "update_files").split(","))));
        assertEquals(String.join(",", names), Prefs.getString(main, "update_files_names"));
        assertTrue(Prefs.getBoolean(main, "auto_update"));
        assertEquals("Saved", dialogTitle().toString());
    }

    @Test
    public void installAddonsCardListsDatabaseAddonsAndInstallsTheTappedOne() throws Exception {
        String url = serve("/new.zip", zip("plugin.video.new/addon.xml", "<addon/>"));
        // Card 4 opens AddonsActivity; the addons node has one entry whose url serves a zip
        // holding plugin.video.new.
        tapCard(start(",\"addons\":{\"a1\":{\"name\":\"New Addon\",\"url\":\"" + url + "\"}}"), 4);
        Intent intent = nextStartedActivity();
        assertEquals(AddonsActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the captured intent, because Robolectric only records a started activity and
        // does not run it.
        Activity addons = Robolectric.buildActivity(AddonsActivity.class, intent).setup().get();
        idle();

        List<View> cards = views(addons.getWindow().getDecorView(), R.id.card);
        assertEquals(1, cards.size());
        assertEquals("New Addon", ((TextView) addons.findViewById(R.id.build_name)).getText().toString());
        cards.get(0).performClick();
        // The install finishes off the main thread; the theme_installed message marks its end,
        // after which the addon file is on disk.
        waitUntil(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing()
                && text(R.string.theme_installed).equals(shadowOf((AlertDialog) latestDialog()).getMessage().toString()));
        assertEquals("<addon/>", read(new File(Constants.addonsPath, "plugin.video.new/addon.xml")));
    }

    @Test
    public void removeAddonsDeletesCheckedFoldersAndKeepsNamesMatchedToPaths() throws Exception {
        // An empty database, so AddonsActivity lists only the installed folders.
        database("{}");
        for (String name : new String[]{"plugin.video.x", "plugin.audio.y", "repository.z", "script.keep"}) {
            new File(Constants.addonsPath, name).mkdirs();
        }
        Activity addons = Robolectric.buildActivity(AddonsActivity.class).setup().get();
        idle();
        ListView list = addons.findViewById(R.id.listView);
        List<String> names = rows(list);
        // Four folders but three rows, so script.keep stays out of the list and is checked for
        // survival at the end.
        assertEquals(3, names.size());

        // A middle row first, then the first row: each must delete its own folder, and the row
        // that moved into the first one's place is no longer checked
        for (int row = 1; row >= 0; row--) {
            // The name is taken before the delete, since the list shrinks afterwards.
            String doomed = names.get(row);
            list.setItemChecked(row, true);
            addons.findViewById(R.id.delete).performClick();
            idle();
            press(AlertDialog.BUTTON_POSITIVE);
            assertFalse(doomed, new File(Constants.addonsPath, doomed).exists());
            names.remove(row);
            // The list after the removal must equal the old rows minus the deleted one, in the
            // same order.
            assertEquals(names, rows(list));
            for (String kept : names) {
                assertTrue(kept, new File(Constants.addonsPath, kept).exists());
            }
        }
        assertTrue(new File(Constants.addonsPath, "script.keep").exists());
    }

    @Test
    public void switchBuildEnablesAndRestoresOrDeletesBackups() throws Exception {
        // .kodi is the current build; saved builds sit beside it as .kodi-backup___ followed by a
        // name.
        File current = new File(Constants.kodiFilesPath, ".kodi");
        write(new File(current, "build.txt"), "current");
        write(new File(Constants.kodiFilesPath, ".kodi-backup___Old/build.txt"), "old");
        // Gone is an empty backup, used below for the delete path.
        new File(Constants.kodiFilesPath, ".kodi-backup___Gone").mkdirs();
        // A folder of the user's that is no saved build
        new File(Constants.kodiFilesPath, "my backups").mkdirs();
        tapCard(start(""), 5);
        press(AlertDialog.BUTTON_POSITIVE);
        // Confirming card 5's first dialog saves switch_build.
        assertTrue(Prefs.getBoolean(main, "switch_build"));

        pickBackup("Old");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("old", read(new File(current, "build.txt")));
        // Restoring Old moves its folder into .kodi and saves the replaced build under the name
        // Default.
        assertEquals("current", read(new File(Constants.kodiFilesPath, ".kodi-backup___Default/build.txt")));
        assertEquals("Old", Prefs.getString(main, "cur"));
        assertEquals("Build restored successfully!", ShadowToast.getTextOfLatestToast());

        pickBackup("Gone");
        press(AlertDialog.BUTTON_NEGATIVE);
        // Declining the first dialog leads to a second one whose positive button deletes the
        // backup; the delete runs in the background, hence the wait.
        press(AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> !new File(Constants.kodiFilesPath, ".kodi-backup___Gone").exists());
        // Deleting one backup leaves the others in place.
        assertTrue(new File(Constants.kodiFilesPath, ".kodi-backup___Default").exists());

        // An older backup named after the current build gives way to the current build
        write(new File(Constants.kodiFilesPath, ".kodi-backup___Old/build.txt"), "older");
        pickBackup("Default");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("current", read(new File(current, "build.txt")));
        // The Old backup now holds the build that was current, old, in place of the older file
        // written just before the switch.
        assertEquals("old", read(new File(Constants.kodiFilesPath, ".kodi-backup___Old/build.txt")));
        assertEquals("Build restored successfully!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchBuildIsOfferedOnlyWhileAutoUpdateIsOff() throws Exception {
        Prefs.putBoolean(app(), "auto_update", true);
        tapCard(start(""), 5);
        // With auto_update on, card 5 shows only the unavailable dialog.
        assertEquals(text(R.string.unavailable), dialogTitle().toString());

        tapCard(main, 3);
        press(AlertDialog.BUTTON_NEGATIVE);
        // Declining card 3's first dialog turns auto_update off, after which card 5 offers
        // switching again.
        assertFalse(Prefs.getBoolean(main, "auto_update"));
        tapCard(main, 5);
        assertEquals(text(R.string.switch_title), dialogTitle().toString());
    }

    @Test
    public void switchBuildWithoutSavedBuildsSaysNoBackupFound() throws Exception {
        // No Kodi folder yet
        tapCard(start(""), 5);
        // Neutral lists the saved builds; with none, only the toast appears.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("No Backup Found!", ShadowToast.getTextOfLatestToast());

        // Kodi's folder holds only the current build
        new File(Constants.kodiFilesPath, ".kodi").mkdirs();
        // Reset so the second assertion cannot pass on the first toast.
        ShadowToast.reset();
        tapCard(main, 5);
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("No Backup Found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bootScreenCopiesThePickedPictureAsKodiSplash() throws Exception {
        tapCard(start(""), 6);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The card asks for a result with a pick intent aimed at the media store's external
        // images.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        // A picture in the media store, as a camera or gallery app saves it
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "me.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri picked = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor stored = main.getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            stored.moveToFirst();
            // The content goes to the path named in the row's DATA column, the file behind the
            // picked uri.
            write(new File(stored.getString(0)), "png");
        }
        // Delivers RESULT_OK with the picked uri, the same form an image picker returns.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        // The picture lands as Splash.png in Kodi's media folder, whatever its own display name
        // is.
        assertEquals("png", read(new File(Constants.kodiMediaPath, "Splash.png")));
        assertEquals("Boot screen changed successfully!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mirrorCardOpensTheCastSettings() throws Exception {
        tapCard(start(""), 7);
        Intent cast = nextStartedActivity();
        assertEquals(CastActivity.class.getName(), cast.getComponent().getClassName());
        Robolectric.buildActivity(CastActivity.class, cast).setup();
        // Setting up CastActivity must start the system screen for Settings.ACTION_CAST_SETTINGS.
        assertEquals(Settings.ACTION_CAST_SETTINGS, nextStartedActivity().getAction());
    }

    @Test
    public void themesCardDownloadsTheTappedThemeFromTheDatabaseIntoKodi() throws Exception {
        String url = serve("/confluence.zip", zip("addons/skin.confluence/addon.xml", "<skin/>"));
        // Theme t1's URL is not served and t2's is; the second card is tapped, so only t2's zip is
        // expected to install.
        tapCard(start(",\"links\":{\"themes\":{\"t1\":{\"id\":\"1\",\"url\":\"http://127.0.0.1:1/no.zip\"},"
                + "\"t2\":{\"id\":\"2\",\"url\":\"" + url + "\"}}}"), 8);
        Intent intent = nextStartedActivity();
        assertEquals(ThemesActivity.class.getName(), intent.getComponent().getClassName());
        Activity themes = Robolectric.buildActivity(ThemesActivity.class, intent).setup().get();
        idle();
        views(themes.getWindow().getDecorView(), R.id.menu_card).get(1).performClick();
        waitUntil(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing()
                && text(R.string.theme_installed).equals(shadowOf((AlertDialog) latestDialog()).getMessage().toString()));
        // Theme zips are extracted under kodiSettingsPath, keeping their addons/ prefix.
        assertEquals("<skin/>", read(new File(Constants.kodiSettingsPath, "addons/skin.confluence/addon.xml")));
    }

    /** Starts MainActivity over ADS and these nodes (its first start saves "ads") as main. */
    private Activity start(String nodes) throws Exception {
        main = startMain(nodes);
        // Every test here runs on the path where ads are on.
        assertTrue(Prefs.getBoolean(main, "ads"));
        return main;
    }

    /** Opens the saved builds from the switch-build card and picks the named one. */
    private void pickBackup(String name) {
        tapCard(main, 5);
        press(AlertDialog.BUTTON_NEUTRAL);
        ListView list = ((AlertDialog) latestDialog()).getListView();
        // The row is found by name because the test does not fix the order of saved builds.
        int row = rows(list).indexOf(name);
        list.performItemClick(null, row, row);
        idle();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Reads the adapter rather than the visible child views, so rows off screen count too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i).toString());
        }
        return rows;
    }

    private static String text(int res) {
        return app().getString(res);
    }
}
