package com.drarito.kodi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Carries out Maintenance's "Auto boot" settings when the device has booted: "tv_boot" starts the
 * live TV screen and "auto_boot" starts Kodi.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both settings can be on; then the TV screen starts first and Kodi after it.
        if (Prefs.getBoolean(context, "tv_boot")) {
            // A receiver's context is not an activity, so the new-task flag is required.
            context.startActivity(new Intent(context, TVActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        if (Prefs.getBoolean(context, "auto_boot")) {
            try {
                // This is null when Kodi isn't installed; addFlags then throws, and the catch
                // below swallows it.
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("org.xbmc.kodi");
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
