/*
 * Exercises setup from the build list to a finished install: BuildsList filtering and tap
 * handling, ChooseKodiVersionActivity's space check and method dialog, and DownloadActivity's
 * download, extraction, cancel and failure paths. Tests build database JSON with build, seed the
 * static selection in Constants through chooseVersion, serve a zip at a local URL, and start
 * DownloadActivity with downloadIntent. Type 1 downloads into a cache folder under SDCARD and
 * extracts into destPath as given. Type 2 treats destPath as relative to SDCARD. Success or
 * failure is read from the title of the dialog DownloadActivity ends with, or from its message
 * text when no dialog appears.
 */
package com.drarito.kodi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Setup: the build list, choosing the Kodi version and the install method, and DownloadActivity.
 */
public class SetupTest extends AppTest {

    /** The SPMC folder of the sample data's "build_path". */
    private static final String PATH = "android/data/com.semperpax.spmc16/files/.spmc";

    @Test
    public void buildsListShowsApprovedBuildsAndAsksForActivationOnTap() throws Exception {
        // Build 2 has approved set to 0, so the list must show only the two approved builds, in
        // order.
        database("{\"build\":{" + build("1", "Approved One", 1, 100, "http://127.0.0.1:9/1.zip") + ","
                + build("2", "Unapproved", 0, 100, "http://127.0.0.1:9/2.zip") + ","
                + build("3", "Approved Two", 1, 100, "http://127.0.0.1:9/3.zip") + "}}");
        Activity activity = Robolectric.buildActivity(BuildsList.class).setup().get();
        idle();

        List<String> names = new ArrayList<>();
        for (View name : views(activity.findViewById(R.id.recyclerView), R.id.build_name)) {
            names.add(((TextView) name).getText().toString());
        }
        assertEquals(List.of("Approved One", "Approved Two"), names);

        views(activity.findViewById(R.id.recyclerView), R.id.build_card).get(0).performClick();
        idle();
        assertEquals(activity.getString(R.string.evauation_over), dialogTitle());
        // On the free path, tapping a build shows the evaluation-over dialog and starts no
        // activity.
        assertNull(nextStartedActivity());
    }

    @Test
    public void updateKeepsChosenAddonAndFavouritesThroughStandardInstall() throws Exception {
        File addon = new File(Constants.addonsPath, "plugin.video.kept/addon.xml");
        File favourites = new File(Constants.userdataPath, "Favourites.xml");
        write(addon, "mine");
        write(favourites, "<favourites>mine</favourites>");
        // update_files names the addon folder to keep, in the form the auto-update card saves it.
        Prefs.putString(app(), "update_files", addon.getParent());
        database("{}");
        // The build list is opened with update set to true before the download, so the install
        // runs as an update.
        Robolectric.buildActivity(BuildsList.class, new Intent(app(), BuildsList.class).putExtra("update", true)).setup();
        idle();

        // The served build carries its own versions of both kept files.
        String url = serve("/update.zip", zip("addons/plugin.video.kept/addon.xml", "theirs", "userdata/Favourites.xml", "<favourites/>"));
        Activity activity = download(1, url, new File(Constants.kodiFilesPath, ".kodi").getPath());
        waitUntil(() -> latestDialog() != null);
        assertEquals(activity.getString(R.string.success), dialogTitle());
        assertEquals("mine", read(addon));
        assertEquals("<favourites>mine</favourites>", read(favourites));
        // Both kept files still hold the user's content after the install, and no Configurator
        // Files folder is left on the SD card.
        assertFalse(new File(SDCARD, "Configurator Files").exists());
    }

    @Test
    public void chooseVersionStartsStandardDownloadOrDirectStream() {
        // A build size of 100 with 50 of data on the single path, well within free space.
        ChooseKodiVersionActivity activity = chooseVersion(100, "50");

        next(activity);
        assertEquals(activity.getString(R.string.method_title), dialogTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        Intent standard = nextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), standard.getComponent().getClassName());
        assertEquals(1, standard.getIntExtra("type", 0));
        assertEquals("http://127.0.0.1:9/b.zip", standard.getStringExtra("url"));
        // Standard install is type 1, with the build's description as url and the absolute SD card
        // path as destPath.
        assertEquals(new File(SDCARD, PATH).getPath(), standard.getStringExtra("destPath"));

