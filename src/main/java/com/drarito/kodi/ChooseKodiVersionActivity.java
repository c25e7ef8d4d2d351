/*
 * Lets the user pick one target folder from a checkbox list and then installs the selected build
 * there by handing off to DownloadActivity. The adapter writes the chosen row into selectedIndex,
 * and the Next button (after an optional interstitial ad) calls startInstall, which reads that
 * index into Constants.selectedPaths and Constants.settingsMap. When settingsMap gives a non-zero
 * data size, the user picks a standard or direct method and may be offered a backup of the
 * existing folder through moveBuildToBackup. Otherwise only a free-space check is run. Every
 * install path records the chosen build in Prefs under "cur", "cur_date", "cur_path" and "cur_id"
 * and increments "install_counter".
 */
package com.drarito.kodi;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

/**
 * Holds the selection and size values in fields rather than locals because the dialog callbacks
 * created in startInstall read them later, after the user answers.
 */
public class ChooseKodiVersionActivity extends AppCompatActivity {
    /**
     * Index of the checked row, or -1 while nothing is checked; the Next button ignores taps until
     * it is 0 or more, and the adapter uses it to decide which checkbox is shown checked.
     */
    int selectedIndex = -1;
    /**
     * Free space read from Prefs at the start of each startInstall; the no-data-size branch
     * multiplies it by 1024 in place, so it is only meaningful right after being re-read.
     */
    long freeSpace = 0;
    /**
     * Size looked up in Constants.settingsMap for the selected path; 0 means the lookup or parse
     * failed, and that sends startInstall to the plain free-space check instead of the method
     * dialog.
     */
    long kodiDataSize = 0;
    /**
     * Whole-number quotient of freeSpace by 1024, shown in the backup warning; it is only assigned
     * when freeSpace exceeds 1024, so otherwise the text shows 0 or the value from an earlier
     * call.
     */
    long freeSpaceGb = 0;

