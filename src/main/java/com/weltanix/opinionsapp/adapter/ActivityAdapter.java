/*
 * Builds a list whose first row is a header holding a nested list of project points and whose
 * later rows are feed cards. getItemViewType, getItemCount and onBindViewHolder share one rule:
 * position 0 is the header and feed i sits at position i + 1. Taps on feed cards and on the nested
 * project point list report to the owning fragment, which must be an ActivityFragment.
 */
package com.weltanix.opinionsapp.adapter;

import android.app.Fragment;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.fragment.ActivityFragment;
import com.weltanix.opinionsapp.model.Feed;
import com.weltanix.opinionsapp.model.ProjectPoint;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.enums.FeedType;

import java.util.List;

public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and checked in onCreateViewHolder and in the
     * ViewHolder constructor.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FEED = 1;
    private final User user;
    /**
     * The same object as fragment, cast once in the constructor; a fragment that is not an
     * ActivityFragment throws ClassCastException there.
     */
    private final ActivityFragment listener;
    private final Fragment fragment;
    private List<ProjectPoint> lProjectPoint;
    private List<Feed> lFeed;
    private Context context;

    public ActivityAdapter(List<ProjectPoint> lProjectPoint, List<Feed> feeds, User user, Context context, Fragment fragment) {
        this.lFeed = feeds;
        this.lProjectPoint = lProjectPoint;
        this.user = user;
        this.context = context;
        this.listener = (ActivityFragment) fragment;
        this.fragment = fragment;
    }

    /**
     * Each type inflates its own layout, and the ViewHolder looks up only that layout's views.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activity_header, parent, false);
            holder = new ViewHolder(view, viewType);
        } else if (viewType == TYPE_FEED) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_novo, parent, false);
            holder = new ViewHolder(view, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The header builds a fresh ProjectPointNewAdapter over lProjectPoint on every bind, so
        // each rebind shows the list's current contents.
        if (position == 0) {
            ProjectPointNewAdapter adapter = new ProjectPointNewAdapter(context, lProjectPoint, listener, false);
            holder.recyclerViewPointProject.setLayoutManager(new LinearLayoutManager(context));
            holder.recyclerViewPointProject.setAdapter(adapter);

            adapter.notifyDataSetChanged();
        } else {
            // Position 0 is the header, so feeds start one position later
            final Feed feed = lFeed.get(position - 1);

            // Every feed row hides feedLB and shows the card, whatever a recycled holder showed
            // before.
            holder.feedLB.setVisibility(View.GONE);
            holder.mainProjectSocialPointCard.setVisibility(View.VISIBLE);

            // Type strings are compared against the FeedType values ignoring case. A type matching
            // none of the four leaves the background and label unchanged.
            if (feed.getType().equalsIgnoreCase(FeedType.OPEN_QUESTION.getType())){
                holder.mainProjectSocialPointLayout.setBackgroundResource(R.color.open);
                holder.typeTXV.setText(context.getString(R.string.open));
            } else if (feed.getType().equalsIgnoreCase(FeedType.SURVEY.getType())){
                holder.mainProjectSocialPointLayout.setBackgroundResource(R.color.survey);
                holder.typeTXV.setText(context.getString(R.string.mini_survey));
            } else if (feed.getType().equalsIgnoreCase(FeedType.QUIZ.getType())){
                holder.mainProjectSocialPointLayout.setBackgroundResource(R.color.quiz);
                holder.typeTXV.setText(context.getString(R.string.quiz));
            } else if (feed.getType().equalsIgnoreCase(FeedType.POLL.getType())){
                holder.mainProjectSocialPointLayout.setBackgroundResource(R.color.poll);
                holder.typeTXV.setText(context.getString(R.string.poll));
            }

            // The click captures this row's final feed and hands it to the fragment's detailFeed.
            holder.mainProjectSocialPointLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.detailFeed(feed);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts one extra row for the header: three feeds give 4 rows, and position 3 binds
        // lFeed.get(2). A null feed list gives 0 rows, so the header is not shown either, even
        // when project points exist.
        if (lFeed != null) {
            return lFeed.size() + 1;
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_FEED;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        RecyclerView recyclerViewPointProject;
        RelativeLayout mainProjectSocialPointLayout;
        TextView typeTXV;
        CardView mainProjectSocialPointCard;
        TextView feedLB;

        /**
         * Only the views of the holder's own type are looked up and the rest stay null, so binding
         * must follow the same position 0 rule as getItemViewType.
         */
        public ViewHolder(View view, int viewType) {
            super(view);

            if (viewType == TYPE_HEADER) {
                recyclerViewPointProject = (RecyclerView) view.findViewById(R.id.recyclerViewPointProject);
            } else if (viewType == TYPE_FEED) {

                mainProjectSocialPointLayout = (RelativeLayout) view.findViewById(R.id.mainProjectSocialPointLayout);
                typeTXV = (TextView) view.findViewById(R.id.typeTXV);
                mainProjectSocialPointCard = (CardView) view.findViewById(R.id.mainProjectSocialPointCard);
                feedLB = (TextView) view.findViewById(R.id.feedLB);
            }


        }
    }
}