        next(activity);
        press(AlertDialog.BUTTON_NEGATIVE);
        Intent direct = nextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), direct.getComponent().getClassName());
        assertEquals(2, direct.getIntExtra("type", 0));
        // Direct stream passes the path as given, relative and not joined with SDCARD.
        assertEquals(PATH, direct.getStringExtra("destPath"));
        // Both runs count, so two installs give an install_counter of 2.
        assertEquals(2, Prefs.getInt(activity, "install_counter"));
    }

    @Test
    public void switchingBuildsWithBackupRenamesOldFolder() throws Exception {
        Prefs.putBoolean(app(), "switch_build", true);
        // With switch_build on and the current build named Old, the standard method warns before
        // renaming the folder.
        Prefs.putString(app(), "cur", "Old");
        File old = new File(SDCARD, PATH + "/old.txt");
        write(old, "\1");
        ChooseKodiVersionActivity activity = chooseVersion(100, "50");

        next(activity);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Warning", dialogTitle());
        press(AlertDialog.BUTTON_POSITIVE);

        // The old folder is renamed to PATH plus -backup___Old, so its files are moved rather than
        // deleted.
        assertTrue(new File(SDCARD, PATH + "-backup___Old/old.txt").exists());
        assertFalse(old.exists());
        assertEquals(1, nextStartedActivity().getIntExtra("type", 0));
        // cur now names the chosen build, Build, as chooseVersion set it.
        assertEquals("Build", Prefs.getString(activity, "cur"));
    }

    @Test
    public void chooseVersionRefusesBuildLargerThanFreeSpace() {
        // A size of 2e9 exceeds the free space, so next stops with the toast; a null dataSize
        // leaves settingsMap without an entry for the path.
        ChooseKodiVersionActivity activity = chooseVersion(2e9f, null);

        next(activity);

        assertEquals("Build cannot install due to, Insufficient space.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStartedActivity());
        assertFalse(new File(SDCARD, PATH).exists());
    }

    @Test
    public void downloadActivityDownloadsAndExtractsIntoDestPath() throws Exception {
        File dest = new File(SDCARD, "dest");
        Activity activity = download(1, serve("/b.zip", zip("userdata/a.xml", "<a/>")), dest.getPath());

        waitUntil(() -> latestDialog() != null);
        assertEquals(activity.getString(R.string.success), dialogTitle());
        assertEquals("<a/>", read(new File(dest, "userdata/a.xml")));
    }

    @Test
    public void downloadActivityShowsServerErrorAsFailure() throws Exception {
        // Asks for a name the server does not serve, so the server answers with an error.
        String url = serve("/b.zip", zip("a.txt", "a")).replace("b.zip", "missing.zip");
        TextView message = download(1, url, new File(SDCARD, "dest").getPath()).findViewById(R.id.message);

        waitUntil(() -> latestDialog() != null || "Downloading failed, please try again".contentEquals(message.getText()));
        // The wait ends on either the failure message or a dialog, and no dialog may have
        // appeared.
        assertNull(latestDialog());
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        // An 8,388,608-byte body, so the download is still running when cancel is tapped.
        byte[] body = new byte[8 << 20];
        Intent intent = downloadIntent(1, serve("/big.zip", body), new File(SDCARD, "dest").getPath());
        Activity activity = Robolectric.buildActivity(DownloadActivity.class, intent).create().get();
        activity.findViewById(R.id.cancel).performClick();

        TextView message = activity.findViewById(R.id.message);
        waitUntil(() -> "Operation cancelled!".contentEquals(message.getText()));
        // temp.zip must be shorter than the body, so the transfer stopped partway.
        assertTrue(new File(SDCARD, "cache/temp.zip").length() < body.length);
    }

    @Test
    public void cancelStopsTheExtraction() throws Exception {
        File dest = new File(SDCARD, "dest");
        // A first entry of 33,554,432 bytes keeps extraction busy long enough for the cancel, and
        // last.txt must never be written.
        Intent intent = downloadIntent(1, serve("/b.zip", zip("big.txt", "x".repeat(32 << 20), "last.txt", "l")), dest.getPath());
        Activity activity = Robolectric.buildActivity(DownloadActivity.class, intent).create().get();
        TextView message = activity.findViewById(R.id.message);
        // Cancel is tapped only after the message shows that extraction has begun.
        waitUntil(() -> "Initializing configuration process...".contentEquals(message.getText()));
        activity.findViewById(R.id.cancel).performClick();

        waitUntil(() -> latestDialog() != null);
        assertEquals(activity.getString(R.string.failed), dialogTitle());
        assertFalse(new File(dest, "last.txt").exists());
    }

    @Test
    public void streamInstallExtractsIntoChosenFolder() throws Exception {
        Activity activity = download(2, serve("/b.zip", zip("addons/x/addon.xml", "<x/>")), PATH);

        waitUntil(() -> latestDialog() != null);
        assertEquals(activity.getString(R.string.success), dialogTitle());
        assertTrue(new File(SDCARD, PATH + "/addons/x/addon.xml").exists());
        // Nothing is written to the addons path, so the stream install used only its chosen
        // folder.
        assertFalse(new File(Constants.addonsPath).exists());
    }

    @Test
    public void downloadActivityWritesNoEntryOutsideItsTarget() throws Exception {
        // The zip holds one normal entry and one whose name climbs two levels with ../.
        String url = serve("/evil.zip", zip("ok.txt", "ok", "../../escaped.txt", "x"));
        Activity activity = download(1, url, new File(SDCARD, "a/dest").getPath());
        waitUntil(() -> latestDialog() != null);
        // The standard install of this zip ends with a dialog titled failed.
        assertEquals(activity.getString(R.string.failed), dialogTitle());

        TextView message = download(2, url, "a/dest").findViewById(R.id.message);
        String failed = activity.getString(R.string.buld_install_fail);
        // The stream install into the relative a/dest fails with the buld_install_fail message.
        waitUntil(() -> failed.contentEquals(message.getText()));
        // a/dest/../../escaped.txt resolves to the SD card root, and neither run may leave a file
        // there.
        assertFalse(new File(SDCARD, "escaped.txt").exists());
    }

    /** A build node of the database, as its "build" children hold them. */
    static String build(String id, String name, int approved, float size, String url) {
        // The id also ends the updated value, so ids are meant to be a single digit.
        return "\"" + id + "\":{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"author\":\"A\",\"approved\":"
                + approved + ",\"rating\":4,\"size\":" + size + ",\"downloads\":1,\"updated\":\"2020/01/0" + id
                + "\",\"image\":\"http://127.0.0.1:9/i.png\",\"url\":\"" + url + "\"}";
    }

    /** ChooseKodiVersionActivity as a build card starts it, with one path holding the given data size. */
    private static ChooseKodiVersionActivity chooseVersion(float buildSize, String dataSize) {
        BuildItem build = new BuildItem();
        build.setName("Build");
        build.setSize(buildSize);
        build.setDescription("http://127.0.0.1:9/b.zip");
        // Constants holds the selection as static state that ChooseKodiVersionActivity reads;
        // these lines only add to it.
        Constants.selectedBuild = build;
        Constants.pendingPaths.add("Kodi");
        Constants.selectedPaths.add(PATH);
        // settingsMap gives PATH's data size as a string; null leaves the entry out.
        if (dataSize != null) {
            Constants.settingsMap.put(PATH, dataSize);
        }
        ChooseKodiVersionActivity activity = Robolectric.buildActivity(ChooseKodiVersionActivity.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.recyclerView).findViewById(R.id.checkbox)).setChecked(true);
        return activity;
    }

    private static void next(Activity activity) {
        activity.findViewById(R.id.next).performClick();
        idle();
    }

    private static Activity download(int type, String url, String destPath) {
        return Robolectric.buildActivity(DownloadActivity.class, downloadIntent(type, url, destPath)).setup().get();
    }

    /** Starts DownloadActivity; a test that taps Cancel before the task ends creates it with this alone. */
    private static Intent downloadIntent(int type, String url, String destPath) {
        File cache = new File(SDCARD, "cache");
        cache.mkdirs();
        // Type 1 gets the cache folder as the path for its download, and type 2 gets an empty
        // path.
        return new Intent(app(), DownloadActivity.class)
                .putExtra("url", url).putExtra("path", type == 1 ? cache.getPath() : "")
                .putExtra("destPath", destPath).putExtra("type", type);
    }
}
