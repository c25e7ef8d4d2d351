// Stand-in for the support library's ActivityCompat: runtime permission requests through Activity.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    /** The answer arrives in the activity's onRequestPermissionsResult. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
