// Stand-in for the support library's NotificationCompat (obfuscated name: aa; builder c, big-text style b),
// on android.app.Notification.Builder posting to one default notification channel.
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;

public class aa {
    /** The channel every notification built here is posted to. */
    public static final String CHANNEL_ID = "default";

    /** NotificationCompat.Builder. */
    public static class c {
        private final Context context;
        private final Notification.Builder builder;

        public c(Context context) {
            this.context = context;
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
                manager.createNotificationChannel(
                        new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        }

        /** Small icon. */
        public c a(int iconRes) {
            builder.setSmallIcon(iconRes);
            return this;
        }

        /** Content title. */
        public c a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Content text. */
        public c b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Accent colour. */
        public c c(int argb) {
            builder.setColor(argb);
            return this;
        }

        /** Ticker text. */
        public c c(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        /** Defaults (sound, vibration, lights flags). */
        @SuppressWarnings("deprecation")
        public c d(int defaults) {
            builder.setDefaults(defaults);
            return this;
        }

        /** Number shown with the notification. */
        public c b(int number) {
            builder.setNumber(number);
            return this;
        }

        /** Large icon. */
        public c a(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        /** Content intent. */
        public c a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** Style. */
        public c a(b style) {
            builder.setStyle(style.style);
            return this;
        }

        /** Action button; the intent may be null. */
        public c a(int iconRes, CharSequence title, PendingIntent intent) {
            builder.addAction(new Notification.Action.Builder(
                    Icon.createWithResource(context, iconRes), title, intent).build());
            return this;
        }

        /** Auto-cancel. */
        public c a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** Build. */
        public Notification a() {
            return builder.build();
        }
    }

    /** NotificationCompat.BigTextStyle. */
    public static class b {
        final Notification.BigTextStyle style = new Notification.BigTextStyle();

        /** Big text. */
        public b c(CharSequence text) {
            style.bigText(text);
            return this;
        }

        /** Big content title. */
        public b a(CharSequence title) {
            style.setBigContentTitle(title);
            return this;
        }

        /** Summary text. */
        public b b(CharSequence text) {
            style.setSummaryText(text);
            return this;
        }
    }
}
