/*
 * Binds a list of ProjectPoint items into cards inflated from item_project_point_novo, showing the
 * project description, end date, incentive amount with an ecpoint or diamond icon, time value and
 * a category image fetched with Picasso. One of two constructors decides which listener receives
 * card taps. The isHome flag, together with a list longer than one, gives each card a fixed width
 * with margins. The layout manager calls onCreateViewHolder to inflate and cache the child views,
 * onBindViewHolder to fill them for a position, and getItemCount for the row count.
 */
package com.weltanix.opinionsapp.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.Util;
import com.weltanix.opinionsapp.listener.ActivityActionListener;
import com.weltanix.opinionsapp.listener.FeedActionListener;
import com.weltanix.opinionsapp.model.ProjectPoint;
import com.weltanix.opinionsapp.model.enums.PointType;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProjectPointNewAdapter extends RecyclerView.Adapter<ProjectPointNewAdapter.ViewHolder> {

    private List<ProjectPoint> lProjectPoint;
    private Context context;
    /**
     * Each constructor sets only one of the two listeners, so the other stays null.
     */
    private FeedActionListener feedActionListener;
    private ActivityActionListener activityActionListener;
    /**
     * Fixed at construction; with the list size, it decides in onBindViewHolder whether cards get
     * the fixed-width layout.
     */
    private final boolean isHome;

    // Provide a suitable constructor (depends on the kind of dataset)
    public ProjectPointNewAdapter(Context context, List<ProjectPoint> lProjectPoint, ActivityActionListener activityActionListener, boolean isHome) {
        this.lProjectPoint = lProjectPoint;
        this.context = context;
        this.activityActionListener = activityActionListener;
        this.isHome = isHome;
    }

    public ProjectPointNewAdapter(Context context, List<ProjectPoint> lProjectPoint, FeedActionListener feedActionListener, boolean isHome) {
        this.lProjectPoint = lProjectPoint;
        this.context = context;
        this.feedActionListener = feedActionListener;
        this.isHome = isHome;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_project_point_novo, parent, false);
        return new ViewHolder(v, viewType);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ProjectPoint projectPoint = lProjectPoint.get(position);
        // On the home screen with two or more items, each card is sized to Util.widthScreen minus
        // 120 pixels, with 20-pixel margins on every side, so a widthScreen of 1080 gives a
        // 960-wide card. A one-item list keeps the card's layout parameters from the XML.
        if (lProjectPoint.size() > 1 && isHome) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Util.widthScreen - 120, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(20, 20, 20, 20);
            holder.mainInfoCard.setLayoutParams(lp);
        }

        holder.titleTXV.setText(projectPoint.getProject().getDescription());
        holder.mainInfoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The feed listener takes precedence, and if neither listener is set a tap does
                // nothing. The item is looked up again by the captured position when the click
                // happens.
                if (feedActionListener != null) {
                    feedActionListener.detailProjectPoint(lProjectPoint.get(position));
                } else if (activityActionListener != null) {
                    activityActionListener.detailProjectPoint(lProjectPoint.get(position));
                }
            }
        });

        // Appending "" turns the formatted end date into a string, so a null date shows as the
        // text null.
        holder.validateTXV.setText(String.format(context.getString(R.string.expire), projectPoint.getProject().getDtEndFormated() + ""));

        // The incentive type is matched case-insensitively against PointType values. POINT shows
        // the amount with the ecpoints suffix and ecpoint icon, and SOCIAL_POINT shows the same
        // amount with the diamonds suffix and diamond icon.
        if (PointType.POINT.getType().equalsIgnoreCase(projectPoint.getIncentive().getType())) {
            holder.earneCPointTXV.setText(String.format(context.getString(R.string.earn_ecpoint), projectPoint.getIncentive().getValue() + "") + " " + context.getString(R.string.ecpoints));
            holder.pointIMG.setImageResource(R.drawable.ecpoint);
        } else if (PointType.SOCIAL_POINT.getType().equalsIgnoreCase(projectPoint.getIncentive().getType())) {
            holder.earneCPointTXV.setText(String.format(context.getString(R.string.earn_ecpoint), projectPoint.getIncentive().getValue() + "") + " " + context.getString(R.string.diamonds));
            holder.pointIMG.setImageResource(R.drawable.diamond);
        }

        holder.loiTXV.setText(String.format(context.getString(R.string.timeLoi), projectPoint.getProject().getTime() + ""));

        // A missing category id is written back into the project as 0, so the model itself changes
        // and the image URL ends in subcategory_0.jpg; an id of 7 gives subcategory_7.jpg.
        if (projectPoint.getProject().getIdCategory() == null) {
            projectPoint.getProject().setIdCategory(0);
        }
        Picasso.with(context).load("http://static.opinions.example/creative/portal/category/subcategory_" + projectPoint.getProject().getIdCategory() + ".jpg").into(holder.categoryIMG);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        if (lProjectPoint != null) {
            return lProjectPoint.size();
        }
        return 0;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView categoryIMG;
        TextView titleTXV;
        TextView validateTXV;
        TextView earneCPointTXV;
        TextView loiTXV;
        ImageView pointIMG;
        CardView mainInfoCard;

        public ViewHolder(View view, int viewType) {
            super(view);
            categoryIMG = (ImageView) view.findViewById(R.id.categoryIMG);
            titleTXV = (TextView) view.findViewById(R.id.titleTXV);
            validateTXV = (TextView) view.findViewById(R.id.validateTXV);
            earneCPointTXV = (TextView) view.findViewById(R.id.earneCPointTXV);
            loiTXV = (TextView) view.findViewById(R.id.loiTXV);
            pointIMG = (ImageView) view.findViewById(R.id.pointIMG);
            mainInfoCard = (CardView) view.findViewById(R.id.mainInfoCard);
        }
    }


}
