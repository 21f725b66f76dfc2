/*
 * Binds ProjectSocialPoint items into rows inflated from item_project_social_point. Each row shows
 * a cleaned title and text, a remote image loaded by Picasso, a diamond reward, an end date or a
 * no-end-date label, and a localized type label. The layout manager calls onCreateViewHolder to
 * inflate and cache views, onBindViewHolder for each position, and getItemCount for the row count.
 */
package com.weltanix.opinionsapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.model.ProjectSocialPoint;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ProjectSocialPointAdapter extends RecyclerView.Adapter<ProjectSocialPointAdapter.ViewHolder> {

    private List<ProjectSocialPoint> lProjectSocialPoint;
    private Context context;

    // Provide a suitable constructor (depends on the kind of dataset)
    public ProjectSocialPointAdapter(Context context, List<ProjectSocialPoint> lProjectSocialPoint) {
        this.lProjectSocialPoint = lProjectSocialPoint;
        this.context = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_project_social_point, parent, false);
        return new ViewHolder(v, viewType);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProjectSocialPoint projectSocialPoint = lProjectSocialPoint.get(position);
        // Every literal "<br />" is removed before trimming, so "Vote now<br />" becomes "Vote
        // now". The title and text are used without null checks, so both must be present.
        holder.titleTXV.setText(projectSocialPoint.getTitle()
                .replaceAll("<br />", "")
                .trim());
        holder.descriptionTXV.setText(projectSocialPoint.getText()
                .replaceAll("<br />", "")
                .trim());
        // Picasso loads the image URL asynchronously into the circular view, and binding does not
        // wait for the load to finish.
        Picasso.with(context)
                .load(projectSocialPoint.getImage())
                .into(holder.iconIMG);
        // The reward shown is the fixed value 20 for every item; it is not read from the model.
        holder.earnDiamondTXV.setText(String.format(context.getString(R.string.earn_diamond), "20"));

        // A null end date shows the without_end_date text inside the expire format instead of a
        // formatted date.
        if (projectSocialPoint.getDtEnd() == null) {
            holder.expireTXV.setText(String.format(context.getString(R.string.expire), context.getString(R.string.without_end_date)));
        } else {
            holder.expireTXV.setText(String.format(context.getString(R.string.expire), projectSocialPoint.getDtEndFormated()));
        }

        // Type strings are compared case-insensitively with string resources, so the accepted
        // values depend on those resources. getType must not be null, and a type matching none of
        // the four leaves typeTXV unchanged.
        if (projectSocialPoint.getType().equalsIgnoreCase(context.getString(R.string.type_mini_survey))) {
            holder.typeTXV.setText(String.format(context.getString(R.string.type), context.getString(R.string.mini_survey)));
        } else if (projectSocialPoint.getType().equalsIgnoreCase(context.getString(R.string.type_poll))) {
            holder.typeTXV.setText(String.format(context.getString(R.string.type), context.getString(R.string.poll)));
        } else if (projectSocialPoint.getType().equalsIgnoreCase(context.getString(R.string.type_quiz))) {
            holder.typeTXV.setText(String.format(context.getString(R.string.type), context.getString(R.string.quiz)));
        } else if (projectSocialPoint.getType().equalsIgnoreCase(context.getString(R.string.type_open))) {
            holder.typeTXV.setText(String.format(context.getString(R.string.type), context.getString(R.string.open)));
        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list is reported as zero rows.
        if (lProjectSocialPoint != null) {
            return lProjectSocialPoint.size();
        }
        return 0;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView descriptionTXV;
        public TextView titleTXV;
        public TextView earnDiamondTXV;
        public TextView typeTXV;
        public TextView expireTXV;
        public CircleImageView iconIMG;

        public ViewHolder(View view, int viewType) {
            super(view);
            descriptionTXV = (TextView) view.findViewById(R.id.descriptionTXV);
            titleTXV = (TextView) view.findViewById(R.id.titleTXV);
            earnDiamondTXV = (TextView) view.findViewById(R.id.earnDiamondTXV);
            expireTXV = (TextView) view.findViewById(R.id.expireTXV);
            iconIMG = (CircleImageView) view.findViewById(R.id.iconIMG);
            typeTXV = (TextView) view.findViewById(R.id.typeTXV);
        }
    }

}
