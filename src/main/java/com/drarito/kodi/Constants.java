/*
 * Holds app-wide mutable static state: Kodi storage paths, shared flags and lists, a settings map
 * and the build picked in the list. Every path is computed once when the class is first loaded,
 * from the external storage directory at that moment.
 */
package com.drarito.kodi;

import android.os.Environment;

import java.util.ArrayList;
import java.util.HashMap;

public class Constants
{
    public static boolean isUpdating =false;
    public static boolean isDownloading =false;
    /**
     * Computed at class load; if the external storage directory changes later, this and the other
     * paths keep their old value.
     */
    public static String pluginPath = Environment.getExternalStorageDirectory().getPath() + "/Configurator Plugin/";
    public static String kodiDataPath = Environment.getExternalStorageDirectory().getPath() + "/android/data/org.xbmc.kodi";
    public static String fixFileUrl ="https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/settings_files%2Ffix1.xml?alt=media&token=YOUR_ACCESS_TOKEN";
    /**
     * kodiPath, kodiRootPath and kodiDataPath all hold the same string.
     */
    public static String kodiPath=Environment.getExternalStorageDirectory().getPath() + "/android/data/org.xbmc.kodi";
    public static String kodiRootPath = Environment.getExternalStorageDirectory().getPath() + "/android/data/org.xbmc.kodi";
    public static  ArrayList<String> pendingPaths = new ArrayList<>();
    public static ArrayList<String> selectedPaths = new ArrayList<>();

    public static String kodiSettingsPath = Environment.getExternalStorageDirectory().getPath()+ "/android/data/org.xbmc.kodi/files/.kodi";
    public static String kodiFilesPath = Environment.getExternalStorageDirectory().getPath()+ "/android/data/org.xbmc.kodi/files/";
    public static String addonsPath = Environment.getExternalStorageDirectory().getPath()+ "/android/data/org.xbmc.kodi/files/.kodi/addons";
    public static String userdataPath = Environment.getExternalStorageDirectory().getPath()+ "/android/data/org.xbmc.kodi/files/.kodi/userdata/";
    public static String iptvSimpleDataPath = Environment.getExternalStorageDirectory().getPath()+ "/android/data/org.xbmc.kodi/files/.Kodi/userdata/addon_data/pvr.iptvsimple/";
    /**
     * Unlike the other paths, this one is a fixed absolute path and does not follow
     * getExternalStorageDirectory.
     */
    public static String videoAddonPath = "/storage/emulated/0/android/data/org.xbmc.kodi/files/.kodi/addons/plugin.video.1channel";
    /**
     * Concatenating the File itself uses its toString, which gives the same text as getPath; these
     * three paths use "Android" with a capital A.
     */
    public static String kodiAddonsPath= Environment.getExternalStorageDirectory()+ "/Android/data/org.xbmc.kodi/files/.kodi/addons";
    public static String kodiMediaPath = Environment.getExternalStorageDirectory()+ "/Android/data/org.xbmc.kodi/files/.kodi/media";
    public static String kodiUserdataPath= Environment.getExternalStorageDirectory()+ "/Android/data/org.xbmc.kodi/files/.kodi/userdata";

    public static HashMap<String,String> settingsMap = new HashMap<>();
   /**
    * Set by BuildsAdapter just before it opens ChooseKodiVersionActivity; null until a card is
    * tapped.
    */
   public static BuildItem selectedBuild;
}
