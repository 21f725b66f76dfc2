package com.weltanix.opinionsapp.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.model.ProjectPoint;
import com.weltanix.opinionsapp.model.enums.ProjectType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Binds each ProjectPoint to one row of item_project_point. The list is held by reference, so
 * callers that change it must notify the adapter themselves.
 */
public class ProjectPointAdapter extends RecyclerView.Adapter<ProjectPointAdapter.ViewHolder> {

    private List<ProjectPoint> lProjectPoint;
    private Context context;

    // Provide a suitable constructor (depends on the kind of dataset)
    public ProjectPointAdapter(Context context, List<ProjectPoint> lProjectPoint) {
        this.lProjectPoint = lProjectPoint;
        this.context = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_project_point, parent, false);
        return new ViewHolder(v, viewType);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Assumes every item has a non-null project and incentive; either one missing throws while
        // binding.
        ProjectPoint projectPoint = lProjectPoint.get(position);
        holder.titleTXV.setText(projectPoint.getDescription());
        holder.descriptionTXV.setText(projectPoint.getProject().getDescription());
        // The incentive value is turned into a string first, so the format string must take it
        // through %s.
        holder.earneCPointTXV.setText(String.format(context.getString(R.string.earn_ecpoint), projectPoint.getIncentive().getValue() + ""));
        holder.typeTXV.setText(String.format(context.getString(R.string.category_project_point), projectPoint.getProject().getCategory()));

        // The check is case-insensitive against the enum name. Any other type, including null,
        // falls through to the survey icon.
        if (ProjectType.CHALLENGE.toString().equalsIgnoreCase(projectPoint.getProject().getType())) {
            holder.iconIMG.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_challenge));
        } else {
            holder.iconIMG.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_survey));
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list shows as an empty list here, but binding still needs a non-null list.
        if (lProjectPoint != null) {
            return lProjectPoint.size();
        }
        return 0;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView descriptionTXV;
        public TextView titleTXV;
        public TextView earneCPointTXV;
        public TextView typeTXV;
        public CircleImageView iconIMG;

        public ViewHolder(View view, int viewType) {
            super(view);
            descriptionTXV = (TextView) view.findViewById(R.id.descriptionTXV);
            titleTXV = (TextView) view.findViewById(R.id.titleTXV);
            earneCPointTXV = (TextView) view.findViewById(R.id.earneCPointTXV);
            iconIMG = (CircleImageView) view.findViewById(R.id.iconIMG);
            typeTXV = (TextView) view.findViewById(R.id.typeTXV);
        }
    }


}
