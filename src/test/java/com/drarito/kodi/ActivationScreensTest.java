/*
 * Drives the activation, tutorial and rate entries of the drawer and checks the intents and toasts
 * they produce. Each test starts MainActivity with only the ads node, taps a drawer row with pick,
 * then clicks views and reads the next started activity. startMain empties the queue of started
 * activities first, so each read returns the intent of the click just made.
 */
package com.drarito.kodi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ActivationScreensTest extends AppTest {

    @Test
    public void activationAndTutorialScreensOpenTheirLinksAndShare() throws Exception {
        // The links as Splash loads them
        MyApplication.activationVideoUrl = "http://127.0.0.1:9/activation";
        MyApplication.newDemoUrl = "http://127.0.0.1:9/new-demo";
        MyApplication.tvDemoUrl = "http://127.0.0.1:9/tv-demo";
        // The URLs are set before the activity starts, so each later click is compared against
        // these exact strings.
        MainActivity main = startMain("");

        pick(main, R.id.nav_activation);
        assertEquals(app().getString(R.string.not_activated),
                ((TextView) main.findViewById(R.id.activation_status)).getText().toString());
        main.findViewById(R.id.watch_video).performClick();
        assertEquals(MyApplication.activationVideoUrl, nextStartedActivity().getDataString());
        main.findViewById(R.id.share_facebook).performClick();
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share button wraps its ACTION_SEND in a chooser, so the inner intent has to be read
        // from EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        pick(main, R.id.nav_tutorial);
        main.findViewById(R.id.new_demo).performClick();
        assertEquals(MyApplication.newDemoUrl, nextStartedActivity().getDataString());
        main.findViewById(R.id.tv_demo).performClick();
        assertEquals(MyApplication.tvDemoUrl, nextStartedActivity().getDataString());
    }

    @Test
    public void rateDialogSendsFourStarsOrMoreToTheStore() throws Exception {
        MainActivity main = startMain("");
        pick(main, R.id.nav_rate);
        assertEquals(app().getString(R.string.rate_us), dialogTitle());
        ((RatingBar) latestDialog().findViewById(R.id.ratingBar)).setRating(3);
        // A three star rating stays inside the app: no activity is started and only the submit
        // toast appears.
        press(AlertDialog.BUTTON_POSITIVE);
        assertNull(nextStartedActivity());
        assertEquals(app().getString(R.string.rated_submit), ShadowToast.getTextOfLatestToast());

        // The dialog is opened afresh for the second rating, and four stars open the store page
        // for the app's own package.
        pick(main, R.id.nav_rate);
        ((RatingBar) latestDialog().findViewById(R.id.ratingBar)).setRating(4);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.drarito.kodi", nextStartedActivity().getDataString());
    }
}
