/*
 * Shows Community items as rows holding a name and a cover image. Picasso loads each image in the
 * background from the address returned by getCoverImg. Rows have no click handling. The list
 * passed to the constructor is read directly on every bind, and a null list yields zero rows.
 */
package com.weltanix.opinionsapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.model.Community;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter to handle {@link Community} objects.
 */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> {

    private List<Community> lChannel;
    private Context context;

    /**
     * Constructor.
     *
     * @param lChannel list of {@link Community} to display
     */
    public ChannelAdapter(Context context, List<Community> lChannel) {
        this.lChannel = lChannel;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_channel, parent, false);
        return new ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position comes from the RecyclerView and is always below getItemCount, so get stays
        // in range.
        Community c = lChannel.get(position);
        holder.nameTXV.setText(c.getName());
        Picasso.with(context).load(c.getCoverImg()).into(holder.channelIMG);
    }

    @Override
    public int getItemCount() {
        // Guarding null keeps the RecyclerView empty instead of throwing when no list was given.
        if ( this.lChannel != null ) return this.lChannel.size();
        else return 0;
    }

    /**
     * Static class used to hold references to each item of the {@link Community} list.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView channelIMG;
        TextView nameTXV;

        /**
         * Child views are found once here and reused by each later bind of this holder.
         */
        public ViewHolder(View v, int viewType) {
            super(v);
            channelIMG = (ImageView) v.findViewById(R.id.channelIMG);
            nameTXV = (TextView) v.findViewById(R.id.nameTXV);
        }
    }

}
