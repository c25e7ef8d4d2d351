/*
 * Offers four fixed themes in a two-column grid. Picking one turns its position into a theme id
 * (first item "1") and reads the theme records under links/themes in the Firebase Realtime
 * Database. The url of the record whose id matches is then given to BuildInstaller in theme mode,
 * with a cache folder and the settings folder. A progress dialog covers the lookup only while the
 * app is in the foreground.
 */
package com.drarito.kodi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.util.ArrayList;

public class ThemesActivity extends AppCompatActivity implements MenuAdapter.MenuClickListener {

    MenuAdapter adapter;
    ArrayList<MenuItem2> themes = new ArrayList<>();
    MaterialDialog progressDialog;
    /**
     * Keeps the last matched url; "na" stays until some record matches.
     */
    String themeUrl = "na";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_themes);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView menu = (RecyclerView) findViewById(R.id.recyclerView);
        menu.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new MenuAdapter(this, themes, this);
        menu.setAdapter(adapter);
        menu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        loadThemes();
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean r= false;

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            r = true;
        }
        else{
            r= super.onOptionsItemSelected(item);
        }

        return r;
    }

    void loadThemes(){
        // The order of these items fixes the theme ids; each Intent is ignored by onItemClick.
        themes.add(new MenuItem2(R.drawable.paintbrush, "#FF5722", "Amber (Default)", new Intent(this, MainActivity.class)));
        themes.add(new MenuItem2(R.drawable.paintbrush, "#2196F3", "Confluence (Basic)", new Intent(this, MainActivity.class)));
        themes.add(new MenuItem2(R.drawable.paintbrush, "#F44336", "Mimic (Cool)", new Intent(this, MainActivity.class)));
        themes.add(new MenuItem2(R.drawable.paintbrush, "#4CAF50", "Aeon NOX (Popular)", new Intent(this, MainActivity.class)));
    }


    @Override
    public void onItemClick(int pos, Intent i) {
        // Position 0 becomes theme id "1".
        downloadTheme(""+(pos+1));
    }

    void downloadTheme(final String themeId){

        // The dialog is created only while resumed, and the callbacks dismiss it only under the
        // same check.
        if(MyApplication.isResumed()){
            progressDialog = new MaterialDialog.Builder(ThemesActivity.this).content(R.string.please_wait).progress(true, 0).show();
        }

        Query childRef = FirebaseDatabase.getInstance().getReference().child("links").child("themes");
        // The value listener stays attached, so any later change under links/themes runs the whole
        // download again.
        childRef.keepSynced(true);
        childRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot shot:dataSnapshot.getChildren()){
                    Log.d("Theme", "Theme Link FireData Theme id "+themeId+" "+shot);
                    // Ids are compared as strings; if several records match, the last one wins.
                    if(shot.child("id").getValue().toString().equals(themeId)){
                        themeUrl = shot.child("url").getValue().toString();
                    }

                }

                if(MyApplication.isResumed()){
                    progressDialog.dismiss();
                }

                String path =Environment.getExternalStorageDirectory()+"/configurator/files/temp/cache/";
                File cacheDir = new File(path);
                if(!cacheDir.exists())cacheDir.mkdirs();

                File addonsDir = new File(Constants.kodiSettingsPath);
                if(!addonsDir.exists())addonsDir.mkdirs();


                BuildInstaller builder = new BuildInstaller(ThemesActivity.this);
                // The mode is a static flag set just before startDownload and is not reset here.
                BuildInstaller.themeMode = true;

                builder.startDownload(themeUrl, cacheDir, addonsDir);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if(MyApplication.isResumed()){
                    progressDialog.dismiss();
                }
                Log.d("Data", "onCancel");
            }
        });

    }

}
