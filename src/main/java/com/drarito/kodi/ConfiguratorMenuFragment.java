/*
 * Runs a nine-tile grid menu for a configurator. The tiles open a builds list, install the newest
 * build found under the Firebase "build" node, install from a typed zip URL, pick addons to keep
 * for auto update, switch between backup folders, pick a boot-screen image, and open a cast screen
 * and a themes screen. Five of the nine actions first check the "ads" flag or
 * MyApplication.activated, and show an evaluation-over dialog when both are off. A click stores
 * its action number in pendingAction and shows a loaded interstitial, and the ad's onAdClosed
 * calls runPendingAction to carry that action out. With no loaded ad, the action runs at once and
 * pendingAction goes back to -1. Choices made in the dialogs are written through Utils and the
 * "APP" shared preferences, and build folders are installed through BuildInstaller or switched by
 * renaming directories.
 */
package com.drarito.kodi;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

/**
 * Serves as the MenuAdapter click listener and as the rewarded video listener. Its fields carry
 * state from a click to the ad callback that finishes it, and across the Firebase listeners.
 */
public class ConfiguratorMenuFragment extends Fragment implements MenuAdapter.MenuClickListener, RewardedVideoAdListener {

    /**
     * Tiles behind the grid, refilled in onViewCreated. The order of entries matches the case
     * numbers in onItemClick, from 0 for setup to 8 for themes.
     */
    ArrayList<MenuItem2> menuItems = new ArrayList<MenuItem2>();
    /**
     * Taken from MobileAds in onCreateView and kept in step with the fragment through onResume,
     * onPause and onDestroy.
     */
    private RewardedVideoAd rewardedAd;
    /**
     * Filled by loadBuildsFromFirebase. The query asks for the last child only, so this holds at
     * most one build, and downloadNewestBuild reads index 0.
     */
    ArrayList<BuildItem> builds = new ArrayList<BuildItem>();
    MenuAdapter adapter;
    /**
     * Indeterminate spinner shown while the build query runs. Both the data and the cancel
     * callbacks dismiss it.
     */
    MaterialDialog progressDialog;
    /**
     * interstitialAd serves actions 2 to 8, buildListAd serves action 0 and quickSetupAd serves
     * action 1. Each has its own ad unit id, and loadAdRequests reloads all three together.
     */
    InterstitialAd interstitialAd, buildListAd, quickSetupAd;
    /**
     * Banner ad, loaded only when the "ads" flag is on and the app is not activated, and hidden
     * otherwise.
     */
    AdView adView;
    /**
     * Set to false when a build query starts and to true by the first downloadNewestBuild call.
     * Later data events on the same listener therefore do not start a second download.
     */
    boolean buildsLoaded;
    // Menu action to run once the interstitial ad is closed, -1 when none is pending
    int pendingAction = -1;

