/*
 * Feeds a list of BuildItem objects into a RecyclerView, inflating one build_layout card per item,
 * loading its image with Glide and filling its text fields. Tapping a card checks activation at
 * that moment: an activated app stores the item in Constants.selectedBuild and opens
 * ChooseKodiVersionActivity, and otherwise a dialog offers to activate through MainActivity or to
 * recheck through Prefs.activate.
 */
package com.drarito.kodi;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class BuildsAdapter extends RecyclerView.Adapter<BuildsAdapter.BuildViewHolder>
{

    Activity activity;
    /**
     * The constructor replaces this empty list with the caller's list reference, so the caller's
     * later changes to it appear once the adapter is notified.
     */
    private ArrayList<BuildItem> builds = new ArrayList<>();

    public BuildsAdapter(Activity act,ArrayList<BuildItem> builds)
    {
        activity= act;
        this.builds=builds;

    }

    @Override
    public BuildViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.build_layout, parent, false);

        BuildViewHolder viewHolder = new BuildViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BuildViewHolder holder, int position)
    {
        // Declared final so the click listener created below captures the item for this position.
        final BuildItem build = builds.get(position);

        Glide.with(activity)
                .load(build.getImageUrl())
                .into(holder.buildImage);

        holder.author.setText(build.getAuthor());
        holder.buildName.setText(build.getName());
        // Numbers are joined with strings because TextView.setText(int) would treat an int as a
        // string resource id.
        holder.size.setText(build.getSize() + " MB");
        holder.downloads.setText(build.getDownloads()+"");
        holder.stars.setText(build.getRating()+"");
        holder.updated.setText(build.getUpdated());


        holder.buildCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Activation is checked on each tap, not at bind time, so a card bound before
                // activation opens normally once the app is activated.
                if (MyApplication.isActivated()) {

                    // The choice is handed over through a shared static field rather than an
                    // Intent extra, so the next screen reads it from Constants.
                    Constants.selectedBuild = build;
                    activity.startActivity(new Intent(activity, ChooseKodiVersionActivity.class));

                }else {

                    new MaterialDialog.Builder(activity)
                            .title(R.string.evauation_over)
                            .content(R.string.content_pro_trial)
                            .positiveText(R.string.activate)
                            .neutralText(R.string.recheck)
                            .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // Recheck runs the activation check again without leaving this
                                    // screen.
                                    Prefs.activate(activity);
                                }
                            })
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // The "activate" extra set to true tells MainActivity to open
                                    // for activation.
                                    Intent intent = new Intent(activity, MainActivity.class);
                                    intent.putExtra("activate",true);
                                    activity.startActivity(
                                            intent
                                    );

                                }
                            })
                            .show();
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return builds.size();
    }


    /**
     * Looks up each child view once, when the card is inflated, so binding only sets values.
     */
    class BuildViewHolder extends RecyclerView.ViewHolder
    {
        CardView buildCard;
        ImageView buildImage;
        TextView buildName;
        TextView author;
        TextView stars;
        TextView downloads;
        TextView size;
        TextView updated;

        BuildViewHolder(View view)
        {
            super(view);
            buildName = (TextView) view.findViewById(R.id.build_name);
            author = (TextView) view.findViewById(R.id.author);
            stars = (TextView) view.findViewById(R.id.star);
            downloads = (TextView) view.findViewById(R.id.downloads);
            updated = (TextView) view.findViewById(R.id.updated);
            size = (TextView) view.findViewById(R.id.size);

            buildImage = (ImageView) view.findViewById(R.id.build_image);
            buildCard = (CardView) view.findViewById(R.id.build_card);
        }
    }
}
