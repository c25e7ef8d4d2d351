/*
 * Shows a list of build titles as cards and, when a card is tapped, downloads the matching URL
 * through BuildInstaller in theme mode. Three parallel lists from the caller share one index:
 * titles gives each row's text, urls the download address, and entries only sets how many rows
 * there are. Before each download the click handler makes sure the addons folder and a cache
 * folder under external storage exist, then hands both to the installer.
 */
package com.drarito.kodi;

import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class BuildAdapter2 extends RecyclerView.Adapter<BuildAdapter2.BuildViewHolder> {
    Context context ;
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<String> urls = new ArrayList<>();
    ArrayList<String> entries = new ArrayList<>();


    /**
     * The three lists are kept by reference, so later changes by the caller show up only after a
     * notify call on this adapter.
     */
    public BuildAdapter2(Context context , ArrayList<String> titles, ArrayList<String> urls,ArrayList<String> entries){
        this.context = context;
        this.titles = titles;
        this.entries = entries;
        this.urls = urls;

    }

    @Override
    public BuildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.link_layout, parent, false);
        return new BuildViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BuildViewHolder holder, final int position) {
        // position indexes titles here and urls on click, so both must hold at least
        // getItemCount() items.
        holder.nameView.setText(titles.get(position));

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                File addonsFolder = new File(Constants.addonsPath);

                if (!addonsFolder.exists()) {

                    addonsFolder.mkdirs();
                }


                // Downloads are staged in this cache folder; mkdirs also creates any missing
                // parent folders.
                String cachePath = Environment.getExternalStorageDirectory() + "/configurator/files/temp/cache/";
                File cacheFolder = new File(cachePath);
                if (!cacheFolder.exists()) {
                    cacheFolder.mkdirs();

                }


                File addonFolder = new File(Constants.addonsPath);

                if (!addonFolder.exists()) {

                    addonFolder.mkdirs();
                }


                BuildInstaller buildInstaller =    new BuildInstaller(context) ;
                // themeMode is set before startDownload is called so the installer already has it
                // when the download begins.
                buildInstaller.themeMode = true ;
                buildInstaller.startDownload(urls.get(position) , cacheFolder ,  addonFolder);


            }
        });


    }

    @Override
    public int getItemCount() {
        // The row count comes from entries, which this adapter reads nowhere else.
        return entries.size();
    }

    class BuildViewHolder extends RecyclerView.ViewHolder {
        TextView nameView ;
        CardView cardView;

        BuildViewHolder(View itemView) {
            super(itemView);

            this.nameView = (TextView) itemView.findViewById(R.id.build_name);
            this.cardView = (CardView) itemView.findViewById(R.id.card);
        }
    }
}