    /**
     * Builds the grid and the ads, then starts listening for build paths. The menu items
     * themselves are added later, in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_configurator_menu, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Two tiles per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adView = (AdView) view.findViewById(R.id.adView);

        adapter = new MenuAdapter(getActivity(), menuItems, this);
        recyclerView.setAdapter(adapter);

        // The three interstitials are created even when ads are off, so the isLoaded checks in
        // onItemClick always have an object. They simply never report loaded.
        interstitialAd = new InterstitialAd(getContext());
        interstitialAd.setAdUnitId(getString(R.string.interestial_ad_unit_id));
        buildListAd = new InterstitialAd(getContext());
        buildListAd.setAdUnitId(getString(R.string.interestial_ad_unit_id_setup));
        quickSetupAd = new InterstitialAd(getContext());
        quickSetupAd.setAdUnitId(getString(R.string.interestial_ad_unit_id_quicksetup));

        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.activate_message);
        // The activate button asks for focus so that it holds initial focus in the layout.
        final Button activate = (Button) view.findViewById(R.id.activate);
        activate.setFocusable(true);
        activate.setFocusableInTouchMode(true);
        activate.requestFocus();

        if (MyApplication.isPro()) {
            relativeLayout.setVisibility(View.GONE);
        } else {
            relativeLayout.setVisibility(View.GONE);
        }

        // The cast to MainActivity requires this fragment to be hosted by MainActivity. Any other
        // host would throw ClassCastException on this click.
        activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).showActivation();
            }
        });

        // The rewarded video instance is set up and loaded whatever the ads flag says. Its
        // callbacks come back to the listener methods at the end of the class.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(getContext());
        rewardedAd.setRewardedVideoAdListener(this);
        loadRewardedAd();

        // This branch is the only place in onCreateView that starts the interstitials loading.
        // With ads off or the app activated, isLoaded stays false and every click runs its action
        // directly. The only other call to loadAdRequests comes after an ad has closed.
        if (Utils.getBoolean(i(), "ads") && !MyApplication.activated) {

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            adView.loadAd(adRequest);
            // The three listeners are alike: load failures are only logged with their error code,
            // and closing any ad resumes the stored action.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Log.e("Failed", "Ad Load Failed " + errorCode);
                }

                @Override
                public void onAdLoaded() {
                    Log.d("Loaded", "Ad is loaded");
                }

                @Override
                public void onAdClosed() {
                    runPendingAction();
                }
            });
            buildListAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Log.e("Failed", "Ad Load Failed " + errorCode);
                }

                @Override
                public void onAdLoaded() {
                    Log.d("Loaded", "Ad is loaded");
                }

                @Override
                public void onAdClosed() {
                    runPendingAction();
                }
            });
            quickSetupAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Log.e("Failed", "Ad Load Failed " + errorCode);
                }

                @Override
                public void onAdLoaded() {
                    Log.d("Loaded", "Ad is loaded");
                }

                @Override
                public void onAdClosed() {
                    runPendingAction();
                }
            });
            // Starts the first load of all three interstitials now that their listeners are
            // attached.
            loadAdRequests();

        } else {
            // Hides the banner so it takes no space when ads are off.
            adView.setVisibility(View.GONE);
        }
        // Build paths are loaded on every view creation, independent of the ads branch.
        loadBuildPaths();
        return view;
    }

    /**
     * Called from onAdClosed. It reloads all interstitials first so the next click can show a
     * fresh one, then runs the branch that matches pendingAction. The access gates were checked at
     * click time, before the action number was stored, so the branches here do not check them
     * again. pendingAction is not reset in this method; it keeps its value until the next click
     * overwrites it.
     */
    private void runPendingAction() {
        loadAdRequests();
        // Action 0 opens BuildsList for non-pro users and BuildListNoAdActivity for pro users.
        // This is the same choice onItemClick makes when no ad is shown.
        if (pendingAction == 0) {
            Boolean app = MyApplication.isPro();
            if (!MyApplication.isPro()) {
                startActivity(new Intent(getActivity(), BuildsList.class));
            } else {
                startActivity(new Intent(getActivity(), BuildListNoAdActivity.class));
            }
        } else if (pendingAction == 1) {
            openQuickSetup();
        } else if (pendingAction == 2) {
            // Choice index 1 installs into the .kodi folder built from external storage. Index 0
            // installs into Constants.addonsPath.
            final String[] items = new String[]{"Install Addon", "Install Build"};
            // The chooser is skipped while MyApplication reports that the activity is not visible.
            if (MyApplication.isActivityVisible()) {
                new MaterialDialog.Builder(getActivity())
                        .title("Install From URL")
                        .items(items)
                        .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                if (which == 1) {
                                    installFromUrl(Environment.getExternalStorageDirectory().getPath() + "/android/data/org.xbmc.kodi/files/.kodi");
                                } else {
                                    installFromUrl(Constants.addonsPath);
                                }
                                return true;
                            }
                        })
                        .positiveText(R.string.choose).show();
            }

        } else if (pendingAction == 3) {
            showAutoUpdateDialog();
        } else if (pendingAction == 4) {
            openAddons();
        } else if (pendingAction == 5) {
            showBackupsDialog();
        } else if (pendingAction == 6) {
            // Request code 1 ties this image picker to the boot-screen handling in
            // onActivityResult. If no app can handle ACTION_PICK, the exception becomes a toast.
            try {
                Intent speechIntent = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(speechIntent, 1);

            } catch (Exception e) {
                Toast.makeText(getActivity(), "There is no Application found to handle this task.", Toast.LENGTH_SHORT).show();
            }

        } else if (pendingAction == 7) {
            startActivity(new Intent(getActivity(), CastActivity.class));

        } else if (pendingAction == 8) {
            startActivity(new Intent(getActivity(), ThemesActivity.class));

        }
    }

    /**
     * Requests a rewarded video for the fixed unit id. The outcome is delivered to the
     * RewardedVideoAdListener methods below.
     */
    private void loadRewardedAd() {
        rewardedAd.loadAd("ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().build());
    }

    /**
     * Fills the tiles after the view exists. menuItems is a field that outlives a destroyed view,
     * so it is cleared first; without that, a recreated view would show every tile twice.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        menuItems.clear();
        // The free and pro lists differ only in the labels at positions 3 and 5:
        // automatic_update_pro against auto_update, and switch_build_pro against switch_build.
        if (!MyApplication.isPro()) {
            addFreeMenuItems();
        } else {
            addProMenuItems();
        }
    }

    /**
     * One AdRequest object is shared by all three interstitial loads.
     */
    private void loadAdRequests() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
        buildListAd.loadAd(adRequest);
        quickSetupAd.loadAd(adRequest);
    }

    /**
     * Each tile takes an icon, a hex colour string, a label and an Intent aimed at MainActivity.
     * Their order gives positions 0 to 8.
     */
    void addFreeMenuItems() {
        menuItems.add(new MenuItem2(R.drawable.tools, "#4caf50", getString(R.string.setup), new Intent(getActivity(), MainActivity.class)));
        menuItems.add(new MenuItem2(R.drawable.power, "#0288D1", getString(R.string.quick_setup), new Intent(getActivity(), MainActivity.class)));
        menuItems.add(new MenuItem2(R.drawable.world, "#9C27B0", getString(R.string.install_url), new Intent(getActivity(), MainActivity.class)));
        menuItems.add(new MenuItem2(R.drawable.update, "#F44336", getString(R.string.automatic_update_pro), new Intent(getActivity(), MainActivity.class)));
        menuItems.add(new MenuItem2(R.drawable.repo, "#607D8B", getString(R.string.install_addons), new Intent(getActivity(), MainActivity.class)));
        menuItems.add(new MenuItem2(R.drawable.switches, "#673AB7", getString(R.string.switch_build_pro), new Intent(getActivity(), MainActivity.class)));
        menuItems.add(new MenuItem2(R.drawable.smartphone, "#009688", getString(R.string.boot_screen), new Intent(getActivity(), MainActivity.class)));
        menuItems.add(new MenuItem2(R.drawable.mirror, "#E91E63", getString(R.string.mirror), new Intent(getActivity(), MainActivity.class)));
        menuItems.add(new MenuItem2(R.drawable.paintbrush, "#FF9800", getString(R.string.themes), new Intent(getActivity(), MainActivity.class)));

    }

    /**
     * Same icons, colours and order as the free list, so positions map to the same onItemClick
     * cases.
     */
    void addProMenuItems() {
        menuItems.add(new MenuItem2(R.drawable.tools, "#4caf50", getString(R.string.setup), new Intent(getActivity(), MainActivity.class)));
        menuItems.add(new MenuItem2(R.drawable.power, "#0288D1", getString(R.string.quick_setup), new Intent(getActivity(), MainActivity.class)));
        menuItems.add(new MenuItem2(R.drawable.world, "#9C27B0", getString(R.string.install_url), new Intent(getActivity(), MainActivity.class)));
        menuItems.add(new MenuItem2(R.drawable.update, "#F44336", getString(R.string.auto_update), new Intent(getActivity(), MainActivity.class)));
        menuItems.add(new MenuItem2(R.drawable.repo, "#607D8B", getString(R.string.install_addons), new Intent(getActivity(), MainActivity.class)));
        menuItems.add(new MenuItem2(R.drawable.switches, "#673AB7", getString(R.string.switch_build), new Intent(getActivity(), MainActivity.class)));
        menuItems.add(new MenuItem2(R.drawable.smartphone, "#009688", getString(R.string.boot_screen), new Intent(getActivity(), MainActivity.class)));
        menuItems.add(new MenuItem2(R.drawable.mirror, "#E91E63", getString(R.string.mirror), new Intent(getActivity(), MainActivity.class)));
        menuItems.add(new MenuItem2(R.drawable.paintbrush, "#FF9800", getString(R.string.themes), new Intent(getActivity(), MainActivity.class)));
    }

    /**
     * Dispatches by tile position. Each ad-backed case follows one pattern: store the action
     * number in pendingAction, and show its interstitial only when that ad is loaded and the "ads"
     * flag is on. Otherwise it resets pendingAction to -1 and runs the action now.
     */
    @Override
    public void onItemClick(int position, final Intent intent) {

        switch (position) {

            case 0:

                // Gate: the "ads" flag or MyApplication.activated must be true. The check on the
                // next line also needs the "ads" flag, so an activated user with ads off skips the
                // ad. For example, activated true and ads false passes the gate, fails the
                // isLoaded condition, and starts the list activity at once.
                if (Utils.getBoolean(i(), "ads") || MyApplication.activated) {
                    pendingAction = 0;
                    if (buildListAd.isLoaded() && Utils.getBoolean(getContext(), "ads")) {
                        buildListAd.show();
                    } else {
                        pendingAction = -1;
                        if (!MyApplication.isPro()) {
                            startActivity(new Intent(getActivity(), BuildsList.class));
                        } else {
                            startActivity(new Intent(getActivity(), BuildListNoAdActivity.class));
                        }
                    }


                } else {
                    // Shown when both the ads flag and activation are off. Activate opens
                    // MainActivity with the "activate" extra set to true, and Recheck restarts the
                    // app.
                    new MaterialDialog.Builder(getContext())
                            .title(R.string.evauation_over)
                            .content(R.string.content_pro_trial)
                            .positiveText(R.string.activate)
                            .neutralText(R.string.recheck)
                            .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    Intent i = new Intent(getContext(), Splash.class);
                                    // FLAG_CANCEL_CURRENT replaces any earlier pending intent with
                                    // request code 123456. The alarm launches Splash 100 ms from
                                    // now.
                                    PendingIntent intent = PendingIntent.getActivity(getContext(), 123456, i, PendingIntent.FLAG_CANCEL_CURRENT);
                                    AlarmManager mgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, intent);
                                    // The activity finishes and System.exit ends the process, so
                                    // Splash starts in a new process when the alarm fires.
                                    getActivity().finish();
                                    System.exit(0);
                                }
                            })
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    Intent intent = new Intent(getContext(), MainActivity.class);
                                    intent.putExtra("activate", true);
                                    startActivity(intent);
                                }
                            })
                            .show();
                }

                break;

            case 1:
                // Quick setup does its own gate and uses its own quickSetupAd, so it needs no
                // pendingAction handling here.
                openQuickSetup();
                break;
            case 2:

                // Install from URL has no access gate; only the interstitial stands in front of
                // it.
                pendingAction = 2;
                if (interstitialAd.isLoaded() && Utils.getBoolean(getContext(), "ads")) {
                    interstitialAd.show();
                } else {
                    pendingAction = -1;
                    final String[] items = new String[]{"Install Addon", "Install Build"};
                    // The same two-choice dialog appears in runPendingAction for the after-ad
                    // path, with the same index-to-folder mapping.
                    if (MyApplication.isActivityVisible()) {
                        new MaterialDialog.Builder(getActivity())
                                .title("Install From URL")
                                .items(items)
                                .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                                    @Override
                                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                        if (which == 1) {
                                            installFromUrl(Environment.getExternalStorageDirectory().getPath() + "/android/data/org.xbmc.kodi/files/.kodi");
                                        } else {
                                            installFromUrl(Constants.addonsPath);
                                        }
                                        return true;
                                    }
                                })
                                .positiveText(R.string.choose).show();
                    }

                }
                break;
            case 3:
                // Auto update is gated, and it does nothing at all while the activity is reported
                // not visible. In that case pendingAction also keeps its previous value.
                if (Utils.getBoolean(i(), "ads") || MyApplication.activated) {
                    if (MyApplication.isActivityVisible()) {
                        pendingAction = 3;
                        if (interstitialAd.isLoaded() && Utils.getBoolean(getContext(), "ads")) {
                            interstitialAd.show();
                        } else {
                            pendingAction = -1;
                            showAutoUpdateDialog();
                        }
                    }
                } else {
                    showProDialog();
                }
                break;
            case 4:
                // openAddons applies the gate and the interstitial itself.
                openAddons();

                break;
            case 5:
                if (Utils.getBoolean(i(), "ads") || MyApplication.activated) {
                    // Build switching is offered only while "auto_update" is off. With auto update
                    // enabled, the tile shows the unavailable dialog instead.
                    if (!Utils.getBoolean(getContext(), "auto_update")) {

                        if (MyApplication.isActivityVisible()) {
                            pendingAction = 5;
                            if (interstitialAd.isLoaded() && Utils.getBoolean(getContext(), "ads")) {
                                interstitialAd.show();
                            } else {
                                pendingAction = -1;
                                showBackupsDialog();
                            }
                        }
                    } else {
                        new MaterialDialog.Builder(getActivity())
                                .title(R.string.unavailable)
                                .content(R.string.content_switch_not_avl)
                                .positiveText(R.string.ok)
                                .show();
                    }
                } else {
                    showProDialog();

                }
                break;
            case 6:
                // Boot screen: no gate. The image picker result arrives in onActivityResult under
                // request code 1.
                pendingAction = 6;
                if (interstitialAd.isLoaded() && Utils.getBoolean(getContext(), "ads")) {
                    interstitialAd.show();
                } else {
                    pendingAction = -1;
                    try {
                        Intent speechIntent = new Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(speechIntent, 1);

                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "There is no Application found to handle this task.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 7:
                // Mirror opens CastActivity, with only the interstitial in front.
                pendingAction = 7;
                if (interstitialAd.isLoaded() && Utils.getBoolean(getContext(), "ads")) {
                    interstitialAd.show();
                } else {
                    pendingAction = -1;
                    startActivity(new Intent(getActivity(), CastActivity.class));
                }
                break;
            case 8:
                // Themes opens ThemesActivity, with only the interstitial in front.
                pendingAction = 8;
                if (interstitialAd.isLoaded() && Utils.getBoolean(getContext(), "ads")) {
                    interstitialAd.show();
                } else {
                    pendingAction = -1;
                    startActivity(new Intent(getActivity(), ThemesActivity.class));
                }
                break;

        }

    }

    /**
     * Asks whether to enable auto update. No writes "auto_update" as false right away. Yes scans
     * the addons folder and asks which addons to keep, and "auto_update" turns true only once that
     * selection is confirmed.
     */
    void showAutoUpdateDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.auto_update)
                .content(R.string.auto_update_content)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {


                        // The addon folder comes from Constants.addonsPath, and only its direct
                        // children are scanned.
                        final File dir = new File(Constants.addonsPath);
                        final ArrayList<CharSequence> names = new ArrayList<CharSequence>();
                        final ArrayList<File> paths = new ArrayList<File>();
                        ArrayList<Integer> selectedItems = new ArrayList<Integer>();

                        // Update file data is loaded first, then the saved names are read so the
                        // earlier choices can be preselected.
                        Utils.loadUpdateFiles(getContext());
                        ArrayList<String> data = Utils.getUpdateFileNames(getContext());

                        // If the folder cannot be listed, listFiles returns null and the for-each
                        // throws. The catch logs it, paths stays empty, and the dialog opens with
                        // no items.
                        File[] files = dir.listFiles();
                        try {
                            for (File f : files) {

                                String name = f.getName();
                                // The prefix test is case-insensitive after toLowerCase. For
                                // example, "Plugin.Video.Foo" is kept and "script.module.bar" is
                                // skipped.
                                if (name.toLowerCase().startsWith("plugin.audio") ||
                                        name.toLowerCase().startsWith("plugin.video") ||
                                        name.toLowerCase().startsWith("plugin.program") ||
                                        name.toLowerCase().startsWith("repository")) {
                                    paths.add(f);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // names and paths share one index, and selectedItems holds those
                            // indexes. For example, with paths [plugin.audio.a, repository.b] and
                            // "repository.b" among the saved names, selectedItems becomes [1].
                            for (int i = 0; i < paths.size(); i++) {
                                File f = paths.get(i);
                                names.add(f.getName());
                                if (Utils.containsName(f.getName(), data)) {
                                    selectedItems.add(i);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // The multi-choice dialog needs an Integer array of preselected
                            // indexes, not a list.
                            Integer[] preselected = selectedItems.toArray(new Integer[selectedItems.size()]);
                            if (MyApplication.isActivityVisible()) {
                                new MaterialDialog.Builder(getActivity())
                                        .title("Choose addons you want to keep")
                                        .items(names)
                                        .itemsCallbackMultiChoice(preselected, new MaterialDialog.ListCallbackMultiChoice() {
                                            @Override
                                            public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] selectedNames) {
                                                // which holds indexes into the outer paths list. The
                                                // local names list here hides the outer one of the
                                                // same name.
                                                ArrayList<String> path = new ArrayList<String>();
                                                ArrayList<String> names = new ArrayList<String>();
                                                for (Integer input : which) {
                                                    path.add(paths.get(input).getPath());
                                                    names.add(paths.get(input).getName());
                                                }
                                                SharedPreferences sharedPreferences = getContext().getSharedPreferences("APP", Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                // Both the full paths and the shown names are stored
                                                // as single comma-joined strings in the "APP"
                                                // preferences, under "update_files" and
                                                // "update_files_names".
                                                editor.putString("update_files", TextUtils.join(",", path));
                                                editor.putString("update_files_names", TextUtils.join(",", selectedNames));
                                                editor.apply();
                                                // Setting this flag makes tile 5 show its
                                                // unavailable dialog from now on.
                                                Utils.putBoolean(getContext(), "auto_update", true);
                                                new MaterialDialog.Builder(getActivity())
                                                        .title(R.string.saved)
                                                        .content(R.string.content_saved)
                                                        .positiveText(R.string.ok)
                                                        .show();
                                                return true;
                                            }
                                        })
                                        .negativeText(R.string.cancel)
                                        .positiveText(R.string.choose)
                                        .show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Choosing No only turns the flag off. Previously saved update_files
                        // entries are left in the preferences.
                        Utils.putBoolean(getContext(), "auto_update", false);
                    }
                })
                .show();
    }

    /**
     * Same gate as the other protected tiles. When it passes, action 4 goes through interstitialAd
     * and ends in AddonsActivity.
     */
    void openAddons() {
        if (Utils.getBoolean(i(), "ads") || MyApplication.activated) {
            pendingAction = 4;
            if (interstitialAd.isLoaded() && Utils.getBoolean(getContext(), "ads")) {
                interstitialAd.show();
            } else {
                pendingAction = -1;
                startActivity(new Intent(getActivity(), AddonsActivity.class));
            }


        } else {
            // Same evaluation-over dialog as in onItemClick, with the same Activate and Recheck
            // behaviour.
            new MaterialDialog.Builder(getContext())
                    .title(R.string.evauation_over)
                    .content(R.string.content_pro_trial)
                    .positiveText(R.string.activate)
                    .neutralText(R.string.recheck)
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Intent i = new Intent(getContext(), Splash.class);
                            PendingIntent intent = PendingIntent.getActivity(getContext(), 123456, i, PendingIntent.FLAG_CANCEL_CURRENT);
                            AlarmManager mgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, intent);
                            getActivity().finish();
                            System.exit(0);
                        }
                    })
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Intent intent = new Intent(getContext(), MainActivity.class);
                            intent.putExtra("activate", true);
                            startActivity(intent);
                        }
                    })
                    .show();
        }


    }


    /**
     * Gate, then quickSetupAd, then a confirm dialog. Only Yes on that dialog fetches the newest
     * build.
     */
    void openQuickSetup() {

        if (Utils.getBoolean(i(), "ads") || MyApplication.activated) {

            pendingAction = 1;
            if (quickSetupAd.isLoaded() && Utils.getBoolean(getContext(), "ads")) {
                quickSetupAd.show();
            } else {
                pendingAction = -1;
                new MaterialDialog.Builder(getContext())
                        .title(R.string.install_quick_title)
                        .content(Html.fromHtml("<font color=#424242>" + getString(R.string.install_quick) + "</font> <br><b><font color=#F44336> Caution: does not work on kodi versions 16 and below</font><b>"))
                        .positiveText(R.string.yes)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                loadBuildsFromFirebase();
                            }
                        })
                        .show();
            }
        } else {
            showProDialog();
        }
    }

    /**
     * Shows a spinner and asks Firebase for the newest build. The download is started from the
     * listener once data arrives.
     */
    void loadBuildsFromFirebase() {
        // Reset before attaching the listener, so the first delivery for this call is allowed to
        // download.
        buildsLoaded = false;
        progressDialog = new MaterialDialog.Builder(getActivity())
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();
        // limitToLast(1) returns only the last child of "build". addValueEventListener stays
        // attached, so onDataChange runs again whenever that node changes, and each call to this
        // method attaches one more listener. The buildsLoaded flag stops those later runs from
        // downloading again.
        FirebaseDatabase.getInstance().getReference().child("build").limitToLast(1).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {


                try {
                    // The notifyDataSetChanged call goes to the menu adapter; builds is not shown
                    // by that adapter.
                    builds.clear();
                    adapter.notifyDataSetChanged();
                    for (DataSnapshot snap : dataSnapshot.getChildren()) {
                        Log.d("Snap", "Shot " + snap);
                        BuildItem buildItem = BuildsList.readBuild(snap);
                        // A build is kept only when readBuild returns non-null and getLikes()
                        // equals 1. Otherwise builds stays empty and downloadNewestBuild shows its
                        // wait toast.
                        if (buildItem != null && buildItem.getLikes() == 1) {
                            builds.add(buildItem);
                        }
                    }
                    // The spinner is dismissed before the download starts, so that
                    // BuildInstaller's own UI is not covered.
                    progressDialog.dismiss();
                    if (!buildsLoaded) {
                        downloadNewestBuild();
                    }
                } catch (Exception e) {
                    // Errors while reading the snapshot are only logged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(DatabaseError e) {
                Log.d("Data", "onCancel");
                progressDialog.dismiss();
            }

        });

    }

    /**
     * Installs builds.get(0) by downloading it into the Kodi settings folder. buildsLoaded is set
     * first, so an attempt that is blocked or finds no build still counts as done for this query.
     */
    void downloadNewestBuild() {
        buildsLoaded = true;
        // Besides the usual gate, up to three installs are allowed by install_counter. For
        // example, counters 0, 1 and 2 pass and the install raises the counter to 3; the next try
        // is blocked unless ads or activation are on.
        if (Utils.getBoolean(i(), "ads") || MyApplication.activated || Utils.getInt(i(), "install_counter") < 3) {
            // An empty list means no build passed the filter. The user gets a wait toast and no
            // retry is scheduled.
            if (builds.size() > 0) {
                // The build size is cast to int before the free-space check in Utils.
                if (Utils.hasEnoughSpace((int) builds.get(0).getSize())) {
                    // When the activity is not visible, nothing is downloaded and no message is
                    // shown.
                    if (MyApplication.isActivityVisible()) {
                        // Partial downloads go to a cache folder under external storage, apart
                        // from the destination folder.
                        String path = Environment.getExternalStorageDirectory() + "/configurator/files/temp/cache/";
                        File partFolder = new File(path);
                        File destFolder = new File(Constants.kodiSettingsPath);

                        if (!destFolder.exists()) {
                            // mkdirs runs inside the log call; its result is only logged and not
                            // checked.
                            Log.d("Config", "There is no directory so creating one " + destFolder.getPath() + " Status " + destFolder.mkdirs());
                        }
                        // The build's description field holds the download URL handed to
                        // BuildInstaller.
                        Log.e("URL", "HERE IS THE URL " + builds.get(0).getDescription());
                        if (!partFolder.exists()) {
                            Log.d("Config", "There is no directory so creating one " + partFolder.getPath() + " Status " + partFolder.mkdirs());
                        }
                        BuildInstaller installer = new BuildInstaller(getActivity());
                        // startDownload gets the URL, the cache folder for partial data and the
                        // final folder.
                        installer.startDownload(builds.get(0).getDescription(), partFolder, destFolder);
                        // "cur", "cur_date" and "cur_id" record the installed build. The backup
                        // dialog later uses "cur" to mark the Default entry and to name the parked
                        // folder.
                        Utils.putString(getActivity(), "cur", builds.get(0).getName());
                        Utils.putString(getActivity(), "cur_date", builds.get(0).getUpdated());
                        Utils.putString(getActivity(), "cur_id", builds.get(0).getVersion());

                        // The counter goes up when the download starts, not when it finishes.
                        Utils.putInt(j(), "install_counter", Utils.getInt(j(), "install_counter") + 1);
                        Utils.onBuildInstalled();
                    }
                } else {
                    // Not enough space: a dialog when the activity is visible, otherwise a toast.
                    if (MyApplication.isActivityVisible()) {
                        new MaterialDialog.Builder(getActivity())
                                .title(R.string.storage)
                                .content(R.string.no_enough_space)
                                .positiveText("Ok")
                                .show();
                    } else {
                        Toast.makeText(getActivity(), "Not enough space!", Toast.LENGTH_SHORT).show();
                    }
                }

            } else {
                Toast.makeText(getActivity(), "Please wait few seconds!", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Same dialog as elsewhere, except that Recheck here calls Utils.restartApp instead of
            // setting an alarm.
            new MaterialDialog.Builder(getContext())
                    .title(R.string.evauation_over)
                    .content(R.string.content_pro_trial)
                    .positiveText(R.string.activate)
                    .neutralText(R.string.recheck)
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Utils.restartApp(getContext());
                        }
                    })
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Intent intent = new Intent(getContext(), MainActivity.class);
                            intent.putExtra("activate", true);
                            startActivity(intent);
                        }
                    })
                    .show();
        }


    }

    /**
     * Evaluation-over dialog for the gated tiles. Recheck relaunches Splash through an alarm 100
     * ms later and ends the process; Activate opens MainActivity with the "activate" extra.
     */
    private void showProDialog() {
        Log.d("Pro", "Show pro dialogue! " + MyApplication.isPro());
        new MaterialDialog.Builder(getContext())
                .title(R.string.evauation_over)
                .content(R.string.content_pro_trial)
                .positiveText(R.string.activate)
                .neutralText(R.string.recheck)
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Intent i = new Intent(getContext(), Splash.class);
                        PendingIntent intent = PendingIntent.getActivity(getContext(), 123456, i, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, intent);
                        getActivity().finish();
                        System.exit(0);
                    }
                })
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Intent intent = new Intent(getContext(), MainActivity.class);
                        intent.putExtra("activate", true);
                        startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * Asks for a URL and installs it into path, which is the addon folder or the .kodi folder
     * chosen by the caller. Nothing is shown while the activity is reported not visible.
     */
    void installFromUrl(final String path) {
        if (MyApplication.isActivityVisible()) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.build_from_url)
                    .content(R.string.build_from_url_content)
                    .inputType(InputType.TYPE_CLASS_TEXT)
                    .input(R.string.url, R.string.empty, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, final CharSequence input) {
                            if (input.toString().contains(".zip") && input.toString().contains("http")) {
                                if (MyApplication.isActivityVisible()) {
                                    new MaterialDialog.Builder(getContext())
                                            .title(R.string.method_title)
                                            .content(R.string.method_content)
                                            .positiveText(R.string.standard)
                                            .neutralText(R.string.cancel)
                                            .negativeText(R.string.direct)
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction which) {

                                                    // The Standard method downloads into the same cache
                                                    // folder that downloadNewestBuild uses, then into
                                                    // path.
                                                    String cachePath = Environment.getExternalStorageDirectory() + "/configurator/files/temp/cache/";
                                                    File partFolder = new File(cachePath);
                                                    File destFolder = new File(path);

                                                    // Both folders are created if missing. The mkdirs
                                                    // results are only logged.
                                                    if (!destFolder.exists()) {
                                                        Log.d("Config", "There is no directory so creating one " + destFolder.getPath() + " Status " + destFolder.mkdirs());
                                                    }
                                                    if (!partFolder.exists()) {
                                                        Log.d("Config", "There is no directory so creating one " + partFolder.getPath() + " Status " + partFolder.mkdirs());
                                                    }
                                                    new BuildInstaller(getActivity()).startDownload(input.toString(), partFolder, destFolder);
                                                }
                                            })
                                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                // The Direct method passes the URL and the path
                                                // string straight to installBuild. Only the
                                                // destination folder is created; no cache folder is
                                                // involved.
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                                    File destFolder = new File(path);

                                                    if (!destFolder.exists()) {
                                                        Log.d("Config", "There is no directory so creating one " + destFolder.getPath() + " Status " + destFolder.mkdirs());
                                                    }
                                                    new BuildInstaller(getActivity()).installBuild(input.toString(), path);
                                                }
                                            })
                                            .show();
                                }


                            } else {
                                if (MyApplication.isActivityVisible()) {
                                    // Shown when the text lacks "http" or ".zip".
                                    new MaterialDialog.Builder(getActivity())
                                            .title(R.string.incorrect_link)
                                            .content(R.string.invalid_addon_url)
                                            .positiveText(R.string.ok)
                                            .show();
                                }
                            }

                        }
                    })
                    .show();
        }
    }


    /**
     * Enable and Disable write the "switch_build" flag. The neutral button lists backup folders,
     * and each one can be restored into the live folder or deleted.
     */
    private void showBackupsDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.switch_title)
                .content(R.string.switch_content)
                .positiveText(R.string.enable)
                .negativeText(R.string.disable)
                .neutralText(R.string.title_activity_builds_list)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Utils.putBoolean(getContext(), "switch_build", true);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Utils.putBoolean(getContext(), "switch_build", false);
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Backups are sibling folders inside Constants.kodiFilesPath. A null
                        // listing becomes an empty array, so the loop below just finds nothing.
                        File f = new File(Constants.kodiFilesPath);
                        File[] files = f.listFiles();
                        if (files == null) {
                            files = new File[0];
                        }

                        // The list returned by Utils is cleared and refilled from the folder scan.
                        // These final lists are the ones the nested callbacks index by position.
                        final ArrayList<String> paths = Utils.getBuildPaths(getActivity());
                        final ArrayList<String> names = new ArrayList<String>();
                        final ArrayList<String> namesToShow = new ArrayList<String>();


                        paths.clear();
                        namesToShow.clear();
                        for (File inFile : files) {
                            // A folder counts as a backup when its name contains "backup___", and
                            // its label is the text after the first "___". For example,
                            // "data-backup___Alpha" gets the label "Alpha".
                            if (inFile.getName().contains("backup___")) {
                                Log.e("File", "Recursive " + inFile.getName() + " Path " + inFile.getPath());
                                paths.add(inFile.getPath());
                                names.add(inFile.getName().split("___")[1]);
                            }
                        }

                        for (String name : names) {
                            // Blank labels ("" or " ") are not listed. The label matching "cur",
                            // ignoring case, gets the suffix " - Default".
                            if (!name.equalsIgnoreCase("") && !name.equalsIgnoreCase(" ")) {
                                if (name.equalsIgnoreCase(Utils.getString(getContext(), "cur"))) {
                                    namesToShow.add(name + " - Default");
                                } else {
                                    namesToShow.add(name);
                                }
                            }
                        }

                        // With no labels to show, only a toast appears.
                        if (namesToShow.size() > 0) {
                            new MaterialDialog.Builder(getActivity())
                                    .title(R.string.choose_backup)
                                    .items(namesToShow)
                                    .itemsCallback(new MaterialDialog.ListCallback() {
                                        @Override
                                        public void onSelection(MaterialDialog dialog, View itemView, final int position, CharSequence text) {

                                            // Restore swaps the chosen backup into the live
                                            // folder, Delete removes it after a confirmation, and
                                            // Cancel closes the dialog.
                                            new MaterialDialog.Builder(getActivity())
                                                    .title("Choose Action")
                                                    .content("Please choose an action below")
                                                    .positiveText(R.string.action_restore)
                                                    .negativeText(R.string.delete)
                                                    .neutralText(R.string.cancel)
                                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                                            Log.d("Path Name ", "Paths path post " + position + " path suze " + paths.size() + " Names " + namesToShow.size() + paths.get(position));
                                                            // Only the folder's own name carries the "-backup___" suffix; a dash elsewhere in the path must stay
                                                            File backup = new File(paths.get(position));
                                                            // For example, "/base/data-backup___Alpha" gives the
                                                            // live path "/base/data".
                                                            String newName = new File(backup.getParent(), backup.getName().split("-")[0]).getPath();

                                                            File file = new File(paths.get(position));
                                                            // The current build name labels the folder that the
                                                            // restore moves aside. An empty value or "na"
                                                            // becomes "Default".
                                                            String replace = Utils.getString(getActivity(), "cur");
                                                            if (replace.equalsIgnoreCase("") || replace.equalsIgnoreCase("na")) {
                                                                replace = "Default";
                                                            }
                                                            final File file2 = new File(newName);
                                                            // file3 is where the live folder is parked, for
                                                            // example "/base/data-backup___Default".
                                                            File file3 = new File(newName + "-backup___" + replace);
                                                            Log.d("New Name ", "New name path " + newName);
                                                            Log.d("New Name2 ", "New name2 path " + newName + "-backup___" + replace);

                                                            Log.d("Old Name ", "Old name path " + file3.getPath());

                                                            // The suffix is always the digit 2. An existing
                                                            // "data-backup___Default" is renamed to
                                                            // "data-backup___Default2" and deleted on a
                                                            // background thread, which frees the name for the
                                                            // live folder.
                                                            final int counter = 2;
                                                            if (file2.exists()) {
                                                                if (file3.exists()) {

                                                                    final File file4 = new File(file3.getPath() + counter);
                                                                    file3.renameTo(file4);
                                                                    new Thread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            try {
                                                                                FileUtils.deleteDirectory(file4);
                                                                            } catch (IOException e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                    }).start();
                                                                }
                                                                // The current live folder becomes a backup, so the
                                                                // build being replaced is kept and can be restored
                                                                // later.
                                                                boolean rename = file2.renameTo(file3);
                                                                Log.d("Renaming", "Renamed to " + rename);
                                                            } else {
                                                                // With no live folder, nothing is parked and the
                                                                // restore goes straight to the rename below.
                                                                Log.d("Exist", "Not exist .... CHecking if new name already exist " + file2.exists() + file2.getPath() + " Path " + file.getPath());
                                                            }


                                                            // The chosen backup takes the live name. The result
                                                            // of renameTo decides which toast is shown.
                                                            boolean success = file.renameTo(file2);

                                                            if (success) {
                                                                Toast.makeText(getActivity(), "Build restored successfully!", Toast.LENGTH_SHORT).show();
                                                                // "cur" becomes the shown label, which can include
                                                                // the " - Default" suffix.
                                                                Utils.putString(getActivity(), "cur", namesToShow.get(position));
                                                            } else {
                                                                Toast.makeText(getActivity(), "Build restored failed!", Toast.LENGTH_SHORT).show();
                                                            }

                                                        }
                                                    })
                                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(MaterialDialog dialog, DialogAction which) {

                                                            // A second yes or no confirmation comes before
                                                            // anything is deleted.
                                                            new MaterialDialog.Builder(getActivity())
                                                                    .title(R.string.delete)
                                                                    .content(R.string.content_delete)
                                                                    .positiveText(R.string.yes)
                                                                    .negativeText(R.string.no)
                                                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                                        @Override
                                                                        public void onClick(MaterialDialog dialog, DialogAction which) {

                                                                            // Taken now: the lists below lose this row before the thread runs
                                                                            final File doomed = new File(paths.get(position));
                                                                            new Thread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    try {
                                                                                        // deleteDirectory removes the whole tree
                                                                                        // recursively, off the main thread. An IOException
                                                                                        // is only logged.
                                                                                        FileUtils.deleteDirectory(doomed);
                                                                                    } catch (IOException e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                }
                                                                            }).start();

                                                                            // Removing the row from both lists keeps them
                                                                            // aligned by index.
                                                                            namesToShow.remove(position);
                                                                            paths.remove(position);

                                                                            // The remaining paths and labels are saved as
                                                                            // comma-joined strings under "build_path" and
                                                                            // "build_names".
                                                                            SharedPreferences sharedPreferences = getContext().getSharedPreferences("APP", Context.MODE_PRIVATE);
                                                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                                                            editor.putString("build_path", TextUtils.join(",", paths));
                                                                            editor.putString("build_names", TextUtils.join(",", namesToShow));
                                                                            editor.apply();
                                                                        }
                                                                    })
                                                                    .show();

                                                        }
                                                    })
                                                    .show();
                                        }
                                    })
                                    .show();
                        } else {
                            Toast.makeText(getActivity(), "No Backup Found!", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .show();
    }

    /**
     * Mirrors the Firebase "build_path" node into Constants.pendingPaths and
     * Constants.selectedPaths, then starts PackageSizeService on each update.
     */
    void loadBuildPaths() {

        DatabaseReference mFirebaseRef2 = FirebaseDatabase.getInstance().getReference().child("build_path");
        // keepSynced(true) tells Firebase to keep this node's local copy up to date, so later
        // reads are served from the cache.
        mFirebaseRef2.keepSynced(true);

        mFirebaseRef2.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Both lists are cleared and refilled in step: entry i of pendingPaths is a
                // child's "name" and entry i of selectedPaths is the same child's "path".
                Constants.pendingPaths.clear();
                Constants.selectedPaths.clear();
                adapter.notifyDataSetChanged();
                for (DataSnapshot snap : dataSnapshot.getChildren()) {
                    Log.d("Snap", "Shot " + snap);
                    Constants.pendingPaths.add(snap.child("name").getValue().toString());
                    Constants.selectedPaths.add(snap.child("path").getValue().toString());
                }
                // The listener stays registered after the fragment goes away, and getActivity()
                // can then be null. The try keeps that case to a logged exception.
                try {
                    getActivity().startService(new Intent(getActivity(), PackageSizeService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(DatabaseError e) {
                Log.d("Data", "onCancel");
            }

        });

    }


    /**
     * Handles the image chosen for the boot screen under request code 1. The picked content URI is
     * resolved to a file path before Utils.setBootScreen is called.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            Uri selectedImageUri = null;
            Cursor cursor = null;
            try {
                selectedImageUri = data.getData();
                String[] projection = {MediaStore.Images.Media.DATA};
                // Only the DATA column, which holds the file path, is requested.
                cursor = getActivity().getContentResolver().query(selectedImageUri, projection, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                }
                // A null cursor makes this line throw. The catch turns that, and any other
                // failure, into the "Something went wrong" toast.
                int column_index = cursor.getColumnIndex(projection[0]);
                String filePath = cursor.getString(column_index);
                Utils.setBootScreen(filePath, getContext());
            } catch (Exception e) {
                Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_LONG).show();
            } finally {
                // The cursor is closed on both the success path and the error path.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * The rewarded video callbacks have empty bodies, so a loaded, rewarded or failed video
     * changes nothing in this fragment.
     */
    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    @Override
    public void onRewarded(RewardItem reward) {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

    }

    @Override
    public void onResume() {
        // The rewarded video is resumed before the super call, and paused before it in onPause.
        rewardedAd.resume(getContext());
        super.onResume();
    }

    @Override
    public void onPause() {
        rewardedAd.pause(getContext());
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the rewarded video, which was set up in onCreateView.
        rewardedAd.destroy(getContext());
        super.onDestroy();
    }

}
