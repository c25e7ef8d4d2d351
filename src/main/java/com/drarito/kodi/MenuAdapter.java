/*
 * Binds each MenuItem2 in a list owned by the caller to a card that shows its color,
 * HTML-formatted title and icon. A tap on a card is forwarded to the MenuClickListener with the
 * position and that item's intent. The list is held by reference, so the caller's changes appear
 * on the next bind.
 */
package com.drarito.kodi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuHolder> {
    private ArrayList<MenuItem2> items;
    private Context context;
    public MenuClickListener listener;

    @Override
    public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_layout,parent,false);
        return new MenuHolder(view);
    }

    @Override
    public void onBindViewHolder(MenuHolder holder,  final int position) {
        // The color string must parse with Color.parseColor, as "#2196F3" does. An unparseable
        // value throws IllegalArgumentException during bind.
        holder.cardView.setCardBackgroundColor(Color.parseColor(items.get(position).getColor()));
        // Titles pass through Html.fromHtml, so markup in the string is rendered rather than shown
        // literally.
        holder.label.setText(Html.fromHtml(items.get(position).getTitle()));
        holder.icon.setImageResource(items.get(position).getIconRes());
        // The handler captures the position at bind time and reads the item from the list when it
        // is clicked.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position,items.get(position).getIntent());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public MenuAdapter(Context context,ArrayList<MenuItem2> items,MenuClickListener listener){
        this.context = context;
        this.items=items;
        this.listener=listener;
    }

    /**
     * Implemented by the host; ConfiguratorFragment acts on the position and ignores the intent.
     */
    public interface MenuClickListener{
        void onItemClick(int position,Intent intent);
    }

    class MenuHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView label;
        ImageView icon;
        /**
         * Looks up the three views once per holder, so each bind reuses them.
         */
        MenuHolder(View itemView) {
            super(itemView);
            cardView = (CardView)itemView.findViewById(R.id.menu_card);
            label = (TextView)itemView.findViewById(R.id.menu_label);
            icon = (ImageView)itemView.findViewById(R.id.menu_icon);
        }
    }
}
