/*
 * Binds a list of Channel objects to cards that show an upper-cased title, the date when there is
 * one, and an image loaded by Glide from the channel's URL. The same URL is loaded a second time
 * as a bitmap so Palette can pick a dominant colour for the title background, with the title
 * view's tag used to drop results meant for a row the holder no longer shows. Taps go to the
 * MenuClickListener given by the caller, with the row position.
 */
package com.drarito.kodi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;

public class ChannelAdapter  extends  RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {

    /**
     * Read on every bind and count call, so edits by the caller need a notify call before they
     * show.
     */
    ArrayList<Channel> channels;
    Context context ;
    public MenuAdapter.MenuClickListener listener ;


    public ChannelAdapter( Context context , ArrayList<Channel> channels , MenuAdapter.MenuClickListener listener ){

        this.channels = channels;
        this.context = context;
        this.listener = listener;
    }


    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.channel_layout, parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ChannelViewHolder holder, final int position) {
        if ( channels.get(position).getDate() != null ) {
            // With a date the text takes two lines, e.g. title "news" becomes "NEWS" and then "
            // Up: " followed by the date; getTitle must not be null here because toUpperCase is
            // called on it.
            holder.nameView.setText(channels.get(position).getTitle().toUpperCase() + "\n Up: " + channels.get(position).getDate());
        } else {
            holder.nameView.setText(channels.get(position).getTitle().toUpperCase());

        }

        Glide.with( context )
                .load(channels.get(position).getUrl()
                ).into(holder.imageView);


        // Load the image as a bitmap to tint the title background with a color from it
        final String url = channels.get(position).getUrl();
        // The tag records which URL this holder was last bound to, so a later bind overwrites it
        // before an older bitmap arrives.
        holder.nameView.setTag(url);
        Glide.with( context )
                .load(channels.get(position).getUrl() )
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // Black is used when Palette finds no dominant swatch in the bitmap.
                        int defaultColor = Color.BLACK;
                        int color = Palette.from(resource).generate().getDominantColor(defaultColor);
                        // This runs when the bitmap arrives, after binding has returned. The
                        // holder may already show another row by then, which keeps its own colour.
                        if (url.equals(holder.nameView.getTag()))
                            holder.nameView.setBackgroundColor( color );
                    }

                });



        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when this row was bound, and the second argument
                // is always null from this adapter.
                listener.onItemClick( position , null );
            }
        });


    }

    @Override
    public int getItemCount() {
        return channels.size();
    }





    class ChannelViewHolder extends RecyclerView.ViewHolder {
        TextView nameView ;
        ImageView imageView;
        CardView cardView ;


        ChannelViewHolder(View itemView) {
            super(itemView);

            this.nameView = (TextView) itemView.findViewById(R.id.channel_name);
            this.imageView = (ImageView ) itemView.findViewById(R.id.channel_image);
            this.cardView = ( CardView) itemView.findViewById(R.id.channel_card);
        }
    }



}
