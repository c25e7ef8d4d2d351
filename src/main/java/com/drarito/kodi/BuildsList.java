/*
 * Lists builds from the Firebase node "build" in a RecyclerView, keeping only records that have an
 * image and whose approved value is 1. The banner ad loads only when showsAds() returns true and
 * the "ads" preference is set; a subclass can override showsAds() to turn the ad off. When started
 * with the boolean extra "update", the screen sets Constants.isUpdating and, as soon as it is
 * created, copies user data to a folder on external storage. Resume and pause toggle
 * MyApplication's resumed flag.
 */
package com.drarito.kodi;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The "Setup" screen: the approved builds from the database, with a banner ad.
 */
public class BuildsList extends AppCompatActivity {

    /**
     * The adapter gets this list once; loadBuilds clears and refills it in place, then notifies
     * the adapter.
     */
    ArrayList<BuildItem> builds = new ArrayList<>();
    BuildsAdapter adapter;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_builds_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.title_activity_builds_list));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BuildsAdapter(this, builds);
        recyclerView.setAdapter(adapter);

        adView = (AdView) findViewById(R.id.adView);
        // Both conditions must hold. An unset "ads" preference reads false, so no ad loads until
        // the preference has been stored as true.
        if (showsAds() && Prefs.getBoolean(this, "ads")) {
            adView.loadAd(new AdRequest.Builder().build());
        } else {
            // GONE rather than INVISIBLE, so the hidden banner takes no space in the layout.
            adView.setVisibility(View.GONE);
        }
        loadBuilds();
        if (getIntent().getBooleanExtra("update", false)) {
            // Set before the copy; Prefs.onInstallFinished clears it once an install ends.
            Constants.isUpdating = true;
            saveUserData();
        }
    }

    /**
     * Saves what DownloadActivity.restoreUserData() copies back after the update's install: the
     * favourites, the addon data and the addons chosen under "Auto update".
     */
    private void saveUserData() {
        // All copies go into one folder named "Configurator Files" at the root of external
        // storage, and a later save overwrites files of the same name.
        String backup = Environment.getExternalStorageDirectory() + "/Configurator Files/";
        File fav = new File(Constants.userdataPath + "Favourites.xml");
        File data = new File(Constants.userdataPath + "addon_data");
        try {
            if (fav.exists())
                FileUtils.copyFile(fav, new File(backup + "Favourites.xml"));
            if (data.exists())
                FileUtils.copyDirectory(data, new File(backup + "addon_data"));
            // Each saved folder is copied under its last path segment only; for example,
            // /x/addons/plugin.a becomes Configurator Files/plugin.a. Folders that no longer exist
            // are skipped.
            for (String s : Prefs.getSavedDirectories(this)) {
                File f = new File(s);
                if (f.exists())
                    FileUtils.copyDirectory(f, new File(backup + f.getName()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclasses return false here to hide the banner whatever the preference says.
     */
    boolean showsAds() {
        return true;
    }

    void loadBuilds() {
        // The listener delivers the whole node now and after every change, so each call rebuilds
        // the list from empty.
        FirebaseDatabase.getInstance().getReference().child("build").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                builds.clear();
                for (DataSnapshot snap : dataSnapshot.getChildren()) {
                    BuildItem buildItem = readBuild(snap);
                    // Only approved builds are listed
                    if (buildItem != null && buildItem.getLikes() == 1) {
                        builds.add(buildItem);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d("Data", "onCancel");
            }
        });
    }

    /**
     * The build that a snapshot holds, or null when it has no image.
     */
    static BuildItem readBuild(DataSnapshot snap) {
        // Precondition: a record that has an image also holds approved, rating, size, author, id,
        // updated, downloads, url and name. approved and downloads must be whole numbers and
        // rating and size numeric, or a parse or toString call throws.
        if (!snap.hasChild("image")) {
            return null;
        }
        BuildItem buildItem = new BuildItem();
        buildItem.setImageUrl(snap.child("image").getValue().toString());
        // The approved value goes into likes, and parseInt accepts only whole-number text such as
        // "1".
        buildItem.setLikes(Integer.parseInt(snap.child("approved").getValue().toString()));
        buildItem.setRating(Float.parseFloat(snap.child("rating").getValue().toString()));
        buildItem.setSize(Float.parseFloat(snap.child("size").getValue().toString()));
        buildItem.setAuthor(snap.child("author").getValue().toString());
        buildItem.setVersion(snap.child("id").getValue().toString());
        buildItem.setUpdated(snap.child("updated").getValue().toString());
        buildItem.setDownloads(Integer.parseInt(snap.child("downloads").getValue().toString()));
        buildItem.setDescription(snap.child("url").getValue().toString());
        buildItem.setName(snap.child("name").getValue().toString());
        return buildItem;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.clearResumed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.setResumed();
    }
}
