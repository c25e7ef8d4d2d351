/*
 * Main screen of the app: a navigation drawer whose items swap fragments into R.id.content_main,
 * plus a set of startup dialogs gated by Prefs flags. On creation it attaches Firebase Realtime
 * Database listeners for the app version, a build update and an ad record. Their callbacks write
 * activity fields (latestVersion, hasExitAd, the ad strings) that onResume, onBackPressed, the
 * exit item and the popups read later. When MyApplication reports activation, it also downloads a
 * settings file through the multithread DownloadManager set up in onCreate. Each Query/listener
 * pair is kept so onDestroy can detach it, and the auth listener lives only between onStart and
 * onStop.
 */
package com.drarito.kodi;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aspsine.multithreaddownload.CallBack;
import com.aspsine.multithreaddownload.DownloadConfiguration;
import com.aspsine.multithreaddownload.DownloadException;
import com.aspsine.multithreaddownload.DownloadManager;
import com.aspsine.multithreaddownload.DownloadRequest;
import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so shared by every instance and readable without a reference; set true in onCreate,
     * onStart and onResume and false only in onStop.
     */
    public static boolean isActive = false;
    /**
     * True between onResume and onPause; the same state is mirrored into MyApplication through
     * setResumed and clearResumed.
     */
    public static boolean isResumed;
    /**
     * Filled by the loadAds listener; they stay null until its first onDataChange, and showAdPopup
     * and showExitAd read them.
     */
    String adTitle, adSubtitle, adDescription, adLink, adIconUrl;
    int smileyCodePoint = 0x1F603;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    Toolbar toolbar;
    private FirebaseAuth firebaseAuth;
    private FirebaseAuth.AuthStateListener authListener;
    String encodedKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnR0RfgJNYfy+7kFYkCjK6FoN1ibhhHmFCXRqotFFmqEA6jF1phC+EYnCnPhUBSHH8X4BXwPuVM2abR7o4ndaAcHSdr8rQ1KVZGK2dlxrLPsmkSWQlf1nJQHbsrdF6riCAw/lRDfAtmYkovQSRVs5r04a3q3MH2afwnxkT1r7hQc4oAc7ETk4jAFl59FbWp6gQ5nDy6Q1UNWrfuA5rypUX8Bz584HkaPd6v2kqDydBOFT2OM0wolCH+rr0aL1/ZqcdXraAVZCKnILyKLfSVasWqPMT3o4qRLZE9Tpuq66GAz1aUpmZBTLdn4/pcDn8jcM9vGg0KnLFR3DiT+ILoxoXQIDAQAB";
    /**
     * Zero means no version answer has arrived yet, and onResume skips its comparison in that
     * case; otherwise it holds the value checkAppVersion stopped at.
     */
    int latestVersion = 0;
    /**
     * Set by the ads listener: true while the current ad link differs from the stored "exit_vid".
     * It decides whether exiting shows the ad dialog or simply finishes.
     */
    boolean hasExitAd = false;
    /**
     * Armed by a back press while the drawer is open, and reset by a Handler 2000 ms later.
     */
    boolean backPressedOnce = false;
    /**
     * Per instance: keeps showAdPopup to one call, even though the ads listener fires again on
     * every change to the record.
     */
    boolean popupShown;
    // The database listeners this activity added, removed again in onDestroy
    Query versionQuery, buildQuery, adsQuery;
    ValueEventListener versionListener, buildListener, adsListener;


    /**
     * The steps run in a fixed order. setupDownloader runs before downloadSettings, the drawer and
     * navigation view exist before any dialog callback uses them, and the configurator fragment is
     * committed before the "activate" extra can stack ActivationFragment on top of it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Initializes the mobile ads SDK with the app id from resources, using the application
        // context.
        MobileAds.initialize(getApplicationContext(), getString(R.string.app_ad_id));
        isActive = true;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        firebaseAuth = FirebaseAuth.getInstance();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        // Registers a persistent listener; its answer arrives asynchronously, so showUpdateDialog
        // can appear at any later moment, even over other dialogs shown below.
        checkAppVersion();
        // The build check runs once per process: the first answer from it sets
        // MyApplication.buildUpdateChecked, and later activity creations skip the check.
        if (!MyApplication.buildUpdateChecked) {
            checkBuildUpdate(this);

        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        // Must precede downloadSettings, which calls DownloadManager.getInstance().download on the
        // configured manager.
        setupDownloader();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Routes drawer open and close events to the toggle so the toolbar icon animates with the
        // drawer.
        drawerLayout.setDrawerListener(toggle);
        // Aligns the toggle icon with the drawer's current state after setup.
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        getSupportActionBar().setTitle("Configurator");
        // Marks the configurator item so the drawer agrees with the fragment committed further
        // down.
        navigationView.setCheckedItem(R.id.nav_configurator);
        // Asks for storage permission only when it is missing; the answer comes back in
        // onRequestPermissionsResult under request code 56.
        requestStoragePermission();


        // Only logs the user id or sign-out; it is attached in onStart and detached in onStop, so
        // changes while stopped are not logged.
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                if (firebaseUser != null) {
                    Log.d("Firebase", "onAuthStateChanged:signed_in:" + firebaseUser.getUid());
                } else {
                    Log.d("Firebase", "onAuthStateChanged:signed_out");
                }
            }
        };

        FirebaseAuth currentUser = FirebaseAuth.getInstance();
        // Signs in anonymously only when no user is cached, so repeated launches reuse the same
        // anonymous account.
        if (currentUser.getCurrentUser() == null) {
            signInAnonymously();
        }


        // The drawer opens on every creation, so the user starts from the menu.
        drawerLayout.openDrawer(Gravity.START);

        Prefs.getBoolean(this, "ads_disabled_self");
        boolean activated = MyApplication.activated;

        // Both buttons set "ads_disabled_self", so the notice returns on each creation until one
        // is pressed. cancelable(false) stops back and outside taps from closing it without a
        // choice.
        if (!Prefs.getBoolean(this, "ads_disabled_self")) {
            if (!MyApplication.activated) {
                Prefs.saveBoolean(this, "ads", true);

                new MaterialDialog.Builder(this)
                        .title("Ads Enabled")
                        .content("Hi user, ads have been enabled so that you can continue free. Click OPTIONS to disable ads. NB: Do not uninstall this app after setup!")
                        .cancelable(false)
                        .positiveText("Options")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                       @Override
                                       public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                           // Options records the choice, then shows
                                           // ActivationFragment on the back stack and retitles the
                                           // toolbar to match.
                                           Prefs.saveBoolean(MainActivity.this, "ads_disabled_self", true);
                                           FragmentManager fragmentManager = getSupportFragmentManager();
                                           FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                           fragmentTransaction.replace(R.id.content_main, new ActivationFragment());
                                           fragmentTransaction.addToBackStack(null);
                                           fragmentTransaction.commit();
                                           toolbar.setTitle("Activation");
                                           toolbar.invalidate();

                                       }
                                   }
                        )
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Prefs.saveBoolean(MainActivity.this, "ads_disabled_self", true);
                            }
                        })
                        .negativeText("Continue With ADS")
                        .show();
            }
        }

        // Launch counter "times": a stored "na" becomes "1" on the first creation, and that run
        // loads ads. On the next creation "1" with no saved rating shows this dialog instead of
        // counting. The counter therefore stays at "1" and the prompt returns until a rating is
        // saved, after which it climbs "2", "3" and so on.
        if (Prefs.getString(this, "times").equals("1") && !Prefs.getBoolean(this, "rating_saved")) {
            MaterialDialog rateDlg = new MaterialDialog.Builder(this)
                    .title("Feedback needed")
                    .customView(R.layout.rating_layout, false)
                    .positiveText("Rate")
                    .cancelable(false)
                    .autoDismiss(false)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            float stars;
                            AppCompatRatingBar b = (AppCompatRatingBar) dialog.getCustomView().findViewById(R.id.ratingBar);
                            stars = b.getRating();
                            // A rating of 0 means no star was touched; the hint toast keeps the
                            // dialog open. For example, 3.5 stars gives the thank-you toast, and
                            // 4.0 or more opens the store prompt.
                            if (stars > 0) {
                                if (stars < 4) {
                                    Toast.makeText(MainActivity.this, "Rating submitted successfully!", Toast.LENGTH_SHORT).show();
                                } else {
                                    new MaterialDialog.Builder(MainActivity.this)
                                            .title("Tell Others Also!")
                                            .content("Please take 10 secs to leave this rating on Google Play. You don't have to leave a review!")
                                            .positiveText("Continue to Google Play")
                                            .cancelable(false)
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    Uri uri = Uri.parse("market://details?id=" + MainActivity.this.getPackageName());
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                    try {
                                                        startActivity(intent);
                                                    } catch (ActivityNotFoundException e) {
                                                        e.printStackTrace();
                                                        Toast.makeText(MainActivity.this, "Play Store Not Installed!", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            })
                                            .show();
                                }


                                // Saved for any nonzero rating, which keeps the first condition
                                // false on later creations.
                                Prefs.saveBoolean(MainActivity.this, "rating_saved", true);
                                dialog.dismiss();
                            } else {
                                Toast.makeText(MainActivity.this, "Touch the numbers of stars, you would like to give.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).build();
            rateDlg.show();
        } else {
            // Only reached when the rating prompt is not shown; this branch advances the counter
            // and loads ads.
            if (Prefs.getString(this, "times").equals("na")) {
                Prefs.saveString(this, "times", "1");
            } else {
                try {
                    // For example, "2" becomes "3". A non-numeric stored value makes parseInt
                    // throw; the exception is caught and logged and the value is left unchanged.
                    Prefs.saveString(this, "times", String.valueOf(Integer.parseInt(Prefs.getString(this, "times")) + 1));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs only in this branch, so on a creation that shows the rating prompt no ads
            // listener is attached, and hasExitAd and the ad fields stay at their defaults.
            loadAds();
        }

        if (MyApplication.isActivated()) {

            // When activated but the player package is missing, an install prompt appears; the
            // Continue button just closes it, and installing finishes this activity.
            if (!Prefs.isKodiInstalled(this)) {
                new MaterialDialog.Builder(this)
                        .title(R.string.title_no_kodi)
                        .content(R.string.content_no_kodi)
                        .positiveText(R.string.install_kodi)
                        .negativeText(R.string.continue_text)
                        .cancelable(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                try {
                                    // Tries the store app first; with no store app the catch opens
                                    // the web listing over https instead. Both paths finish the
                                    // activity.
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=org.xbmc.kodi")));
                                    finish();
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=org.xbmc.kodi")));
                                    finish();
                                }
                            }
                        })
                        .build().show();
            }


        } else if (MyApplication.isResumed()) {
            // The activation prompt appears only once: either button stores "first_time", and this
            // check skips it on later creations.
            if (!Prefs.getBoolean(this, "first_time")) {
                MaterialDialog dialog = new MaterialDialog.Builder(this)
                        .title(R.string.activate_title)
                        .content(R.string.activate_content)
                        .positiveText(R.string.activate_now)
                        .negativeText(R.string.later)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Stores the flag before navigating, so the prompt does not come
                                // back when MainActivity is created again.
                                Prefs.saveBoolean(MainActivity.this, "first_time", true);
                                showActivation();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Prefs.saveBoolean(MainActivity.this, "first_time", true);
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TOP with FLAG_ACTIVITY_SINGLE_TOP goes back to
                                // the existing MainActivity instance, without creating it again,
                                // and clears everything above it.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("EXIT", true);
                                startActivity(intent);
                            }
                        })
                        .build();
                dialog.show();
            }

        }


        Prefs.init(this);

        // The initial content is the configurator menu, pushed on the back stack like every later
        // swap in this class.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_main, new ConfiguratorMenuFragment());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        // Sets the title on the toolbar directly, matching the fragment just committed; invalidate
        // asks for a redraw.
        toolbar.setTitle("Configurator");
        toolbar.invalidate();

        // Only activated installs fetch settings.xml; the download's callbacks do nothing with the
        // result.
        if (MyApplication.isActivated()) {
            downloadSettings();
        }


        Intent intent = getIntent();
        // An "activate" extra opens ActivationFragment on top of the configurator fragment already
        // committed.
        boolean needsActivation = intent.getBooleanExtra("activate", false);
        if (needsActivation) {
            showActivation();
        }

        MobileAds.initialize(getApplicationContext(), getString(R.string.app_ad_id));

        Intent kodi = getIntent();

        // A "kodi" extra launches the external player. getLaunchIntentForPackage returns null when
        // the package is absent; the NullPointerException from addCategory then lands in the catch
        // and is only logged.
        boolean startKodi = kodi.getBooleanExtra("kodi", false);
        if (startKodi) {
            try {
                PackageManager manager = getPackageManager();
                Intent i = manager.getLaunchIntentForPackage("org.xbmc.kodi");
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Replaces the content with ActivationFragment on the back stack and checks the matching
     * drawer item, so drawer and content agree.
     */
    public void showActivation() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_main, new ActivationFragment());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        navigationView.setCheckedItem(R.id.nav_activation);
    }

    /**
     * Finds the "build" child whose "id" equals the stored "cur_id", then reads that child by the
     * same key. A match is only read when its key equals its id value. When the "updated" date is
     * later than the stored "cur_date", it saves the update link and date and posts notification
     * 12.
     */
    void checkBuildUpdate(final Context context) {


        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference();
        //create a query
        Query query = myRef.child("build").orderByChild("id").equalTo(Prefs.getString(context, "cur_id"));
        buildQuery = query;
        buildListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // When no child has the id, the else branch only logs; the checked flag below is
                // still set.
                if (dataSnapshot.exists()) {
                    DataSnapshot idSnap = dataSnapshot.child(Prefs.getString(context, "cur_id"));
                    // Dates are "yyyy/MM/dd" strings; Locale.ENGLISH keeps parsing independent of
                    // the device language.
                    String id = idSnap.child("updated").getValue().toString();
                    Log.d("Found", "Here is the id of the " + id);
                    DateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
                    try {
                        Date date = format.parse(id);
                        Date dateBuild = format.parse(Prefs.getString(getBaseContext(), "cur_date"));
                        Log.d("Updater", "Date is " + date.toString() + " " + date.after(dateBuild));
                        // Date.after is strict, so a build updated on the same day as "cur_date"
                        // gives no notification; only a later day does.
                        if (date.after(dateBuild)) {
                            //Updated Date
                            Prefs.saveString(getBaseContext(), "updater_link", idSnap.child("url").getValue().toString());
                            Prefs.saveString(getBaseContext(), "updater_date", idSnap.child("updated").getValue().toString());
                            UpdateNotifier.showUpdateNotification(context,
                                    "Build Update Available",
                                    "A new update to your Kodi Build " + Prefs.getString(context, "cur") + " is available, please click update to install.",
                                    12);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                } else {
                    Log.d("Update", "Configurator Updater :  Unable to found anything with the id " + Prefs.getString(context, "cur_id"));
                }

                // Set on any answer, found or not. The listener stays attached until onDestroy, so
                // later changes to the data run this block again.
                MyApplication.buildUpdateChecked = true;


            }

            // Cancellation leaves buildUpdateChecked false, so the next creation of this activity
            // queries again.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Configures the download manager with up to 10 threads in total and 3 per download. It is
     * initialized with the application context, which outlives this activity.
     */
    private void setupDownloader() {
        DownloadConfiguration configuration = new DownloadConfiguration();
        configuration.setMaxThreadNum(10);
        configuration.setThreadNum(3);
        DownloadManager.getInstance().init(getApplicationContext(), configuration);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        MyApplication.clearResumed();
    }

    /**
     * Repeats the version comparison on every resume. A user who returns from the store without
     * updating meets the dialog again; for example latestVersion 15 against versionCode 14 shows
     * it, while 15 against 15 only logs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        MyApplication.setResumed();
        isActive = true;

        if (latestVersion > 0) {
            int currentVersion = 0;
            try {
                currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

                if (latestVersion > currentVersion) {
                    showUpdateDialog();
                } else {
                    Log.d("Version", "App is upto date! " + currentVersion);
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Pairs with onStop, so the auth listener is attached only while the activity is visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        firebaseAuth.addAuthStateListener(authListener);
        isActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (authListener != null) {
            firebaseAuth.removeAuthStateListener(authListener);
        }
        isActive = false;
    }

    /**
     * A listener field stays null when its method never ran; checkBuildUpdate is skipped once
     * checked, and loadAds is skipped on rating-prompt creations. The null checks cover those
     * cases.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (versionListener != null) versionQuery.removeEventListener(versionListener);
        if (buildListener != null) buildQuery.removeEventListener(buildListener);
        if (adsListener != null) adsQuery.removeEventListener(adsListener);
    }

    /**
     * The completion listener is scoped to this activity, so the Tasks API drops it when the
     * activity stops; failure only logs and toasts, and the auth listener never fires for it.
     */
    void signInAnonymously() {
        firebaseAuth.signInAnonymously()
                .addOnCompleteListener(this, new OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(@NonNull Task<Object> task) {
                        Log.d("Firebase", "signInAnonymously:onComplete:" + task.isSuccessful());

                        if (!task.isSuccessful()) {
                            Log.w("Firebase", "signInAnonymously", task.getException());
                            Toast.makeText(MainActivity.this, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();

                        }

                    }
                });
    }

    /**
     * With the drawer closed, back opens it. With it open, the first press arms backPressedOnce
     * and a second press within 2000 ms exits, through the exit ad when hasExitAd is set. For
     * example, presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s only re-arm.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (!drawer.isDrawerOpen(Gravity.START)) {
            drawer.openDrawer(Gravity.START);
        } else {
            // A second press within two seconds exits
            if (backPressedOnce) {
                if (hasExitAd) {
                    showExitAd();
                } else {
                    finish();
                }
            }
            // Runs after the exit branch too, so the toast still shows while the activity
            // finishes.
            backPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();


            // The Handler is created on the main thread, so the reset runs there and needs no
            // locking with the reads above.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }

    }

    /**
     * Looks the drawer up by id and closes the start-side drawer.
     */
    public void closeDrawer() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
    }

    /**
     * Builds an exit dialog from the ad fields. Exit finishes, Open Link opens adLink, and the
     * neutral button only toasts. With autoDismiss(false), only handlers that call dismiss close
     * it.
     */
    void showExitAd() {
        MaterialDialog dialog = new MaterialDialog.Builder(MainActivity.this)
                .title(R.string.sure_exit)
                .customView(R.layout.ad_popup_layout, true)
                .positiveText(R.string.exit_app)
                .neutralText(R.string.no)
                .negativeText(R.string.open_link)
                .autoDismiss(false)
                .neutralText(R.string.disable)
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Toast.makeText(MainActivity.this, "Click open link to disable popup", Toast.LENGTH_SHORT).show();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // "exit_vid" is stored before the link opens, so the next ads answer for
                        // this link sets hasExitAd false. "ad_link" is stored only once
                        // startActivity succeeds.
                        Prefs.saveString(MainActivity.this, "exit_vid", adLink);
                        Uri uri = Uri.parse(adLink);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(intent);
                            Prefs.saveString(MainActivity.this, "ad_link", adLink);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(MainActivity.this, "No Browser Installed!", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                })
                .build();

        View view = dialog.getCustomView();
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView sub = (TextView) view.findViewById(R.id.subtitle);
        ImageView iconView = (ImageView) view.findViewById(R.id.image);
        TextView desc = (TextView) view.findViewById(R.id.desc);
        title.setText(adTitle);
        sub.setText(adSubtitle);
        desc.setText(adDescription);
        // Glide loads the icon asynchronously into the dialog's image view, keyed to the
        // application context.
        Glide.with(getApplicationContext())
                .load(adIconUrl)
                .into(iconView);

        // Once this link has been opened, with a case-insensitive match on "ad_link", the dialog
        // is skipped and the activity finishes directly.
        if (!Prefs.getString(this, "ad_link").equalsIgnoreCase(adLink)) {
            dialog.show();
            Toast.makeText(this, "Click open link to disable popup", Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }


    }

    /**
     * Reads the children under links/version up to the first one newer than the installed version.
     * latestVersion ends up holding that child's value (else the last child's), and onResume
     * compares against that.
     */
    void checkAppVersion() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference();
        versionQuery = myRef.child("links").child("version");
        // The listener stays attached until onDestroy, so any later change to the version list
        // runs the loop again and may show the dialog.
        versionListener = versionQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                int currentVersion = 0;
                // For example, children 10, 12 and 15 with versionCode 12: 10 and 12 only log,
                // because the comparison is strict. At 15 the dialog opens, the loop breaks, and
                // latestVersion stays 15 for onResume.
                for (DataSnapshot s : dataSnapshot.getChildren()) {
                    // Each child's "version" is parsed as a decimal int, and latestVersion is
                    // overwritten on every pass.
                    latestVersion = Integer.parseInt(s.child("version").getValue().toString());


                    try {
                        currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

                        if (latestVersion > currentVersion) {
                            showUpdateDialog();
                            break;
                        } else {
                            Log.d("Version", "App is upto date! " + currentVersion);
                        }

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * cancelable(false) blocks back and outside taps, so only a button leaves it. Play Store opens
     * the store listing, Website opens the site in a browser, and the neutral button finishes the
     * activity.
     */
    void showUpdateDialog() {
        new MaterialDialog.Builder(MainActivity.this)
                .title("New Version Detected")
                .content("Hi, looks like you are running outdated version of app, please update to continue.")
                .positiveText("Play Store")
                .cancelable(false)
                .neutralText(R.string.exit_app)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Uri uri = Uri.parse("http://www.appsite.example");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(MainActivity.this, "Play Store Not Installed!", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .negativeText("Website")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Uri uri = Uri.parse("market://details?id=" + MainActivity.this.getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(MainActivity.this, "Play Store Not Installed!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).onNeutral(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                finish();
            }
        }).show();
    }


    /**
     * Skipped whenever Constants.isDownloading is true, and it sets that flag itself after
     * building. The popup therefore appears at most once while the flag stays true, and the flag
     * is set even when the link check below suppresses the dialog.
     */
    void showAdPopup() {

        if (!Constants.isDownloading) {

            MaterialDialog dialog = new MaterialDialog.Builder(MainActivity.this)
                    .title(adTitle)
                    .customView(R.layout.ad_popup_layout, true)
                    .autoDismiss(false)
                    .positiveText(R.string.continue_app)
                    .negativeText(R.string.open_link)
                    .neutralText(R.string.disable)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Toast.makeText(MainActivity.this, "Click open link to disable popup", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Stores "exit_vid" but not "ad_link", so the exit-time dialog stays
                            // off for this link while later popups still show.
                            Prefs.saveString(MainActivity.this, "exit_vid", adLink);
                            Uri uri = Uri.parse(adLink);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(intent);

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(MainActivity.this, "Play Store Not Installed!", Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();
                        }
                    })
                    .build();

            View view = dialog.getCustomView();
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView sub = (TextView) view.findViewById(R.id.subtitle);
            ImageView iconView = (ImageView) view.findViewById(R.id.image);
            TextView desc = (TextView) view.findViewById(R.id.desc);
            title.setText(adTitle);
            sub.setText(adSubtitle);
            desc.setText(adDescription);
            Glide.with(getApplicationContext())
                    .load(adIconUrl)
                    .into(iconView);

            // The popup shows only when this link has not been opened from the exit dialog, which
            // stores "ad_link".
            if (!Prefs.getString(this, "ad_link").equalsIgnoreCase(adLink)) {
                dialog.show();
                Toast.makeText(MainActivity.this, "Click open link to disable popup", Toast.LENGTH_SHORT).show();
            }
            Constants.isDownloading = true;
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The action bar's next item opens the drawer; the call then falls through to the default
        // handling.
        if (id == R.id.action_next) {
            drawerLayout.openDrawer(Gravity.START);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The fragment starts as a fresh ConfiguratorMenuFragment. Items that do not reassign it
     * (rate, tv, share, exit) still replace the content with a new configurator menu and close the
     * drawer; contact swaps content without a new title. Returning true marks the item as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        Fragment fragment = new ConfiguratorMenuFragment();
        if (id == R.id.nav_configurator) {
            fragment = new ConfiguratorMenuFragment();
            toolbar.setTitle("Configurator");
        } else if (id == R.id.nav_activation) {

            fragment = new ActivationFragment();
            toolbar.setTitle("Activation");
        } else if (id == R.id.nav_rate) {
            // Shown only while MyApplication reports resumed. Unlike the startup prompt, zero
            // stars counts as under 4 and just toasts; for example 2 gives the submit toast, and 4
            // or 5 toasts then opens the store.
            if (MyApplication.isResumed()) {
                new MaterialDialog.Builder(this)
                        .title(R.string.rate_us)
                        .customView(R.layout.rating_layout, false)
                        .positiveText(R.string.rate)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                AppCompatRatingBar b = (AppCompatRatingBar) dialog.getCustomView().findViewById(R.id.ratingBar);
                                float stars = b.getRating();
                                if (stars < 4) {
                                    Toast.makeText(MainActivity.this, getString(R.string.rated_submit), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(MainActivity.this, getString(R.string.rating_msg), Toast.LENGTH_SHORT).show();


                                    Uri uri = Uri.parse("market://details?id=" + MainActivity.this.getPackageName());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                        Toast.makeText(MainActivity.this, "Play Store Not Installed!", Toast.LENGTH_SHORT).show();
                                    }

                                }

                            }
                        })
                        .build().show();
            }
        } else if (id == R.id.nav_tv) {

            // Launches another package with a "tv" extra. When it is absent, the null launch
            // intent makes addCategory throw, and the catch opens a web page instead, with a toast
            // if no browser handles it.
            try {
                PackageManager manager = getPackageManager();
                Intent i = manager.getLaunchIntentForPackage("com.exodus.kodi");
                i.putExtra("tv", true);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
                Uri uri = Uri.parse("http://www.appsite.example/tvfree");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (Exception f) {
                    f.printStackTrace();
                    Toast.makeText(this, "Browser not installed!", Toast.LENGTH_SHORT).show();
                }
            }

        } else if (id == R.id.nav_utilities) {


            fragment = new ConfiguratorFragment();
            toolbar.setTitle("Maintenance");
        } else if (id == R.id.nav_share) {
            // Plain-text ACTION_SEND through a chooser, so the user picks the sharing app and the
            // message carries the store link built from this package name.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);

            sendIntent.setType("text/plain");
            String textMsg = "Check out \"Configurator for Kodi\" http://play.google.com/store/apps/details?id=" + this.getPackageName();
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Configurator for Kodi");
            sendIntent.putExtra(Intent.EXTRA_TEXT, textMsg);

            startActivity(Intent.createChooser(sendIntent, "Send to friend..."));

        } else if (id == R.id.nav_tutorial) {
            fragment = new TutorialFragment();
            toolbar.setTitle("Tutorials");
        } else if (id == R.id.nav_contact) {
            fragment = new ContactFragment();
        } else if (id == R.id.nav_exit) {
            // Same choice as a confirmed double back press: the exit ad when one is pending,
            // otherwise finish.
            if (hasExitAd) {
                showExitAd();
            } else {
                finish();
            }
        }
        toolbar.invalidate();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_main, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        // Closes the drawer after every selection, including ones that only launch another app.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Registers result callbacks on a new CallbackManager, and when link content can be shown it
     * opens the Facebook share dialog and increments "fb_count". The timestamp starts at the later
     * of now and MyApplication.lastUpdate, then gains 3 days: 3*24*60*60*1000 = 259,200,000 ms,
     * which fits in int arithmetic.
     */
    public void shareOnFacebook() {
        final ShareDialog shareDialog;
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(CallbackManager.Factory.create(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Toast.makeText(MainActivity.this, "Shared Successfully!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(MainActivity.this, "onCancel", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(MainActivity.this, "onError" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        });
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse("http://www.appsite.example/home/")).build();
            shareDialog.show(linkContent);
            Prefs.saveInt(this, "fb_count", Prefs.getInt(this, "fb_count") + 1);
            long now = System.currentTimeMillis();
            if (MyApplication.lastUpdate > now) {
                now = MyApplication.lastUpdate;
            }
            now = now + (3 * 24 * 60 * 60 * 1000); // 3 days in milliseconds
            FirebaseDatabase.getInstance().getReference();
            Toast.makeText(this, "Oops some unknown error occurred!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Creates the target folder when missing, since the request writes settings.xml there; mkdirs
     * creates any absent parents too. The download is queued under the tag "kodi" with
     * MyApplication.settingsXmlUrl as its source.
     */
    void downloadSettings() {
        File downloadDir = new File(Constants.iptvSimpleDataPath);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        DownloadRequest request = new DownloadRequest.Builder().setName("settings.xml").setUri(MyApplication.settingsXmlUrl).setFolder(downloadDir).build();
        DownloadManager.getInstance().download(request, "kodi", new CallBack() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onFailed(DownloadException e) {

            }

            @Override
            public void onConnecting() {

            }

            @Override
            public void onConnected(long finised, boolean isSupportRanges) {

            }

            @Override
            public void onProgress(long finished, long length, int speed) {
                // Only progress is logged: total length, speed and bytes finished.
                Log.d("tot", "Total " + length + " PROG " + speed + " fnisj " + finished);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onDownloadPaused() {

            }

            @Override
            public void onDownloadCanceled() {

            }
        });
    }


    /**
     * Request code 56 must match the case in onRequestPermissionsResult.
     */
    void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 56);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case 56: {
                // An empty grantResults array, as from an interrupted request, counts as denied.
                // The dialog then offers Ask Again, which repeats the request, or Exit, which
                // finishes.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    new MaterialDialog.Builder(this)
                            .title(R.string.permission_denied)
                            .content(R.string.permission_msg)
                            .positiveText(R.string.ask_again)
                            .negativeText(R.string.exit)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    finish();
                                }
                            })
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    requestStoragePermission();
                                }
                            }).build().show();

                }
                break;
            }
        }
    }


    /**
     * Attaches a persistent listener to the "ads" record, and keepSynced(true) keeps its local
     * copy current so events can come from cache. Each event reads five string children, so all
     * five must be present, because getValue() is dereferenced directly.
     */
    void loadAds() {

        FirebaseDatabase database2 = FirebaseDatabase.getInstance();
        DatabaseReference myRef2 = database2.getReference();
        DatabaseReference adsRef = myRef2.child("ads");
        adsRef.keepSynced(true);
        adsQuery = adsRef;
        adsListener = adsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                adTitle = dataSnapshot.child("title").getValue().toString();
                adDescription = dataSnapshot.child("description").getValue().toString();
                adSubtitle = dataSnapshot.child("subtitle").getValue().toString();
                adIconUrl = dataSnapshot.child("icon").getValue().toString();
                adLink = dataSnapshot.child("link").getValue().toString();
                // Once the user has opened this link, which stores "exit_vid", the exit ad turns
                // off. A different link published later sets hasExitAd true again.
                if (!Prefs.getString(MainActivity.this, "exit_vid").equals(adLink)) {
                    hasExitAd = true;
                    // popupShown is set before the call, so later data changes update the fields
                    // without showing the popup again.
                    if (!popupShown) {
                        popupShown = true;
                        showAdPopup();
                    }
                } else {
                    hasExitAd = false;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d("Data", "onCancel");
            }
        });

    }


}
