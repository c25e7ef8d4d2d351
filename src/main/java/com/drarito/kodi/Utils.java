package com.drarito.kodi;

import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

/**
 * The preference calls of Prefs, with the helpers of the menu's jobs.
 */
public class Utils extends Prefs {

    /**
     * The paths of the addons that the automatic update keeps.
     */
    public static ArrayList<String> loadUpdateFiles(Context context) {
        // Same list as getSavedDirectories, from "update_files".
        return getSavedDirectories(context);
    }

    /**
     * The names of the addons that the automatic update keeps, as its dialog saved them.
     */
    public static ArrayList<String> getUpdateFileNames(Context context) {
        // Names are kept under their own key, apart from the paths.
        return split(getString(context, "update_files_names"));
    }

    public static boolean containsName(String name, ArrayList<String> names) {
        return names.contains(name);
    }

    /**
     * True when external storage has more free megabytes than sizeMb.
     */
    public static boolean hasEnoughSpace(int sizeMb) {
        // The check is strict: 500 MB free for 500 MB needed gives false.
        return Long.parseLong(getFreeSpace()) > sizeMb;
    }

    public static void restartApp(Context context) {
        // Ends the process; nothing after this call runs.
        activate(context);
    }

    /**
     * The folders of the saved builds, as "build_path" holds them.
     */
    public static ArrayList<String> getBuildPaths(Context context) {
        return split(getString(context, "build_path"));
    }

    /**
     * A build was just installed, so the notice of an update to the old one is withdrawn.
     */
    public static void onBuildInstalled() {
        // Before Prefs.init() there is no context, and the notice stays.
        if (appContext() != null) {
            UpdateNotifier.cancelUpdateNotification(appContext());
        }
    }

    /**
     * Copies the picked picture into Kodi's media folder as its splash picture.
     */
    public static void setBootScreen(String filePath, Context context) {
        try {
            // Any existing Splash.png is overwritten. The toasts require the main thread.
            FileUtils.copyFile(new File(filePath), new File(Constants.kodiMediaPath, "Splash.png"));
            Toast.makeText(context, "Boot screen changed successfully!", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_LONG).show();
        }
    }
}
