/*
 * Shows a splash screen while two Firebase lookups finish, then moves on to the next screen.
 * onCreate signs in anonymously if needed, checks Google Play services, starts a one-second timer
 * and watches the user record for this device. startTimer also starts the activation check, and
 * either fetches the link settings or copies the cached ones. The activationChecked and
 * linksLoaded flags start true and are cleared by those callbacks. The timer polls them and leaves
 * once both are false, or shows an error after about 80 seconds, with navigated making sure only
 * one exit happens.
 */
package com.drarito.kodi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aspsine.multithreaddownload.DownloadManager;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.a;
import com.google.firebase.database.b;
import com.google.firebase.database.c;
import com.google.firebase.database.l;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class Splash extends AppCompatActivity {
    /**
     * Counts timer ticks, one per second from the first run; it drives the roughly 80-second
     * timeout.
     */
    int tickCount = 0;
    /**
     * Set once the activity commits to leaving, either by navigating or by showing the timeout
     * dialog, so that later ticks do nothing.
     */
    boolean navigated;
    // Both stay true until the matching Firebase query has finished
    boolean activationChecked = true;
    boolean linksLoaded = true;
    long startTime = 0L;
    /**
     * Created only in startTimer, so it stays null if the user picks Exit in the Play services
     * dialog; onDestroy checks for that.
     */
    private Timer timer;
    private FirebaseAuth auth;
    /**
     * Only logs the sign-in state; it is registered in onStart and removed in onStop.
     */
    private FirebaseAuth.AuthStateListener authListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Logs the device id together with 24 hours in milliseconds, 86,400,000.
        Log.d("android_id", Prefs.getDeviceId(this) + " " + TimeUnit.HOURS.toMillis(24));
        DownloadManager.getInstance().pauseAll();

        final TextView heading = (TextView) findViewById(R.id.heading);
        Typeface myfont = Typeface.createFromAsset(getAssets(), "moon.otf");
        heading.setTypeface(myfont);


        auth = FirebaseAuth.getInstance();

        // When the first_load flag reads false, it is set at once, so the message below is
        // scheduled only on that launch; after 9,000 ms the heading text is replaced with a
        // patience note.
        if (!Prefs.getBoolean(Splash.this, "first_load")) {
            Prefs.putBoolean(this, "first_load", true);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    heading.setText("Please be patient loading app first time could take longer than usual");
                }
            }, 9000);
        }
        DownloadManager.getInstance().pauseAll();

        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    Log.d("Firebase", "onAuthStateChanged:signed_in:" + user.getUid());
                } else {
                    // User is signed out
                    Log.d("Firebase", "onAuthStateChanged:signed_out");
                }
            }
        };

        // Signs in only when no user is already signed in, so an existing session is reused.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            signInAnonymously();
        }

        // When Play services are unavailable, nothing in startTimer runs until the user chooses:
        // Continue starts the timer anyway and Exit finishes the activity.
        if (checkPlayServices(Splash.this)) {
            startTimer();
        } else
            new MaterialDialog.Builder(this)
                    .title(R.string.title_play_service)
                    .content(R.string.content_play_services)
                    .positiveText(R.string.continue_text)
                    .negativeText(R.string.exit)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            startTimer();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            finish();
                        }
                    }).show();

        // Runs whatever the Play services result is; its results only fill MyApplication fields
        // and do not touch the flags the timer waits on.
        loadUserData();
        logKeyHashes();

    }

    /**
     * Polls at once and then every 1,000 ms on the Timer's own thread, then starts the lookups
     * that clear the flags it waits on.
     */
    void startTimer() {
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                tickCount++;

                // While either lookup is pending, the task only checks the timeout. Tick n runs
                // about n-1 seconds in, so tickCount first exceeds 80 at tick 81, about 80 s after
                // start; if the app is not resumed then, the check repeats on each tick until it
                // is.
                if (activationChecked || linksLoaded || navigated) {
                    if (tickCount > 80 && !navigated && MyApplication.isResumed()) {
                        // navigated is set and the task is cancelled before the dialog is posted,
                        // so no later tick can show a second dialog or navigate.
                        navigated = true;
                        cancel();
                        // The dialog must be built on the main thread, while this task runs on the
                        // Timer thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                new MaterialDialog.Builder(Splash.this)
                                        .title(R.string.error_title)
                                        .content(R.string.error_content)
                                        .positiveText("Ok")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                                finish();
                                            }
                                        })
                                        .show();
                            }
                        });
                    }

                } else {
                    // Both lookups are done. A launch carrying the update extra clears the update
                    // notification and opens one of two build lists, chosen by the activation
                    // result, passing the extra on; any other launch goes to MainActivity.
                    if (getIntent().getBooleanExtra("update", false)) {
                        navigated = true;
                        cancel();

                        UpdateNotifier.cancelUpdateNotification(Splash.this);
                        Intent i;
                        if (!MyApplication.isActivated())
                            i = new Intent(Splash.this, BuildsList.class);
                        else i = new Intent(Splash.this, BuildListNoAdActivity.class);
                        i.putExtra("update", true);
                        startActivity(i);
                        finish();
                    } else {
                        navigated = true;
                        cancel();
                        Intent i = new Intent(Splash.this, MainActivity.class);
                        startActivity(i);
                        finish();
                    }
                }

            }
        }, 0, 1000);
        // These run after scheduling, so the first tick, at delay 0, normally still sees both
        // flags true.
        checkActivation();
        // The network read is skipped when the stored activation video link equals "na" in any
        // letter case; the cached links are then used and linksLoaded is cleared at once.
        if (!Prefs.getString(Splash.this, "ACTIVATION_VIDEO_LINK").equalsIgnoreCase("na"))
            loadLinks();
        else loadCachedLinks();

        // Logs a quarter of 365 days in milliseconds: 31,536,000,000 / 4 = 7,884,000,000.
        long act = TimeUnit.DAYS.toMillis(365) / 4;
        Log.e("Activation", "Act " + act);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so the listener is attached only while the activity
        // is started.
        auth.addAuthStateListener(authListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
    }

    void loadUserData() {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("users");
        // Watches users whose device_id matches this device, and the listener stays attached, so
        // later changes run the callback again.
        ref.orderByChild("device_id").equalTo(Prefs.getDeviceId(this)).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Iterable<DataSnapshot> children
                        = dataSnapshot.getChildren();

                // With no matching record, ready is set false.
                if (!dataSnapshot.exists()) {
                    MyApplication.ready = false;
                }

                // Each match sets kodiVersion from username and ready to true, and sets syncing
                // from blocked only when that child exists; with several matches the last one
                // iterated wins.
                for (DataSnapshot child : children) {
                    MyApplication.kodiVersion = child.child("username").getValue().toString();
                    MyApplication.ready = true;
                    if (child.hasChild("blocked"))
                        MyApplication.syncing = (Boolean) child.child("blocked").getValue();

                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {

            }
        });
    }

    /**
     * Logs a Base64 SHA-1 digest of each certificate this package is signed with; any failure is
     * logged and swallowed, so onCreate carries on.
     */
    void logKeyHashes() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // "SHA" names SHA-1 in the standard Java providers; a fresh digest per signature
                // keeps each hash separate.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("hash key", new String(Base64.encode(md.digest(), Base64.DEFAULT)));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
    }

    void signInAnonymously() {
        // A failure only logs and shows a toast; the splash keeps waiting on its lookups either
        // way.
        auth.signInAnonymously().addOnCompleteListener(this, new OnCompleteListener<Object>() {
            @Override
            public void onComplete(@NonNull Task<Object> task) {
                Log.d("Firebase", "signInAnonymously:onComplete:" + task.isSuccessful());
                if (!task.isSuccessful()) {
                    Log.w("Firebase", "signInAnonymously", task.getException());
                    Toast.makeText(Splash.this, "Authentication failed.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns true only for result 0, ConnectionResult.SUCCESS. For any other code it shows
     * Google's resolution dialog with request code 2404 when the error is user-resolvable, and
     * returns false in both cases.
     */
    public boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result != 0) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(activity, result, 2404).show();
            }
            return false;
        }
        return true;
    }

    void loadLinks() {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        DatabaseReference query = ref.child("links").child("sources");
        // The listener stays attached, so later edits to links/sources rewrite the fields and
        // prefs again.
        query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d("Snap", "Shot " + dataSnapshot);
                Iterable<DataSnapshot> children
                        = dataSnapshot.getChildren();
                // Each child's id string picks one MyApplication field and one pref key for its
                // url, and other ids are ignored. Ids 3 and 7 both write the activation video
                // link, so children with ids 3 then 7 leave the url of id 7.
                for (DataSnapshot child : children) {

                    if (child.child("id").getValue().toString().equals("99")) {
                        MyApplication.websiteUrl = child.child("url").getValue().toString();
                        Prefs.putString(Splash.this, "CHAT_URL", child.child("url").getValue().toString());
                    } else if (child.child("id").getValue().toString().equals("2")) {
                        MyApplication.subscribeTvUrl = child.child("url").getValue().toString();
                        Prefs.putString(Splash.this, "SUBSCRIBE_TV_LINK", child.child("url").getValue().toString());

                    } else if (child.child("id").getValue().toString().equals("3")) {
                        MyApplication.activationVideoUrl = child.child("url").getValue().toString();
                        Prefs.putString(Splash.this, "ACTIVATION_VIDEO_LINK", child.child("url").getValue().toString());

                    } else if (child.child("id").getValue().toString().equals("4")) {
                        MyApplication.tvDemoUrl = child.child("url").getValue().toString();
                        Prefs.putString(Splash.this, "TV_DEMO_LINK", child.child("url").getValue().toString());

                    } else if (child.child("id").getValue().toString().equals("5")) {
                        MyApplication.settingsXmlUrl = child.child("url").getValue().toString();
                        Prefs.putString(Splash.this, "SETTINGS_XML", child.child("url").getValue().toString());

                    } else if (child.child("id").getValue().toString().equals("6")) {
                        MyApplication.newDemoUrl = child.child("url").getValue().toString();
                        Prefs.putString(Splash.this, "NEW_DEMO_LINK", child.child("url").getValue().toString());

                    } else if (child.child("id").getValue().toString().equals("7")) {
                        MyApplication.activationVideoUrl = child.child("url").getValue().toString();
                        Prefs.putString(Splash.this, "ACTIVATION_VIDEO_LINK", child.child("url").getValue().toString());

                    }


                }
                // Cleared only after the whole loop, so the timer never navigates with a
                // half-filled set of links.
                linksLoaded = false;
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                // Also cleared on cancel, so a failed read does not hold the splash until the
                // timeout.
                linksLoaded = false;
            }
        });

    }

    /**
     * Copies the six stored links into MyApplication without a network read and marks the links as
     * loaded at once; setDefaults runs only after the values have been read.
     */
    void loadCachedLinks() {
        MyApplication.websiteUrl = Prefs.getString(Splash.this, "CHAT_URL");
        MyApplication.subscribeTvUrl = Prefs.getString(Splash.this, "SUBSCRIBE_TV_LINK");
        MyApplication.activationVideoUrl = Prefs.getString(Splash.this, "ACTIVATION_VIDEO_LINK");
        MyApplication.tvDemoUrl = Prefs.getString(Splash.this, "TV_DEMO_LINK");
        MyApplication.settingsXmlUrl = Prefs.getString(Splash.this, "SETTINGS_XML");
        MyApplication.newDemoUrl = Prefs.getString(Splash.this, "NEW_DEMO_LINK");
        linksLoaded = false;
        Prefs.setDefaults(Splash.this);
    }

    /**
     * Reads activation data for this device id and sets activated, isPro and lastUpdate from it;
     * activationChecked is cleared on every path of both callbacks, so the timer can move on.
     */
    void checkActivation() {
        final c ref = com.google.firebase.database.e.a().b();
        ref.a("user_activation").e("device_id").d(Prefs.getDeviceId(this)).a(new l() {
                                                                                @Override
                                                                                public void a(a dataSnapshot) {
                                                                                    Iterable<a> children
                                                                                            = dataSnapshot.e();

                                                                                    // On this branch the device is marked not activated,
                                                                                    // isPro follows it, and lastUpdate becomes the
                                                                                    // current time.
                                                                                    if (!dataSnapshot.a()) {
                                                                                        MyApplication.activated = false;
                                                                                        MyApplication.isPro = MyApplication.activated;
                                                                                        MyApplication.lastUpdate = System.currentTimeMillis();
                                                                                        activationChecked = false;

                                                                                    } else {
                                                                                        for (a child : children) {
                                                                                            Log.d("Snap", "Activation Shot " + child);
                                                                                            if (child.b("UPTO")) {

                                                                                                // Remove entries whose expiry is not a plain integer
                                                                                                if (child.a("UPTO").b().toString().contains("E") || child.a("UPTO").b().toString().contains(".")) {
                                                                                                    ref.a("user_activation").a(child.d()).a((Object) null);
                                                                                                }
                                                                                                // UPTO is parsed as epoch milliseconds and compared
                                                                                                // with System.currentTimeMillis(): with now at 5,000
                                                                                                // and UPTO at 8,000, activated and isPro become true
                                                                                                // and lastUpdate becomes 8,000. A value such as
                                                                                                // "1.5E12" makes parseLong throw, and the fields
                                                                                                // keep their earlier values. With several children,
                                                                                                // the last parsable one decides.
                                                                                                try {
                                                                                                    MyApplication.activated = Long.parseLong(child.a("UPTO").b().toString()) > System.currentTimeMillis();
                                                                                                    MyApplication.isPro = MyApplication.activated;
                                                                                                    MyApplication.lastUpdate = Long.parseLong(child.a("UPTO").b().toString());
                                                                                                } catch (NumberFormatException e) {
                                                                                                    e.printStackTrace();
                                                                                                }


                                                                                            }
                                                                                        }
                                                                                        // Cleared after the loop even when no child had a
                                                                                        // usable UPTO, which leaves the activation fields as
                                                                                        // they were.
                                                                                        activationChecked = false;
                                                                                    }


                                                                                }

                                                                                @Override
                                                                                public void a(b firebaseError) {
                                                                                    Log.d("Data", "onCancel");
                                                                                    activationChecked = false;
                                                                                    Prefs.putBoolean(Splash.this, "activated", false);

                                                                                }


                                                                            }

        );
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer shows its timeout dialog only while MyApplication.isResumed() is true; this
        // pair keeps that state in step with the activity.
        MyApplication.clearResumed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.setResumed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Stops the ticks once the activity is gone; timer is null if startTimer never ran.
            if (timer != null)
                timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
