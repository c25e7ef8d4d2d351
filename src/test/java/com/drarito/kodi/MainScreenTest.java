/*
 * Checks the main screen's drawer actions, the dialogs of the first starts, the update check, the
 * storage permission flow, the build update notification and Splash's stored defaults. Tests start
 * MainActivity through startMain or directly with Robolectric. They find dialogs by title among
 * all shown dialogs with shown and read the fragment in content_main with content to tell which
 * screen is open. Several tests start a second activity in the same test to see what the first
 * start left in prefs and static fields.
 */
package com.drarito.kodi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Locale;

public class MainScreenTest extends AppTest {

    /**
     * Pref keys that read na while unset and are stored as empty strings once Splash starts on an
     * empty database.
     */
    static final String[] LINKS = {"CHAT_URL", "SUBSCRIBE_TV_LINK", "ACTIVATION_VIDEO_LINK", "TV_DEMO_LINK", "SETTINGS_XML", "NEW_DEMO_LINK"};

    /**
     * Class of the fragment now in content_main, used to tell which screen a drawer entry opened.
     */
    static Class<?> content(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.content_main).getClass();
    }

    /** The shown dialog with this title, or null. */
    static AlertDialog shown(String title) {
        // Searches every dialog shown during the test, not only the latest, since several can be
        // open at once; String.valueOf keeps a missing title from throwing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (title.equals(String.valueOf(shadowOf(d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    @Test
    public void drawerEntriesOpenTheirScreensOrDoTheirActions() throws Exception {
        MainActivity main = startMain("");
        int[] ids = {R.id.nav_activation, R.id.nav_utilities, R.id.nav_tutorial, R.id.nav_contact, R.id.nav_configurator};
        // Paired by index with ids, so nav_utilities is expected to open ConfiguratorFragment and
        // nav_configurator ConfiguratorMenuFragment.
        Class<?>[] screens = {ActivationFragment.class, ConfiguratorFragment.class, TutorialFragment.class,
                ContactFragment.class, ConfiguratorMenuFragment.class};
        for (int i = 0; i < ids.length; i++) {
            pick(main, ids[i]);
            assertEquals(screens[i], content(main));
        }

        pick(main, R.id.nav_share);
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.drarito.kodi"));

        // TV: the web page while the outside app is missing, the app once it is installed
        pick(main, R.id.nav_tv);
        // With no installed app answering, the TV entry opens this web page.
        assertEquals("http://www.appsite.example/tvfree", nextStartedActivity().getDataString());
        ComponentName tv = new ComponentName("com.exodus.kodi", "com.exodus.kodi.Main");
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        // Registering the activity with a MAIN and LAUNCHER filter lets the package manager find
        // it, so the second tap opens that component with the tv extra set.
        pm.addActivityIfNotPresent(tv);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(tv, filter);
        pick(main, R.id.nav_tv);
        Intent opened = nextStartedActivity();
        assertEquals(tv, opened.getComponent());
        assertTrue(opened.getBooleanExtra("tv", false));

        pick(main, R.id.nav_exit);
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstStartsShowAdsNoticeThenRatingAndActivationPrompts() throws Exception {
        MainActivity first = startMain("");
        AlertDialog notice = shown("Ads Enabled");
        assertNotNull(notice);
        // The first start stores the ads flag and a times counter of 1.
        assertTrue(Prefs.getBoolean(app(), "ads"));
        assertEquals("1", Prefs.getString(app(), "times"));
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ActivationFragment.class, content(first));

        // The next start, while the first screen is resumed: the counter reads "1"
        int before = ShadowDialog.getShownDialogs().size();
        // Built directly rather than through startMain, so the database and prefs of the first
        // start stay in place.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertNotNull(shown("Feedback needed"));
        AlertDialog prompt = shown(app().getString(R.string.activate_title));
        assertNotNull(prompt);
        // The second start adds exactly two dialogs, the feedback and activation prompts found
        // above.
        assertEquals(before + 2, ShadowDialog.getShownDialogs().size());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ActivationFragment.class, content(second));
    }

    @Test
    public void newerVersionInDatabaseShowsUpdateDialog() throws Exception {
        // A database version of 2 is treated as newer than the app's, so the update dialog shows.
        startMain(",\"links\":{\"version\":{\"1\":{\"version\":2}}}");
        AlertDialog update = shown("New Version Detected");
        assertNotNull(update);
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=com.drarito.kodi", nextStartedActivity().getDataString());
    }

    @Test
    public void destroyedScreenShowsNoUpdateDialogOrPopupForLaterData() throws Exception {
        startMain(",\"links\":{\"version\":{\"1\":{\"version\":1}}}");
        // The activity is destroyed before the data changes, so it must not react to the version
        // or ad link written next.
        mainController.pause().stop().destroy();
        idle();
        FirebaseDatabase.getInstance().getReference().child("links/version/1/version").setValue(2);
        FirebaseDatabase.getInstance().getReference().child("ads/link").setValue("http://127.0.0.1:9/ad2");
        idle();
        assertNull(shown("New Version Detected"));
        // A new ad link would otherwise bring the ad popup, since startMain only marked AD_LINK as
        // already opened.
        assertNull(shown("Ad"));
    }

    @Test
    public void refusedStoragePermissionAsksAgainOrExits() throws Exception {
        // startMain's steps, but without the permission
        database("{" + ADS + "}");
        Prefs.putString(app(), "exit_vid", AD_LINK);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The request code the activity asked with is passed back unchanged in the hand-made
        // result call.
        assertEquals(56, request.requestCode);
        main.onRequestPermissionsResult(56, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app().getString(R.string.permission_denied), dialogTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        // Retrying issues a new request object that carries the same code.
        assertTrue(request != shadowOf(main).getLastRequestedPermission());
        assertEquals(56, shadowOf(main).getLastRequestedPermission().requestCode);

        // No answer at all counts as a refusal too
        main.onRequestPermissionsResult(56, new String[0], new int[0]);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void savedBuildGetsUpdateNoticeOnlyWhenDatabaseDateIsNewer() throws Exception {
        // The saved build id 7 matches the database node and its date equals the node's updated
        // date, so the first start posts no notification.
        Prefs.putString(app(), "cur_id", "7");
        Prefs.putString(app(), "cur", "My Build");
        Prefs.putString(app(), "cur_date", "2020/05/02");
        startMain(",\"build\":{\"7\":{\"id\":\"7\",\"updated\":\"2020/05/02\",\"url\":\"http://127.0.0.1:9/b.zip\"}}");
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertTrue(MyApplication.buildUpdateChecked);

        // A later process, whose saved build is a day older than the database's
        MyApplication.buildUpdateChecked = false;
        // The saved date now falls before the database's updated date, so the next start posts the
        // notification tagged BuildUpdate with id 0 and stores the build's url as updater_link.
        Prefs.putString(app(), "cur_date", "2020/05/01");
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        Notification notice = shadowOf(manager).getNotification("BuildUpdate", 0);
        assertEquals("Build Update Available", notice.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(notice.extras.getString(Notification.EXTRA_TEXT).contains("My Build"));
        assertEquals("http://127.0.0.1:9/b.zip", Prefs.getString(app(), "updater_link"));
    }

    @Test
    public void unsetPrefsReadNaAndSplashFirstStartStoresDefaults() throws Exception {
        // An empty database gives Splash no links to load.
        database("{}");
        for (String key : LINKS) {
            assertEquals("na", Prefs.getString(app(), key));
        }
        assertEquals("na", Prefs.getString(app(), "lang"));
        // Splash runs through its whole lifecycle before the stored values are read.
        Robolectric.buildActivity(Splash.class).setup().pause().stop().destroy();
        // The static video URL keeps na, while the stored prefs become empty strings and lang
        // takes the device language.
        assertEquals("na", MyApplication.activationVideoUrl);
        for (String key : LINKS) {
            assertEquals("", Prefs.getString(app(), key));
        }
        assertEquals(Locale.getDefault().getLanguage(), Prefs.getString(app(), "lang"));
    }
}
