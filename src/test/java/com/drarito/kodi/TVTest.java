/*
 * Robolectric tests of TVActivity's channel list. Each test opens the screen over a seeded
 * database of five channels (four active, three of them in English). It waits for the delayed
 * load, then taps cards, picks a category filter or types search text, and checks the listed names
 * and the video URI. The inherited AppTest helpers (database, idle, views, latestDialog) drive the
 * UI. channel builds one JSON entry and names reads the card titles in view order.
 */
package com.drarito.kodi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Live TV (TVActivity, started directly as the host can). */
public class TVTest extends AppTest {

    private TVActivity tv;

    @Before
    public void openTv() throws Exception {
        // Channels 1 to 3 are active and English. Channel 4 is French and channel 5 is inactive,
        // so with lang set to "en" only the first three are expected on screen.
        database("{\"channels\":{"
                + channel(1, "News One", "News", "en", true) + ","
                + channel(2, "Sports One", "Sports", "en", true) + ","
                + channel(3, "Sports Two", "Sports", "en", true) + ","
                + channel(4, "Info France", "News", "fr", true) + ","
                + channel(5, "Music Off Air", "Music", "en", false) + "}}");
        Prefs.putString(app(), "lang", "en");
        tv = Robolectric.buildActivity(TVActivity.class).setup().get();
        // The channels load a second after the screen opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Lets work queued by the delayed load finish before any test reads the list.
        idle();
    }

    @Test
    public void listsActiveChannelsOfTheSavedLanguageAndPlaysTheTappedOne() {
        // Names show upper-cased and in seeded order, and the first listed channel starts playing
        // without a tap.
        assertEquals(Arrays.asList("NEWS ONE", "SPORTS ONE", "SPORTS TWO"), names());
        assertEquals("http://127.0.0.1:9/tv/1.m3u8", shadowOf(tv.videoView).getVideoURIString());

        // Index 2 is the third card, Sports Two, whose stream URL ends in 3.m3u8.
        views(tv.channelList, R.id.channel_card).get(2).performClick();
        idle();
        assertEquals("http://127.0.0.1:9/tv/3.m3u8", shadowOf(tv.videoView).getVideoURIString());
    }

    @Test
    public void categoryFilterAndSearchTextNarrowTheList() {
        tv.findViewById(R.id.filters).performClick();
        idle();
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, 2, 2);
        idle();
        assertEquals(Arrays.asList("SPORTS ONE", "SPORTS TWO"), names());

        ((EditText) tv.findViewById(R.id.search)).setText("TWO");
        idle();
        assertEquals(Arrays.asList("SPORTS TWO"), names());
    }

    @Test
    public void streamAnsweringAfterTheSearchShrankTheListKeepsPlaying() {
        // Channel 3 is chosen, then the search "one" hides its card.
        views(tv.channelList, R.id.channel_card).get(2).performClick();
        idle();
        ((EditText) tv.findViewById(R.id.search)).setText("one");
        idle();
        // The prepared and error callbacks (error code 1, MEDIA_ERROR_UNKNOWN) now arrive for a
        // stream that is no longer listed. The player must keep channel 3's URI rather than move
        // to another entry.
        shadowOf(tv.videoView).getOnPreparedListener().onPrepared(null);
        shadowOf(tv.videoView).getOnErrorListener().onError(null, 1, 0);
        assertEquals("http://127.0.0.1:9/tv/3.m3u8", shadowOf(tv.videoView).getVideoURIString());
    }

    /**
     * The number fills the key "cN", the id, channel_no, image and stream URL, so each URL follows
     * its channel number; status decides whether the channel is active.
     */
    private static String channel(int no, String name, String category, String language, boolean status) {
        return "\"c" + no + "\":{\"channel_no\":" + no + ",\"id\":\"c" + no + "\",\"name\":\"" + name + "\",\"category\":\""
                + category + "\",\"language\":\"" + language + "\",\"status\":" + status + ",\"broken\":0,"
                + "\"image\":\"http://127.0.0.1:9/" + no + ".png\",\"url\":\"http://127.0.0.1:9/tv/" + no + ".m3u8\"}";
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Reads the channel_name text of every channel_card under channelList, in view order.
        for (View card : views(tv.channelList, R.id.channel_card)) {
            names.add(((TextView) card.findViewById(R.id.channel_name)).getText().toString());
        }
        return names;
    }
}
