/*
 * Robolectric test of the start-up path: it sets the device's ANDROID_ID and seeds the database
 * through the inherited database helper with three links and one user for this device. It then
 * starts Splash, waits for the next activity it launches, and checks that the links, user name and
 * activation state were loaded.
 */
package com.drarito.kodi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    @Test
    public void splashLoadsLinksUserAndActivationThenOpensMain() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        String id = Prefs.getDeviceId(RuntimeEnvironment.getApplication());
        // The sources are told apart by their id rather than their key. As the assertions below
        // show, id 3 becomes the activation link, 6 the demo link and 99 the chat URL. The users
        // entry carries the id Prefs returned, so Splash can match the seeded user to this device.
        database("{\"links\":{\"sources\":{"
                + "\"a\":{\"id\":\"3\",\"url\":\"http://127.0.0.1/activation\"},"
                + "\"b\":{\"id\":\"6\",\"url\":\"http://127.0.0.1/demo\"},"
                + "\"c\":{\"id\":\"99\",\"url\":\"http://127.0.0.1/chat\"}}},"
                + "\"users\":{\"u\":{\"device_id\":\"" + id + "\",\"username\":\"kodi-user\",\"blocked\":true}}}");
        // Links load from the database once the cached activation link is set
        Prefs.putString(RuntimeEnvironment.getApplication(), "ACTIVATION_VIDEO_LINK", "");
        Robolectric.buildActivity(Splash.class).setup();
        final Intent[] next = new Intent[1];
        // The one-slot array lets the lambda keep the intent it polled, so it can be checked once
        // waitUntil returns.
        waitUntil(() -> (next[0] = nextStartedActivity()) != null);

        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("http://127.0.0.1/activation", MyApplication.activationVideoUrl);
        assertEquals("http://127.0.0.1/demo", MyApplication.newDemoUrl);
        assertEquals("http://127.0.0.1/chat", Prefs.getString(RuntimeEnvironment.getApplication(), "CHAT_URL"));
        assertEquals("kodi-user", MyApplication.kodiVersion);
        // The seeded user is blocked, and the test expects syncing to be on while the app still
        // reports not activated.
        assertTrue(MyApplication.syncing);
        assertFalse(MyApplication.isActivated());
    }
}
