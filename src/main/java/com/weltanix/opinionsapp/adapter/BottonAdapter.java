/*
 * Shows a list of Botton items, each with a title, a long description and a remote image loaded by
 * Picasso. Every bind builds the image address from a fixed base, a folder picked by screen
 * density, the item name and a "_bloq" suffix for items not earned. Only earned items set the dark
 * text colours here.
 */
package com.weltanix.opinionsapp.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.model.Botton;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter to handle {@link Botton} objects.
 */
public class BottonAdapter extends RecyclerView.Adapter<BottonAdapter.ViewHolder> {

    private List<Botton> lBotton;
    private Context context;

    /**
     * Constructor.
     *
     * @param lBotton list of {@link Botton} to display
     */
    public BottonAdapter(List<Botton> lBotton, Context context) {
        this.lBotton = lBotton;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_botton, parent, false);
        return new ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Botton b = lBotton.get(position);
        // Unearned items load the "_bloq" image variant. For example, an unearned item named
        // "star" on a DENSITY_MEDIUM screen appends "01_MDPI/star_bloq.png" to the base path.
        String suffix = "_bloq";

        // Earning clears the suffix so the plain image is loaded, and darkens both texts.
        if ( b.isEarned() ) {
            suffix = "";
            holder.descriptionTX.setTextColor(ContextCompat.getColor(context, R.color.text_color_dark));
            holder.titleTX.setTextColor(ContextCompat.getColor(context, R.color.text_color_dark));
        }

        String path = "http://static.survey-panel.example/creative/opinionsapp/bottons/";
        // densityDpi holds a single density constant, so the switch can match it against the
        // DisplayMetrics buckets.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Picks the folder matching the screen density; XXXHIGH shares the XXHDPI images, and
        // any other density, such as LOW or TV, takes them too, scaled to the view.
        switch(metrics.densityDpi){
            case DisplayMetrics.DENSITY_HIGH:
                path += "02_HDPI/" + b.getName() + suffix + ".png";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                path += "01_MDPI/" + b.getName() + suffix + ".png";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                path += "03_XHDPI/" + b.getName() + suffix + ".png";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
            case DisplayMetrics.DENSITY_XXXHIGH:
                path += "04_XXHDPI/" + b.getName() + suffix + ".png";
                break;
            default:
                path += "04_XXHDPI/" + b.getName() + suffix + ".png";
                break;
        }
        // Picasso fetches the image in the background and places it into the view once it has
        // loaded.
        Picasso.with(context).load(path).into(holder.bottomIMG);
        holder.titleTX.setText(b.getTitle());
        holder.descriptionTX.setText(b.getBottonLongDescription());
    }

    @Override
    public int getItemCount() {
        // The list is read directly, so it must not be null.
        return lBotton.size();
    }

    /**
     * Static class used to hold references to each item of the {@link Botton} list.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView titleTX;
        public TextView descriptionTX;
        public ImageView bottomIMG;

        /**
         * Looks up the three child views once, so binds reuse them without searching again.
         */
        public ViewHolder(View v, int viewType) {
            super(v);
            descriptionTX = (TextView) v.findViewById(R.id.descriptionTX);
            titleTX = (TextView) v.findViewById(R.id.titleTX);
            bottomIMG = (ImageView) v.findViewById(R.id.bottomIMG);
        }
    }

}
