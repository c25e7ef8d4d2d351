/*
 * Posts and removes a single update notification identified by the tag "BuildUpdate" and id 0.
 * Tapping it opens Splash; its update action opens BuildsList or BuildListNoAdActivity depending
 * on activation, with the extra "update" set, and its cancel action broadcasts to UpdateReceiver.
 * Posting again replaces the previous notification, and cancelUpdateNotification removes it using
 * the same tag and id.
 */
package com.drarito.kodi;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class UpdateNotifier {
    /**
     * notificationID is used only as the count shown through setNumber; the posted notification
     * always uses tag "BuildUpdate" and id 0, so a new call replaces the previous one.
     */
    public static void showUpdateNotification(Context context, String title, String contentText, int notificationID)
    {
        NotificationCompat.Builder mBuilder;
        Notification notification;

        Resources res = context.getResources();

        Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.logo);



        Intent skipIntent;
        // Apps that are not activated get BuildsList and activated ones get BuildListNoAdActivity.
        if (!MyApplication.isActivated()) {
            skipIntent = new Intent(context, BuildsList.class);

        }else {
            skipIntent = new Intent(context, BuildListNoAdActivity.class);
        }

        // The "update" extra is set to true so the opened list screen can tell it was launched
        // from this notification.
        skipIntent.putExtra("update",true);

        PendingIntent.getBroadcast(context, 0,
                skipIntent, 0);


        // Request codes 0, 3 and 4 keep the three PendingIntents distinct, and FLAG_UPDATE_CURRENT
        // refreshes the extras of any existing one with the same code. setDefaults(0) posts with
        // no default sound, vibration or light, and setAutoCancel removes the notification when it
        // is tapped.
        mBuilder = new NotificationCompat.Builder(context)
                .setColor(Color.WHITE)
                .setSmallIcon(R.drawable.ic_stat_build_update)
                .setContentTitle(title)
                .setContentText(contentText)
                .setDefaults(0)
                .setLargeIcon(bitmap)
                .setTicker(contentText)
                .setNumber(notificationID)
                .setContentIntent(PendingIntent.getActivity(context, 0,
                        new Intent(context, Splash.class),
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(contentText)
                        .setBigContentTitle(title)
                        .setSummaryText("Configurator Update"))
                .addAction(R.drawable.ic_action_stat_share,
                        res.getString(R.string.action_update),
                        PendingIntent.getActivity(context, 3,
                                skipIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(R.drawable.ic_action_stat_reply,  res.getString(R.string.cancel),
                        PendingIntent.getBroadcast(context, 4,
                                new Intent(context, UpdateReceiver.class),
                                PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true);
        notification = mBuilder.build();
        postNotification(context, notification);
    }
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void postNotification(Context context, Notification notification) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

        // From API 5 (ECLAIR) on, the notification is posted under the tag and id pair; earlier
        // APIs use the tag's hashCode as the id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            notificationManager.notify("BuildUpdate", 0, notification);
        } else {
            notificationManager.notify("BuildUpdate".hashCode(), notification);
        }
    }
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancelUpdateNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String tag ="BuildUpdate";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {

            notificationManager.cancel(tag, 0);
        } else {
            notificationManager.cancel(tag.hashCode());
        }
    }


}
