/*
 * Opens the system cast settings without showing a layout of its own. If no app handles that
 * action, it shows a long toast instead. It finishes in either case, so it never stays on the back
 * stack.
 */
package com.drarito.kodi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

/**
 * The "Mirror" screen: opens the device's cast (screen-mirroring) settings.
 */
public class CastActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            startActivity(new Intent(Settings.ACTION_CAST_SETTINGS));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.no_cast_settings, Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
