/*
 * Lists social-point projects, binding each Feed into an item_project_social_point row with its
 * text as title and description, an image icon, a diamond reward line, an expiry line and a type
 * label. Binding reads only the Feed and string resources, and the rows handle no clicks.
 */
package com.weltanix.opinionsapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.model.Feed;
import com.weltanix.opinionsapp.model.ResourceData;
import com.weltanix.opinionsapp.model.enums.FeedType;
import com.weltanix.opinionsapp.model.enums.ResourceType;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FeedSocialPointAdapter extends RecyclerView.Adapter<FeedSocialPointAdapter
        .ViewHolder> {

    private List<Feed> lFeed;
    private Context context;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView descriptionTXV;
        public TextView titleTXV;
        public TextView earnDiamondTXV;
        public TextView expireTXV;
        public CircleImageView iconIMG;
        public TextView typeTXV;

        public ViewHolder(View v, int viewType) {
            super(v);
            descriptionTXV = (TextView) v.findViewById(R.id.descriptionTXV);
            titleTXV = (TextView) v.findViewById(R.id.titleTXV);
            earnDiamondTXV = (TextView) v.findViewById(R.id.earnDiamondTXV);
            expireTXV = (TextView) v.findViewById(R.id.expireTXV);
            iconIMG = (CircleImageView) v.findViewById(R.id.iconIMG);
            typeTXV = (TextView) v.findViewById(R.id.typeTXV);
        }
    }

    public FeedSocialPointAdapter(Context ctx, List<Feed> lFeed) {
        this.lFeed = lFeed;
        this.context = ctx;
    }

    @Override
    public FeedSocialPointAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.item_project_social_point, parent, false);
        FeedSocialPointAdapter.ViewHolder vh = new FeedSocialPointAdapter.ViewHolder(v,
                viewType);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The list is read by position; getItemCount reports zero for a null list, so no bind
        // happens then.
        final Feed feed = lFeed.get(position);

        // Title and description get the same text, with each "<br />" removed and outer whitespace
        // trimmed: "Tell us<br /> more " becomes "Tell us more".
        holder.titleTXV.setText(feed.getText().replaceAll("<br />", "").trim());
        holder.descriptionTXV.setText(feed.getText().replaceAll("<br />", "").trim());
        String imgPath = null;

        // If several IMAGE resources exist, the last one wins; with none, Picasso gets no path and
        // clears the icon.
        for (ResourceData resourceData : feed.getResources().getData()) {
            // getResources() and its data list must be non-null here, and each resource must have
            // a non-null type, since both are dereferenced without checks.
            if (resourceData.getType().equalsIgnoreCase(ResourceType.IMAGE.getType())) {
                imgPath = resourceData.getPath();
            }
        }
        Picasso.with(context).load(imgPath).into(holder.iconIMG);
        // The reward amount is always the fixed text "20" formatted into earn_diamond.
        holder.earnDiamondTXV.setText(String.format(context.getString(R.string.earn_diamond),
                "20"));
        // With no scheduled date the expire line shows without_end_date; otherwise
        // getScheduledDate is passed as is to String.format.
        if (feed.getScheduledDate() == null) {
            holder.expireTXV.setText(String.format(context.getString(R.string.expire),
                    context.getString(R.string.without_end_date)));
        } else {
            holder.expireTXV.setText(String.format(context.getString(R.string.expire),
                    feed.getScheduledDate()));
        }

        // Types are matched case-insensitively; a type matching none of the four leaves typeTXV
        // with its previous text.
        if (feed.getType().equalsIgnoreCase(FeedType.SURVEY.getType())) {
            holder.typeTXV.setText(String.format(context.getString(R.string.type),
                    context.getString(R.string.mini_survey)));
        } else if (feed.getType().equalsIgnoreCase(FeedType.POLL.getType())) {
            holder.typeTXV.setText(String.format(context.getString(R.string.type),
                    context.getString(R.string.poll)));
        } else if (feed.getType().equalsIgnoreCase(FeedType.QUIZ.getType())) {
            holder.typeTXV.setText(String.format(context.getString(R.string.type),
                    context.getString(R.string.quiz)));
        } else if (feed.getType().equalsIgnoreCase(FeedType.OPEN_QUESTION.getType())) {
            holder.typeTXV.setText(String.format(context.getString(R.string.type),
                    context.getString(R.string.open)));
        }
    }

    @Override
    public int getItemCount() {
        if (lFeed != null) {
            return lFeed.size();
        } else {
            return 0;
        }
    }
}
