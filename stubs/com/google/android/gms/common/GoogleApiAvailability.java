// Stand-in for Google Play services' GoogleApiAvailability: Play services are not rebuilt,
// and the stand-ins need none, so they always count as available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Availability status: 0 means available. */
    public int isGooglePlayServicesAvailable(Activity activity) {
        return 0;
    }

    /** Whether the user can fix the error: missing (1), out of date (2), disabled (3) or invalid (9). */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9;
    }

    /** A dialog explaining the error, offering the Play services store page (opened for requestCode). */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        // A dialog is built for any code, even 0, unlike Play services, which gives null when it
        // has none.
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Google Play services are not available (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    try {
                        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.google.android.gms")), requestCode);
                    } catch (ActivityNotFoundException ignored) {
                        // no store on this device
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
