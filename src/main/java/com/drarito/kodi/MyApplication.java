package com.drarito.kodi;

import android.app.Application;

/**
 * The application: the state that the screens share while the process lives.
 */
public class MyApplication extends Application {

    // Set by Splash from the activation check; nothing else may set it
    public static boolean activated;
    // Set once the build update check has had its answer
    public static boolean buildUpdateChecked;
    /**
     * Milliseconds since the epoch; ActivationFragment shows it as the activation's end date.
     */
    public static long lastUpdate;
    public static boolean ready;
    public static boolean syncing;
    // Set by Splash to the same value as activated; nothing else may set it
    public static boolean isPro;
    public static String kodiVersion;
    public static String websiteUrl;
    public static String subscribeTvUrl;
    public static String activationVideoUrl;
    public static String tvDemoUrl;
    public static String settingsXmlUrl;
    public static String newDemoUrl;

    /**
     * This is one flag for all screens. Android runs the next screen's onResume after the old
     * one's onPause, so switching screens leaves it true.
     */
    private static boolean resumed;

    public static boolean isActivated() {
        return activated;
    }

    /**
     * Reads activated, not the isPro field; Splash keeps the two equal.
     */
    public static boolean isPro() {
        return activated;
    }

    public static void setResumed() {
        resumed = true;
    }

    public static void clearResumed() {
        resumed = false;
    }

    public static boolean isResumed() {
        return resumed;
    }

    public static boolean isActivityVisible() {
        return resumed;
    }

    public static boolean canRunActions() {
        return resumed;
    }
}
