package com.drarito.kodi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The app's preferences, kept in the SharedPreferences file "APP". Unset strings read "na", unset
 * booleans false and unset numbers 0.
 */
public class Prefs {

    static final String FILE = "APP";
    /**
     * The default for unset strings. Callers compare against it, so "" counts as set.
     */
    static final String NOT_SET = "na";
    // The link keys that Splash reads back from the cache when it doesn't load them
    static final String[] LINK_KEYS = {"CHAT_URL", "SUBSCRIBE_TV_LINK", "ACTIVATION_VIDEO_LINK", "TV_DEMO_LINK", "SETTINGS_XML", "NEW_DEMO_LINK"};

    /**
     * This is null until init() runs; the calls that use it must allow for that.
     */
    private static Context appContext;

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, NOT_SET);
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static boolean isEnabled(Context context, String key) {
        return getBoolean(context, key);
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void putString(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void saveString(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void saveInt(Context context, String key, int value) {
        putInt(context, key, value);
    }

    /**
     * Keeps the application context for the calls that are made without one.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Stores a value other than "na" for each link key still unset, so that the next start loads
     * the links from the database, and the device's language for "lang" when none is saved.
     */
    public static void setDefaults(Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String key : LINK_KEYS) {
            // Keys that already hold a value are left as they are.
            if (getString(context, key).equals(NOT_SET)) {
                editor.putString(key, "");
            }
        }
        if (getString(context, "lang").equals(NOT_SET)) {
            // This stores a language code such as "en".
            editor.putString("lang", Locale.getDefault().getLanguage());
        }
        // One apply for all the defaults.
        editor.apply();
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // ANDROID_ID, which ActivationFragment shows as the device id.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isKodiInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("org.xbmc.kodi", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service counts the same as having no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Free megabytes of external storage, as the string that callers parse.
     */
    public static String getFreeSpace() {
        // The result is truncated to whole megabytes: 3,221,225,472 bytes give "3072".
        return String.valueOf(Environment.getExternalStorageDirectory().getUsableSpace() / (1024 * 1024));
    }

    public static boolean deleteRecursive(File file) {
        // Children are deleted first, because delete() fails on a non-empty folder. Only the top
        // item's result is returned.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        return file.delete();
    }

    /**
     * part as a whole percentage of total, for example 15 of 20 is 75.
     */
    public static int percentage(int part, int total) {
        // A total of 0 gives 0. part * 100 must fit in an int, so part may be at most 21,474,836.
        return total == 0 ? 0 : part * 100 / total;
    }

    /**
     * The folders that the automatic update keeps, as its dialog saved them under "update_files".
     */
    public static ArrayList<String> getSavedDirectories(Context context) {
        return split(getString(context, "update_files"));
    }

    static ArrayList<String> split(String joined) {
        // Both unset and empty give an empty list.
        if (joined.equals(NOT_SET) || joined.isEmpty()) {
            return new ArrayList<>();
        }
        // The list is copied into an ArrayList because Arrays.asList is fixed-size and callers may
        // change the result.
        return new ArrayList<>(Arrays.asList(TextUtils.split(joined, ",")));
    }

    /**
     * Restarts the app through Splash, which checks the activation again.
     */
    public static void activate(Context context) {
        Intent i = new Intent(context, Splash.class);
        // FLAG_CANCEL_CURRENT with the same request code replaces any restart still pending.
        PendingIntent intent = PendingIntent.getActivity(context, 123456, i, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm outlives the process killed below and opens Splash 100 ms later.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        // Ending the process clears every static in MyApplication, so Splash rebuilds them.
        System.exit(0);
    }

    /**
     * An update's install has ended, so its user data is no longer waiting to be restored.
     */
    public static void onInstallFinished() {
        Constants.isUpdating = false;
    }

    static Context appContext() {
        return appContext;
    }
}
