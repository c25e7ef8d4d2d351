package com.drarito.kodi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reads nothing from the intent. It only cancels the update notification.
 */
public class UpdateReceiver extends BroadcastReceiver {
    public UpdateReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The Cancel action of the build update notification
        UpdateNotifier.cancelUpdateNotification(context);
    }
}