    /**
     * Created on every onCreate, but only given a listener and loaded when the "ads" preference is
     * on.
     */
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout has to be set before the toolbar, list and buttons below can be looked up by
        // id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_kodi_version);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // setStatusBarColor exists only from API 21, and the window must draw the system bar
        // backgrounds for the colour to take effect.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
        }


        // The rows list Constants.pendingPaths, while startInstall resolves the chosen row through
        // Constants.selectedPaths at the same index, so the two lists are read in parallel.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        KodiVersionAdapter adapter = new KodiVersionAdapter(this, Constants.pendingPaths);
        recyclerView.setAdapter(adapter);

        // Interstitial Ads
        interstitialAd = new InterstitialAd(this);
        // The unit id has to be set before loadAd is called.
        interstitialAd.setAdUnitId(getString(R.string.interestial_ad_unit_id));

        // With ads turned off, no listener is attached and no ad is loaded, so the Next button
        // always goes straight to startInstall.
        if (Prefs.getBoolean(this, "ads")) {
            // Closing an ad first starts loading the next one, so a later Next tap can show it
            // again, and then continues with the install the ad interrupted.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadAdRequest();
                    startInstall();
                }
            });
            // When the app reports itself activated, no ad is requested here; isLoaded then stays
            // false and Next installs directly, even though the listener is attached.
            if (!MyApplication.isActivated()) {
                loadAdRequest();
            }
        }

        Button btnBack = (Button) findViewById(R.id.back);
        Button btnNext = (Button) findViewById(R.id.next);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Taps before any row is checked do nothing, because selectedIndex is still -1.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedIndex > -1) {
                    // The ad is shown only when it has finished loading and ads are still enabled;
                    // in that case startInstall runs from onAdClosed instead of here.
                    if (interstitialAd.isLoaded() && Prefs.getBoolean(ChooseKodiVersionActivity.this, "ads")) {
                        interstitialAd.show();
                    } else {
                        startInstall();
                    }
                }
            }
        });
    }

    /**
     * Treats the toolbar's up arrow the same as the Back button; any other item goes to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds a new request on each call, because an interstitial is shown once and then has to be
     * loaded again.
     */
    private void loadAdRequest() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
        interstitialAd.loadAd(adRequest);

    }

    /**
     * Chooses how to install the selected build: with a recorded data size it offers a method
     * dialog, and without one it only checks free space before starting the download. Every branch
     * that starts DownloadActivity then writes the same set of "cur" preferences and increments
     * "install_counter".
     */
    void startInstall() {

        // Any failure here, such as a missing map entry whose null string fails to parse, is
        // caught, and the size falls back to 0.
        try {
            kodiDataSize = Long.parseLong(Constants.settingsMap.get(Constants.selectedPaths.get(selectedIndex)));
        } catch (Exception e) {
            kodiDataSize = 0;
            e.printStackTrace();
        }
        // Re-read on every call because the size-check branch further down scales this field in
        // place.
        freeSpace = Long.parseLong(Prefs.getFreeSpace());
        Log.e("Size","Szi fo "+Constants.settingsMap);
        // A known data size leads to the method dialog: positive is the standard install (type 1,
        // through a temp folder), negative is the direct install (type 2), and neutral closes the
        // dialog without doing anything.
        if (kodiDataSize != 0) {
            new MaterialDialog.Builder(ChooseKodiVersionActivity.this).title(R.string.method_title)
                    .content(R.string.method_content).positiveText(R.string.standard).neutralText(R.string.cancel).negativeText(R.string.direct)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // The backup question is asked only when "auto_update" is off and
                            // "switch_build" is on; in every other case the standard install
                            // starts at once.
                            if (!Prefs.getBoolean(ChooseKodiVersionActivity.this, "auto_update") && Prefs.getBoolean(ChooseKodiVersionActivity.this, "switch_build")) {
                                long temFree = freeSpace - kodiDataSize;
                                // For example, a freeSpace of 5120 gives 5 and 1536 gives 1; a
                                // freeSpace of 900 leaves the field unchanged.
                                if (freeSpace > 1024)
                                    freeSpaceGb = freeSpace / 1024;

                                // Yes moves the current folder aside before downloading, and No
                                // downloads over the existing folder.
                                new MaterialDialog.Builder(ChooseKodiVersionActivity.this).title("Warning")
                                        .content("Your kodi file data is of size " + kodiDataSize + " mb and available space is  " + freeSpaceGb + "GB . Do you want to keep the backup?")
                                        .positiveText("Yes").negativeText("No").onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {

                                        // Building Code
                                        boolean isRenamed = moveBuildToBackup(Environment.getExternalStorageDirectory() + "/" + Constants.selectedPaths.get(selectedIndex));
                                        // A false result means the folder could not be renamed to
                                        // its backup name; nothing is downloaded and the user only
                                        // sees a toast.
                                        if (isRenamed) {
                                            // Standard installs download into this shared cache
                                            // folder and pass the final folder separately as
                                            // destPath.
                                            String tempPath = Environment.getExternalStorageDirectory() + "/configurator/files/temp/cache/";
                                            File folder = new File(tempPath);
                                            File pathFile = new File(Environment.getExternalStorageDirectory() + "/" + Constants.selectedPaths.get(selectedIndex));

                                            // After a successful backup the target folder has just
                                            // been renamed away, so it is created again here as an
                                            // empty destination.
                                            if (!pathFile.exists()) {
                                                boolean success = pathFile.mkdirs();
                                                Log.d("Config", "There is no directory so creating one " + pathFile.getPath() + " Status " + success);
                                            }
                                            if (!folder.exists()) {
                                                boolean success = folder.mkdirs();
                                                Log.d("Config", "There is no directory so creating one " + folder.getPath() + " Status " + success);
                                            }
                                            // The "current" key is written only by the standard
                                            // (type 1) paths; the direct paths skip it.
                                            Prefs.putString(ChooseKodiVersionActivity.this, "current", Constants.selectedBuild.getName());
                                            Intent intent = new Intent(ChooseKodiVersionActivity.this, DownloadActivity.class);
                                            intent.putExtra("url", Constants.selectedBuild.getUrl());
                                            intent.putExtra("path", folder.getPath());
                                            intent.putExtra("destPath", pathFile.getPath());
                                            // Type 1 sends DownloadActivity an absolute destPath
                                            // together with the temp cache path.
                                            intent.putExtra("type", 1);
                                            startActivity(intent);
                                            // These keys are written after moveBuildToBackup has
                                            // already read "cur", so the backup folder is named
                                            // after the build that was installed before, not the
                                            // new one.
                                            Prefs.putString(ChooseKodiVersionActivity.this, "cur", Constants.selectedBuild.getName());
                                            Prefs.putString(ChooseKodiVersionActivity.this, "cur_date", Constants.selectedBuild.getDate());
                                            Prefs.putString(ChooseKodiVersionActivity.this, "cur_path", pathFile.getPath());
                                            Prefs.putString(ChooseKodiVersionActivity.this, "cur_id", Constants.selectedBuild.getId());
                                            // Assumes Prefs.getInt returns a number for a key
                                            // never written, so the first install stores that
                                            // value plus one.
                                            Prefs.putInt(ChooseKodiVersionActivity.this, "install_counter", Prefs.getInt(ChooseKodiVersionActivity.this, "install_counter") + 1);
                                        } else {
                                            // This toast covers both a failed rename and a target
                                            // folder that does not exist, since either makes the
                                            // rename fail.
                                            Toast.makeText(ChooseKodiVersionActivity.this, "Backup failed due to insufficient space or no build exist!", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                                    // Declining the backup installs into the existing folder,
                                    // creating it and the cache folder only if they are missing.
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        String tempPath = Environment.getExternalStorageDirectory() + "/configurator/files/temp/cache/";
                                        File folder = new File(tempPath);
                                        File pathFile = new File(Environment.getExternalStorageDirectory() + "/" + Constants.selectedPaths.get(selectedIndex));

                                        if (!pathFile.exists()) {
                                            boolean success = pathFile.mkdirs();
                                            Log.d("Config", "There is no directory so creating one " + pathFile.getPath() + " Status " + success);
                                        }
                                        if (!folder.exists()) {
                                            boolean success = folder.mkdirs();
                                            Log.d("Config", "There is no directory so creating one " + folder.getPath() + " Status " + success);
                                        }
                                        Prefs.putString(ChooseKodiVersionActivity.this, "current", Constants.selectedBuild.getName());
                                        Intent intent = new Intent(ChooseKodiVersionActivity.this, DownloadActivity.class);
                                        intent.putExtra("url", Constants.selectedBuild.getUrl());
                                        intent.putExtra("path", folder.getPath());
                                        intent.putExtra("destPath", pathFile.getPath());
                                        intent.putExtra("type", 1);
                                        startActivity(intent);
                                        Prefs.putString(ChooseKodiVersionActivity.this, "cur", Constants.selectedBuild.getName());
                                        Prefs.putString(ChooseKodiVersionActivity.this, "cur_date", Constants.selectedBuild.getDate());
                                        Prefs.putString(ChooseKodiVersionActivity.this, "cur_path", pathFile.getPath());
                                        Prefs.putString(ChooseKodiVersionActivity.this, "cur_id", Constants.selectedBuild.getId());
                                        Prefs.putInt(ChooseKodiVersionActivity.this, "install_counter", Prefs.getInt(ChooseKodiVersionActivity.this, "install_counter") + 1);
                                    }
                                }).show();

                            } else {
                                // Same standard install as the No answer above, used when no
                                // backup question is asked.
                                String tempPath = Environment.getExternalStorageDirectory() + "/configurator/files/temp/cache/";
                                File folder = new File(tempPath);
                                File pathFile = new File(Environment.getExternalStorageDirectory() + "/" + Constants.selectedPaths.get(selectedIndex));

                                if (!pathFile.exists()) {
                                    boolean success = pathFile.mkdirs();
                                    Log.d("Config", "There is no directory so creating one " + pathFile.getPath() + " Status " + success);
                                }
                                if (!folder.exists()) {
                                    boolean success = folder.mkdirs();
                                    Log.d("Config", "There is no directory so creating one " + folder.getPath() + " Status " + success);
                                }
                                Prefs.putString(ChooseKodiVersionActivity.this, "current", Constants.selectedBuild.getName());
                                Intent intent = new Intent(ChooseKodiVersionActivity.this, DownloadActivity.class);
                                intent.putExtra("url", Constants.selectedBuild.getUrl());
                                intent.putExtra("path", folder.getPath());
                                intent.putExtra("destPath", pathFile.getPath());
                                intent.putExtra("type", 1);
                                startActivity(intent);
                                Prefs.putString(ChooseKodiVersionActivity.this, "cur", Constants.selectedBuild.getName());
                                Prefs.putString(ChooseKodiVersionActivity.this, "cur_date", Constants.selectedBuild.getDate());
                                Prefs.putString(ChooseKodiVersionActivity.this, "cur_path", pathFile.getPath());
                                Prefs.putString(ChooseKodiVersionActivity.this, "cur_id", Constants.selectedBuild.getId());
                                Prefs.putInt(ChooseKodiVersionActivity.this, "install_counter", Prefs.getInt(ChooseKodiVersionActivity.this, "install_counter") + 1);
                            }
                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    // Direct install uses the same preference test as the standard branch to
                    // decide whether to ask about a backup.
                    if (!Prefs.getBoolean(ChooseKodiVersionActivity.this, "auto_update") && Prefs.getBoolean(ChooseKodiVersionActivity.this, "switch_build")) {
                        // The same conditional conversion to a whole-GB figure as in the standard
                        // branch.
                        if (freeSpace > 1024)
                            freeSpaceGb = freeSpace / 1024;

                        new MaterialDialog.Builder(ChooseKodiVersionActivity.this).title("Warning")
                                .content("Your kodi file data is of size " + kodiDataSize + " mb and available space is  " + freeSpaceGb + "GB . Do you want to keep the backup?")
                                .positiveText("Yes").negativeText("No").onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {

                                // Building Code
                                boolean isRenamed = moveBuildToBackup(Environment.getExternalStorageDirectory() + "/" + Constants.selectedPaths.get(selectedIndex));
                                // Only a successful rename lets the direct install go ahead;
                                // otherwise a toast is shown and nothing is downloaded.
                                if (isRenamed) {
                                    File pathFile = new File(Environment.getExternalStorageDirectory() + "/" + Constants.selectedPaths.get(selectedIndex));
                                    // Create the destination folder if it does not exist

                                    if (!pathFile.exists()) {
                                        // Recreates the target folder that the backup rename just
                                        // moved away.
                                        boolean success = pathFile.mkdirs();
                                        Log.d("Config", "There is no directory so creating one " + pathFile.getPath() + " Status " + success);
                                    }
                                    Intent intent = new Intent(ChooseKodiVersionActivity.this, DownloadActivity.class);
                                    intent.putExtra("url", Constants.selectedBuild.getUrl());
                                    // Direct installs pass an empty temp path and a destPath taken
                                    // straight from Constants.selectedPaths, which is relative to
                                    // external storage, unlike the absolute path that type 1
                                    // receives.
                                    intent.putExtra("path", "");
                                    intent.putExtra("destPath", Constants.selectedPaths.get(selectedIndex));
                                    // Type 2 makes DownloadActivity handle the direct method;
                                    // "cur_path" below still stores the absolute path.
                                    intent.putExtra("type", 2);
                                    startActivity(intent);
                                    Prefs.putString(ChooseKodiVersionActivity.this, "cur", Constants.selectedBuild.getName());
                                    Prefs.putString(ChooseKodiVersionActivity.this, "cur_date", Constants.selectedBuild.getDate());
                                    Prefs.putString(ChooseKodiVersionActivity.this, "cur_path", pathFile.getPath());
                                    Prefs.putString(ChooseKodiVersionActivity.this, "cur_id", Constants.selectedBuild.getId());
                                    Prefs.putInt(ChooseKodiVersionActivity.this, "install_counter", Prefs.getInt(ChooseKodiVersionActivity.this, "install_counter") + 1);
                                } else {
                                    Toast.makeText(ChooseKodiVersionActivity.this, "Backup failed due to insufficient space or no build exist!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Declining the backup starts a direct install over the existing
                                // folder.
                                File pathFile = new File(Environment.getExternalStorageDirectory() + "/" + Constants.selectedPaths.get(selectedIndex));
                                // Create the destination folder if it does not exist

                                if (!pathFile.exists()) {
                                    boolean success = pathFile.mkdirs();
                                    Log.d("Config", "There is no directory so creating one " + pathFile.getPath() + " Status " + success);
                                }
                                Intent intent = new Intent(ChooseKodiVersionActivity.this, DownloadActivity.class);
                                intent.putExtra("url", Constants.selectedBuild.getUrl());
                                intent.putExtra("path", "");
                                intent.putExtra("destPath", Constants.selectedPaths.get(selectedIndex));
                                intent.putExtra("type", 2);
                                startActivity(intent);
                                Prefs.putString(ChooseKodiVersionActivity.this, "cur", Constants.selectedBuild.getName());
                                Prefs.putString(ChooseKodiVersionActivity.this, "cur_date", Constants.selectedBuild.getDate());
                                Prefs.putString(ChooseKodiVersionActivity.this, "cur_path", pathFile.getPath());
                                Prefs.putString(ChooseKodiVersionActivity.this, "cur_id", Constants.selectedBuild.getId());
                                Prefs.putInt(ChooseKodiVersionActivity.this, "install_counter", Prefs.getInt(ChooseKodiVersionActivity.this, "install_counter") + 1);
                            }
                        }).show();

                    } else {
                        // Direct install with no backup question, used when auto-update is on or
                        // build switching is off.
                        File pathFile = new File(Environment.getExternalStorageDirectory() + "/" + Constants.selectedPaths.get(selectedIndex));
                        // Create the destination folder if it does not exist

                        if (!pathFile.exists()) {
                            boolean success = pathFile.mkdirs();
                            Log.d("Config", "There is no directory so creating one " + pathFile.getPath() + " Status " + success);
                        }
                        Intent intent = new Intent(ChooseKodiVersionActivity.this, DownloadActivity.class);
                        intent.putExtra("url", Constants.selectedBuild.getUrl());
                        intent.putExtra("path", "");
                        intent.putExtra("destPath", Constants.selectedPaths.get(selectedIndex));
                        intent.putExtra("type", 2);
                        startActivity(intent);
                        Prefs.putString(ChooseKodiVersionActivity.this, "cur", Constants.selectedBuild.getName());
                        Prefs.putString(ChooseKodiVersionActivity.this, "cur_date", Constants.selectedBuild.getDate());
                        Prefs.putString(ChooseKodiVersionActivity.this, "cur_path", pathFile.getPath());
                        Prefs.putString(ChooseKodiVersionActivity.this, "cur_id", Constants.selectedBuild.getId());
                        Prefs.putInt(ChooseKodiVersionActivity.this, "install_counter", Prefs.getInt(ChooseKodiVersionActivity.this, "install_counter") + 1);
                    }
                }
            }).show();

        } else {
            // No data size is recorded for this path, so the only guard before downloading is the
            // build's download size compared with the free space.
            float size = 0.0f;
            // The literal " MB" suffix means the string always contains "MB", so the first branch
            // below handles it: a getSize() of "350" becomes "350 MB", then "350 " after the
            // replace, and Float.parseFloat ignores the trailing spaces, giving 350.0.
            String downloadSize = Constants.selectedBuild.getSize() + " MB";
            if (downloadSize.contains("MB")) {
                size = Float.parseFloat(downloadSize.replace("MB", ""));
                // Both sides are multiplied by 1024, so the comparison is unchanged: size 350
                // becomes 358400, and freeSpace 500 becomes 512000, which passes, while freeSpace
                // 300 becomes 307200, which fails.
                size *= 1024;
                freeSpace *= 1024;
            } else if (downloadSize.contains("GB")) {
                size = Float.parseFloat(downloadSize.replace("GB", ""));
                freeSpace *= 1024;
                freeSpace *= 1024;
            }
            // When this passes, a standard type-1 install starts with the same folder setup and
            // preference writes as the method-dialog branch.
            if (freeSpace > size) {
                // The cache folder and the target folder are created only when they are missing.
                String tempPath = Environment.getExternalStorageDirectory() + "/configurator/files/temp/cache/";
                File folder = new File(tempPath);
                File pathFile = new File(Environment.getExternalStorageDirectory() + "/" + Constants.selectedPaths.get(selectedIndex));

                if (!pathFile.exists()) {
                    boolean success = pathFile.mkdirs();
                    Log.d("Config", "There is no directory so creating one " + pathFile.getPath() + " Status " + success);
                }
                if (!folder.exists()) {
                    boolean success = folder.mkdirs();
                    Log.d("Config", "There is no directory so creating one " + folder.getPath() + " Status " + success);
                }
                Prefs.putString(ChooseKodiVersionActivity.this, "current", Constants.selectedBuild.getName());
                Intent intent = new Intent(ChooseKodiVersionActivity.this, DownloadActivity.class);
                intent.putExtra("url", Constants.selectedBuild.getUrl());
                intent.putExtra("path", folder.getPath());
                intent.putExtra("destPath", pathFile.getPath());
                intent.putExtra("type", 1);
                startActivity(intent);
                Prefs.putString(ChooseKodiVersionActivity.this, "cur", Constants.selectedBuild.getName());
                Prefs.putString(ChooseKodiVersionActivity.this, "cur_date", Constants.selectedBuild.getDate());
                Prefs.putString(ChooseKodiVersionActivity.this, "cur_path", pathFile.getPath());
                Prefs.putString(ChooseKodiVersionActivity.this, "cur_id", Constants.selectedBuild.getId());
                Prefs.putInt(ChooseKodiVersionActivity.this, "install_counter", Prefs.getInt(ChooseKodiVersionActivity.this, "install_counter") + 1);
            } else {
                // Nothing is downloaded and no preference is changed when the space check fails.
                Toast.makeText(ChooseKodiVersionActivity.this, "Build cannot install due to, Insufficient space.", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Renames the folder at ostName to ostName + "-backup___" + the previous build name and
     * returns true only if that rename succeeded. An older backup with the same name is first
     * renamed to a "-backup2___" name and deleted on a background thread, so only one backup per
     * build name is kept.
     */
    private boolean moveBuildToBackup(String ostName) {

        // Reads the previous install's name, which the callers have not yet overwritten at this
        // point.
        String curBuild = Prefs.getString(this, "cur");

        // An empty value or "na" (compared ignoring case) is replaced by "Default", so the backup
        // name never ends with a bare suffix.
        if (curBuild.equalsIgnoreCase("") || curBuild.equalsIgnoreCase("na"))
            curBuild = "Default";


        // The live folder that will be renamed into the backup.
        File sdCard = new File(ostName);
        // For example, the path "kodi" with previous build "Alpha" gives "kodi-backup___Alpha".
        File dest = new File(ostName + "-backup___" + curBuild);

        // Here check by old builds and rename and delete

        Log.d("Checking", "New Build Exist or not " + dest.getPath() + " status : " + dest.exists());
        boolean isStoreSuccess = false;
        // An existing backup with this name would block the rename below, so it is moved out of
        // the way first.
        if (dest.exists()) {
            // Declared final so the deletion thread can reference it.
            final File dest2 = new File(ostName + "-backup2___" + curBuild);

            // Renaming first frees the backup name immediately; the slow recursive delete then
            // runs off the UI thread while the new backup rename goes ahead.
            if (dest.renameTo(dest2)) {
                Log.d("Renaming", "Great renamed successful " + dest.exists());
                // The thread is not joined, so the method returns while the delete may still be
                // running; an IOException during the delete is only printed.
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Delete the main directory with all related buids
                            FileUtils.deleteDirectory(dest2);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                t.start();
            } else {
                // If this rename fails, dest still exists, the check below is skipped, and the
                // method returns false.
                Log.e("Delete", "Unable to delete file.");
            }

        }

        // Re-checked rather than assumed, because the rename to the second name above may not have
        // happened.
        if (!dest.exists()) {
            // Returns false when the live folder is missing or cannot be renamed, for example when
            // it does not exist yet.
            isStoreSuccess = sdCard.renameTo(dest);

            if (!isStoreSuccess) {
                return false;
            }
        }
        // True only when the live folder was renamed into the backup on this call.
        return isStoreSuccess;
    }

    // ==============  Adapter ================
    class KodiVersionAdapter extends RecyclerView.Adapter {
        /**
         * Kept from the constructor; row inflation uses the parent's context instead.
         */
        Context context;
        /**
         * The field's initial list is replaced by the constructor argument, so rows reflect that
         * list at the time each bind happens.
         */
        ArrayList<String> items = new ArrayList<>();

        /**
         * The cast relies on createRow always producing a CheckItemViewHolder.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRow((KodiVersionAdapter.CheckItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRow(parent, viewType);
        }

        public KodiVersionAdapter(Context context, ArrayList<String> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * Inflates one checkbox row; attachToRoot is false because RecyclerView attaches rows
         * itself.
         */
        public CheckItemViewHolder createRow(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.check_item_row, parent, false);
            CheckItemViewHolder viewHolder = new CheckItemViewHolder(view);
            return viewHolder;
        }

        public void bindRow(final CheckItemViewHolder holder, final int position) {
            // Recycled rows keep their old checked state, so every bind must set it explicitly
            // from selectedIndex, with the previous binding's listener taken off first.
            holder.checkBox.setOnCheckedChangeListener(null);
            if (selectedIndex == position) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // The row label is the path string at this position.
            holder.checkBox.setText(items.get(position));
            // The listener is replaced on every bind, after setChecked above.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // Only a check event is acted on; unchecking a box leaves selectedIndex unchanged,
                // so Next still uses the last row that was checked.
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        // The captured position is the one at bind time, which stays valid because
                        // this listener is replaced on every rebind.
                        selectedIndex = position;
                        // Rebinding all rows unchecks the previously checked one, which keeps the
                        // list to a single checked row.
                        KodiVersionAdapter.this.notifyDataSetChanged();

                    }
                }
            });
        }

        /**
         * The row count comes straight from the list passed in, so an empty list shows no rows and
         * Next can never pass its selectedIndex check.
         */
        @Override
        public int getItemCount() {
            return this.items.size();
        }

        /**
         * Caches the row's checkbox so binding does not search the view tree again.
         */
        class CheckItemViewHolder extends RecyclerView.ViewHolder {
            CheckBox checkBox;

            CheckItemViewHolder(View view) {
                super(view);
                checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            }
        }
    }

    /**
     * Paired with onResume so MyApplication's clearResumed and setResumed calls follow this
     * activity's lifecycle.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.clearResumed();
    }

    /**
     * Calls MyApplication.setResumed on every resume, including the first one after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.setResumed();
    }
}
