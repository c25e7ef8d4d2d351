/*
 * Shows the addon catalogue from the Firebase node "addons" in a RecyclerView and hosts
 * RemoveAddonFragment below it for removals. Three lists, titles, urls and entries, share one
 * index per addon and are handed to BuildAdapter2 once. The database listener then refills them in
 * place and notifies the adapter. Resume and pause toggle MyApplication's resumed flag, which
 * ZipExtractor checks before it shows any dialog.
 */
package com.drarito.kodi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * The "Install addons" screen: the addons from the database, a tap installs one into the addons
 * folder, and below them the installed addons to delete.
 */
public class AddonsActivity extends AppCompatActivity {

    /**
     * Index i of titles, urls and entries describes the same addon, so the three lists are always
     * cleared and appended together to stay aligned.
     */
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<String> urls = new ArrayList<>();
    ArrayList<String> entries = new ArrayList<>();
    BuildAdapter2 adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addons);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.title_activity_addons));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The lists are passed here once and never reassigned, which is why loadAddons clears and
        // refills them instead of creating new ones.
        adapter = new BuildAdapter2(this, titles, urls, entries);
        recyclerView.setAdapter(adapter);

        getSupportFragmentManager().beginTransaction().replace(R.id.remove_container, new RemoveAddonFragment()).commit();
        loadAddons();
    }

    void loadAddons() {
        // addValueEventListener delivers the whole node now and again after every change, so each
        // call rebuilds all three lists from empty.
        FirebaseDatabase.getInstance().getReference().child("addons").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                titles.clear();
                urls.clear();
                entries.clear();
                for (DataSnapshot snap : dataSnapshot.getChildren()) {
                    titles.add(snap.child("name").getValue().toString());
                    urls.add(snap.child("url").getValue().toString());
                    // The child's key, not one of its fields, identifies the entry.
                    entries.add(snap.getKey());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d("Data", "onCancel");
            }
        });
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
        // Clearing the flag on pause lets background jobs such as ZipExtractor skip their dialogs
        // while this screen is not in front.
        MyApplication.clearResumed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.setResumed();
    }
}
