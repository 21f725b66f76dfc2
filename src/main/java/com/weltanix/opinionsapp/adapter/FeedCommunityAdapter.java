/*
 * Feeds a RecyclerView with community posts, one item_feed_community card per Feed, and puts a
 * header card with the community's name, cover and icon on the first item only. Each bind fills in
 * the author, the age of the post, its text, a rating and comment summary, the first attached
 * resource as a photo or link preview, and the star state of the current user's rating. Clicks are
 * not handled here: they go to the hosting fragment through FeedActionListener, with the Feed
 * (and, for rating, its position) as argument. Picasso loads every image asynchronously into the
 * holder's views.
 */
package com.weltanix.opinionsapp.adapter;

import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.Util;
import com.weltanix.opinionsapp.listener.FeedActionListener;
import com.weltanix.opinionsapp.model.Community;
import com.weltanix.opinionsapp.model.Feed;
import com.weltanix.opinionsapp.model.ResourceData;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.enums.ResourceType;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FeedCommunityAdapter extends RecyclerView.Adapter<FeedCommunityAdapter.ViewHolder> {

    /**
     * Backing list read by position on every bind; a null list gives zero items rather than an
     * error.
     */
    private List<Feed> lFeed;
    private final User user;
    /**
     * Same object as fragment, cast to the listener type in the constructor.
     */
    private final FeedActionListener listener;
    private Context context;
    private final Fragment fragment;
    private final Community community;

    public FeedCommunityAdapter(List<Feed> lFeed, User user, Context ctx, Fragment fragment, Community
            community) {
        this.lFeed = lFeed;
        this.user = user;
        this.context = ctx;
        // The cast throws ClassCastException at construction if the fragment does not implement
        // FeedActionListener, so the host must implement it before this adapter is built.
        this.listener = (FeedActionListener) fragment;
        this.fragment = fragment;
        this.community = community;
    }

    /**
     * Keeps a reference to each view of item_feed_community, looked up once per holder so binds do
     * not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView profileIMG;
        ImageView photoIMG;
        LinearLayout firstLayout;
        LinearLayout ratingBTN;
        LinearLayout shareBTN;

        TextView nameTXV;
        TextView timeTXV;
        Toolbar toolbar;
        TextView messageTXV;
        TextView titlePreviewTXV;
        TextView descriptionPreviewTXV;
        TextView linkPreviewTXV;
        CardView previewCard;
        ImageView previewIMG;
        LinearLayout detailBTN;
        CardView mainInfoCard;

        TextView feedLB;
        TextView statusPostTXV;
        ImageView starIMG;
        TextView starTXV;

        CardView headerInfoCard;
        TextView nameCommunityTXV;
        ImageView coverCommunityIMG;
        CircleImageView iconCommunity;

        public ViewHolder(View v, int viewType) {
            super(v);
            this.photoIMG = (ImageView) v.findViewById(R.id.photoIMG);
            this.profileIMG = (CircleImageView) v.findViewById(R.id.profileIMG);
            this.firstLayout = (LinearLayout) v.findViewById(R.id.firstLayout);
            this.ratingBTN = (LinearLayout) v.findViewById(R.id.ratingBTN);
            this.shareBTN = (LinearLayout) v.findViewById(R.id.shareBTN);
            this.nameTXV = (TextView) v.findViewById(R.id.nameTXV);
            this.timeTXV = (TextView) v.findViewById(R.id.timeTXV);
            this.toolbar = (Toolbar) v.findViewById(R.id.card_toolbar);
            this.messageTXV = (TextView) v.findViewById(R.id.messageTXV);
            this.titlePreviewTXV = (TextView) v.findViewById(R.id.titlePreviewTXV);
            this.descriptionPreviewTXV = (TextView) v.findViewById(R.id.descriptionPreviewTXV);
            this.linkPreviewTXV = (TextView) v.findViewById(R.id.linkPreviewTXV);
            this.previewCard = (CardView) v.findViewById(R.id.previewCard);
            this.previewIMG = (ImageView) v.findViewById(R.id.previewIMG);
            this.detailBTN = (LinearLayout) v.findViewById(R.id.detailBTN);
            this.mainInfoCard = (CardView) v.findViewById(R.id.mainInfoCard);

            this.feedLB = (TextView) v.findViewById(R.id.feedLB);
            this.statusPostTXV = (TextView) v.findViewById(R.id.statusPostTXV);
            this.starIMG = (ImageView) v.findViewById(R.id.starIMG);
            this.starTXV = (TextView) v.findViewById(R.id.starTXV);

            this.headerInfoCard = (CardView) v.findViewById(R.id.headerInfoCard);
            this.nameCommunityTXV = (TextView) v.findViewById(R.id.nameCommunityTXV);
            this.coverCommunityIMG = (ImageView) v.findViewById(R.id.coverCommunityIMG);
            this.iconCommunity = (CircleImageView) v.findViewById(R.id.iconCommunityIMG);
        }

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Feed feed = lFeed.get(position);

        // Only the holder bound at position 0 shows the header; the else branch hides it because
        // holders are recycled, and one that once showed the header may be reused further down the
        // list.
        if (position == 0) {
            holder.headerInfoCard.setVisibility(View.VISIBLE);
            holder.nameCommunityTXV.setText(community.getName());
            Picasso.with(context)
                    .load(community.getCoverImg()).placeholder(R.drawable.cover_small).into(holder
                    .coverCommunityIMG, new Callback() {
                // The scale type is set to FIT_XY on success and on error alike, so the cover is
                // stretched to the view in both outcomes.
                @Override
                public void onSuccess() {
                    holder.coverCommunityIMG.setScaleType(ImageView.ScaleType.FIT_XY);
                }

                @Override
                public void onError() {
                    holder.coverCommunityIMG.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            });
            Picasso.with(context)
                    .load(community.getIconImg()).placeholder(R.drawable.draw_circle_white).into(holder.iconCommunity);
        } else {
            holder.headerInfoCard.setVisibility(View.GONE);
        }

        // Only the author's first name is shown.
        holder.nameTXV.setText(feed.getAuthor().getFirstName());

        // Expects a weekday, day, English month name, year, time and numeric zone; the English
        // locale lets day and month names parse whatever the device language is.
        DateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z",
                new Locale("EN"));
        // If parsing fails the trace is printed and timeTXV keeps whatever text the recycled
        // holder last had.
        try {
            Date date = dateFormat.parse(feed.getCreatedAt());
            holder.timeTXV.setText(Util.getTimeAgo(date, context));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.messageTXV.setText(feed.getText());

        // Built from two parts, rating then comments, separated by three spaces; an average of 3
        // with 1 comment gives "3 " + stars + "   1 " + comment_lowercase.
        String statusPost = "";

        // The Long is unboxed for each comparison; an average below zero adds no rating text.
        Long average = Util.averageRatting(feed);
        if (average == 0) {
            statusPost += context.getString(R.string.no_rate);
        } else if (average == 1) {
            statusPost += average + " " + context.getString(R.string.star);
        } else if (average > 1) {
            statusPost += average + " " + context.getString(R.string.stars);
        }

        // A negative comment count matches no branch and adds nothing.
        if (feed.getTotalComments() == 0) {
            statusPost += "   " + context.getString(R.string.no_comments);
        } else if (feed.getTotalComments() == 1) {
            statusPost += "   " + feed.getTotalComments() + " " + context.getString(R.string.comment_lowercase);
        } else if (feed.getTotalComments() > 1) {
            statusPost += "   " + feed.getTotalComments() + " " + context.getString(R.string.comments);
        }

        // Listeners are set anew on every bind so a recycled holder never acts on the feed it
        // showed before; both the main card and detailBTN open the detail.
        holder.mainInfoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.detail(feed);
            }
        });

        holder.statusPostTXV.setText(statusPost);

        holder.detailBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.detail(feed);
            }
        });

        holder.ratingBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the one captured at bind time, so it can differ from the adapter
                // position if the list changes without a rebind.
                listener.openRateDialog(feed, position);
            }
        });

        Picasso.with(context).load(feed.getAuthor().getPhotoUrl()).placeholder(R.drawable
                .imag_perfil)
                .into(holder.profileIMG);

        // Show the first attached resource as an image or a link preview
        if (feed.getResources() != null && feed.getResources().getData() != null &&
                feed.getResources().getData().size() > 0 &&
                feed.getResources().getData().get(0).getPath() != null && !""
                .equals(feed.getResources().getData().get(0).getPath())) {

            // Share is offered only on API 23 (M) and above, and only when a resource with a
            // non-empty path exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.shareBTN.setVisibility(View.VISIBLE);
            } else {
                holder.shareBTN.setVisibility(View.GONE);
            }
            // The type is compared case-insensitively with the IMAGE type; any other type,
            // including null, falls through to the link preview.
            if (ResourceType.IMAGE.getType().equalsIgnoreCase(feed
                    .getResources().getData().get(0).getType())) {
                // Image posts load getUrlPath into photoIMG, while link previews below load
                // getPath into previewIMG.
                holder.photoIMG.setVisibility(View.VISIBLE);
                //fill img
                Picasso.with(context).load(feed.getResources().getData().get(0).getUrlPath())
                        .placeholder(R.color
                        .background_gray2) .into(holder.photoIMG);
                holder.previewCard.setVisibility(View.GONE);

                holder.shareBTN.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The ImageView itself is handed to the listener, so what is shared is
                        // whatever Picasso has drawn into it.
                        listener.shareImage(holder.photoIMG, feed.getText());
                    }
                });
            } else {
                // The link preview shows title, description and URL of the first resource; tapping
                // the card opens its getUrl through the listener.
                holder.photoIMG.setVisibility(View.GONE);
                holder.previewCard.setVisibility(View.VISIBLE);

                //fill img
                Picasso.with(context).load(feed.getResources().getData().get(0).getPath())
                        .placeholder(R.color
                        .background_gray2) .into(holder.previewIMG);

                holder.titlePreviewTXV.setText(feed.getResources().getData().get(0)
                        .getTitle());
                holder.descriptionPreviewTXV.setText(feed.getResources().getData().get(0)
                        .getDescription());
                holder.linkPreviewTXV.setText(feed.getResources().getData().get(0).getUrl());

                holder.previewCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The resource is read again from the feed at click time rather than
                        // captured at bind time.
                        listener.openLink(feed.getResources().getData().get(0).getUrl());
                    }
                });

                holder.shareBTN.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.shareLink(feed.getResources().getData().get(0));
                    }
                });
            }
        } else {
            // All three resource views are hidden so a recycled holder does not keep a previous
            // post's photo, preview or share button.
            holder.photoIMG.setVisibility(View.GONE);
            holder.previewCard.setVisibility(View.GONE);
            holder.shareBTN.setVisibility(View.GONE);
        }

        // A non-null rating value in the current user's context means the post counts as rated:
        // orange star and the rated label; otherwise the plain star and evaluate_this_post are
        // shown.
        if (feed.getContextUserAction() != null && feed.getContextUserAction()
                .getRating()
                != null && feed
                .getContextUserAction().getRating().getValue() != null) {

            holder.starIMG.setImageDrawable(ContextCompat.getDrawable(context, R.drawable
                    .star_orange));
            holder.starTXV.setTextColor(ContextCompat.getColor(context, R.color
                    .button_text_color));
            holder.starTXV.setText(context.getString(R.string.rated));
        } else {
            holder.starIMG.setImageDrawable(ContextCompat.getDrawable(context, R.drawable
                    .star_feed));
            holder.starTXV.setTextColor(ContextCompat.getColor(context, R.color
                    .text));
            holder.starTXV.setText(context.getString(R.string.evaluate_this_post));
        }

    }

    @Override
    public FeedCommunityAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the view itself; one
        // layout serves every position.
        View v = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.item_feed_community, parent, false);
        return new FeedCommunityAdapter.ViewHolder(v, viewType);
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
