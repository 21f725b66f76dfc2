/*
 * Feeds a RecyclerView with one header row for a feed post, followed by one row per comment, so
 * adapter position 0 is the post and position n shows comment n-1. The header shows the post's
 * author, age, text and photo, plus either an attached image or a link preview card. It also
 * switches between a loading state, an empty state and a wrap-content layout, depending on whether
 * the comment list is null, empty or filled. Comment rows show author, age, text, an optional
 * image and like/dislike counts. Their thumb buttons update counts and icons on screen before
 * passing the rating change to the fragment, which is cast both to CommentActionListener and to
 * BaseFragment.
 */
package com.weltanix.opinionsapp.adapter;

import android.app.Fragment;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.Util;
import com.weltanix.opinionsapp.fragment.BaseFragment;
import com.weltanix.opinionsapp.listener.CommentActionListener;
import com.weltanix.opinionsapp.model.CommentData;
import com.weltanix.opinionsapp.model.Feed;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.enums.RatingType;
import com.weltanix.opinionsapp.model.enums.ResourceType;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressWarnings("ALL")
public class CommentFeedAdapter extends RecyclerView.Adapter<CommentFeedAdapter.ViewHolder> {

    /**
     * Null means comments are still loading: the header shows the loading message and getItemCount
     * reports only the header. An empty list shows the no-comments message instead.
     */
    private List<CommentData> lCommentFeed;
    private Context context;
    private CommentActionListener listener;
    /**
     * The post shown in the header row. Its author, text, creation time and first resource are
     * read again on each header bind.
     */
    private final Feed feed;
    /**
     * Cast to BaseFragment when a user taps a thumb on their own comment, so that path needs the
     * fragment to extend BaseFragment or it throws ClassCastException.
     */
    private final Fragment fragment;
    /**
     * The signed-in user. Their id is compared case-insensitively with each comment author's id to
     * block rating one's own comment.
     */
    private final User user;

    /**
     * View type codes returned by getItemViewType. The header is always position 0 and every other
     * position is an item.
     */
    private static final int TYPE_ITEM   = 1;
    private static final int TYPE_HEADER = 0;

    public CommentFeedAdapter(User user,List<CommentData> lCommentFeed, Feed feed, Context context, Fragment fragment) {
        this.lCommentFeed = lCommentFeed;
        this.context = context;
        this.feed = feed;
        this.fragment = fragment;
        // The cast happens here, so a fragment that doesn't implement CommentActionListener fails
        // when the adapter is built, not on the first tap.
        this.listener = (CommentActionListener) fragment;
        this.user = user;
    }

    /**
     * Holds views for both row layouts, but only the fields looked up for the holder's type are
     * set and the rest stay null. holderId records which set was filled, so onBindViewHolder can
     * branch on the holder itself.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView photoIMG;
        CircleImageView profileIMG;
        TextView nameTXV;
        TextView timeTXV;
        TextView messageTXV;
        TextView likeQTD;
        Toolbar toolbar;
        TextView dislikeQTD;
        ImageView dislikeTB;
        CardView mainInfoCard;
        ImageView likeTB;
        int holderId;
        LinearLayout noItemLayout;
        RelativeLayout mainLayout;
        TextView loadTXV;
        TextView noItemTXV;
        TextView titlePreviewTXV;
        TextView descriptionPreviewTXV;
        TextView linkPreviewTXV;
        CardView previewCard;
        ImageView previewIMG;

        public ViewHolder(View v, int viewType) {
            super(v);
            if (viewType == TYPE_ITEM) {
                photoIMG = (ImageView) v.findViewById(R.id.photoIMG);
                profileIMG = (CircleImageView) v.findViewById(R.id.profileIMG);
                nameTXV = (TextView) v.findViewById(R.id.nameTXV);
                timeTXV = (TextView) v.findViewById(R.id.timeTXV);
                messageTXV = (TextView) v.findViewById(R.id.messageTXV);
                likeQTD = (TextView) v.findViewById(R.id.likeQTD);
                toolbar = (Toolbar) v.findViewById(R.id.card_toolbar);
                dislikeQTD = (TextView) v.findViewById(R.id.dislikeQTD);
                dislikeTB = (ImageView) v.findViewById(R.id.dislikeTB);
                mainInfoCard = (CardView) v.findViewById(R.id.mainInfoCard);
                likeTB = (ImageView) v.findViewById(R.id.likeTB);
                holderId = TYPE_ITEM;
            } else {
                photoIMG = (ImageView) v.findViewById(R.id.photoIMG);
                profileIMG = (CircleImageView) v.findViewById(R.id.profileIMG);
                noItemLayout = (LinearLayout) v.findViewById(R.id.noItemLayout);
                mainLayout = (RelativeLayout) v.findViewById(R.id.mainLayout);
                loadTXV = (TextView) v.findViewById(R.id.loadTXV);
                noItemTXV = (TextView) v.findViewById(R.id.noItemTXV);
                nameTXV = (TextView) v.findViewById(R.id.nameTXV);
                timeTXV = (TextView) v.findViewById(R.id.timeTXV);
                messageTXV = (TextView) v.findViewById(R.id.messageTXV);
                titlePreviewTXV = (TextView) v.findViewById(R.id.titlePreviewTXV);
                descriptionPreviewTXV = (TextView) v.findViewById(R.id.descriptionPreviewTXV);
                linkPreviewTXV = (TextView) v.findViewById(R.id.linkPreviewTXV);
                previewCard= (CardView) v.findViewById(R.id.previewCard);
                previewIMG = (ImageView) v.findViewById(R.id.previewIMG);
                holderId = TYPE_HEADER;
            }
        }
    }

    @Override
    public CommentFeedAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // getItemViewType only returns the two constants, so one of the branches below always
        // inflates a layout.
        View v = null;
        if (viewType == TYPE_ITEM) {
            v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_comment_feed, viewGroup, false);
        } else if (viewType == TYPE_HEADER) {
            v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_header_comment_feed, viewGroup, false);
        }
        return new CommentFeedAdapter.ViewHolder(v,viewType);
    }

    @Override
    public void onBindViewHolder(final CommentFeedAdapter.ViewHolder holder, final int position) {
        // Header row: reflects the post and the state of the comment list.
        if(holder.holderId==TYPE_HEADER){
            holder.nameTXV.setText(feed.getAuthor().getFirstName());

            // Match-parent height is used while there is no comment to show, and wrap-content once
            // comments exist, so the item rows can follow the header.
            RelativeLayout.LayoutParams matchParentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            RelativeLayout.LayoutParams wrapContentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Null and empty both show the no-item layout but with different messages: loadTXV for
            // null, noItemTXV for empty.
            if (lCommentFeed==null) {
                holder.loadTXV.setVisibility(View.VISIBLE);
                holder.noItemTXV.setVisibility(View.GONE);
                holder.noItemLayout.setVisibility(View.VISIBLE);
                holder.mainLayout.setLayoutParams(matchParentParams);
            } else if (lCommentFeed.size()==0) {
                holder.noItemTXV.setVisibility(View.VISIBLE);
                holder.loadTXV.setVisibility(View.GONE);
                holder.noItemLayout.setVisibility(View.VISIBLE);
                holder.mainLayout.setLayoutParams(matchParentParams);
            } else{
                holder.noItemLayout.setVisibility(View.GONE);
                holder.mainLayout.setLayoutParams(wrapContentParams);

            }


            // Parses an English-locale pattern of day name, day, month name, year, time and
            // numeric zone. The English locale keeps day and month names parseable on devices set
            // to other languages. A string that doesn't match is printed and skipped, leaving
            // timeTXV unchanged.
            DateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", java.util.Locale.ENGLISH);
            Date parseData = null;
            try {
                parseData = formatter.parse(feed.getCreatedAt());
                holder.timeTXV.setText(Util.getTimeAgo(parseData,context));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.messageTXV.setText(feed.getText());
            Util.averageRatting(feed);

            Picasso.with(context)
                    .load(feed.getAuthor().getPhotoUrl())
                    .placeholder(R.drawable.imag_perfil)
                    .into(holder.profileIMG);

            // Only the first resource is considered, and only if its path is non-null and
            // non-empty; otherwise both the photo and the preview card are hidden.
            if(feed.getResources()!=null && feed.getResources().getData()!=null && feed.getResources().getData().size()>0
                    && feed.getResources().getData().get(0).getPath()!=null
                    && !"".equals(feed.getResources().getData().get(0).getPath())){
                // The type comparison ignores case. An image resource is loaded from getUrlPath
                // into the full-width photo. Any other type becomes a link preview card whose
                // thumbnail comes from getPath and whose tap passes getUrl to the listener.
                if(ResourceType.IMAGE.getType().equalsIgnoreCase(feed.getResources().getData().get(0).getType())){
                    holder.photoIMG.setVisibility(View.VISIBLE);

                    Picasso.with(context)
                            .load(feed.getResources().getData().get(0).getUrlPath())
                            .placeholder(R.color.background_gray2)
                            .into(holder.photoIMG);
                    holder.previewCard.setVisibility(View.GONE);
                }else{
                    holder.photoIMG.setVisibility(View.GONE);
                    holder.previewCard.setVisibility(View.VISIBLE);

                    Picasso.with(context)
                            .load(feed.getResources().getData().get(0).getPath())
                            .placeholder(R.color.background_gray2)
                            .into(holder.previewIMG);
                    holder.titlePreviewTXV.setText(feed.getResources().getData().get(0).getTitle());
                    holder.descriptionPreviewTXV.setText(feed.getResources().getData().get(0).getDescription());
                    holder.linkPreviewTXV.setText(feed.getResources().getData().get(0).getUrl());

                    holder.previewCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.openLink(feed.getResources().getData().get(0).getUrl());
                        }
                    });
                }
            }else {
                holder.photoIMG.setVisibility(View.GONE);
                holder.previewCard.setVisibility(View.GONE);
            }
        }else {
            // Item rows are offset by one because position 0 is the header, so position 3 shows
            // lCommentFeed.get(2).
            final CommentData commentFeed = lCommentFeed.get(position - 1);

            holder.nameTXV.setText(commentFeed.getAuthor().getFirstName());
            DateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", java.util.Locale.ENGLISH);
            Date parseData = null;
            try {
                parseData = formatter.parse(commentFeed.getCreatedAt());
                holder.timeTXV.setText(Util.getTimeAgo(parseData, context));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.messageTXV.setText(commentFeed.getText());

            Picasso.with(context)
                    .load(commentFeed.getAuthor().getPhotoUrl())
                    .placeholder(R.drawable.imag_perfil)
                    .into(holder.profileIMG);
            // Same first-resource rule as the header, but a non-image resource gets no preview
            // card here: the photo is simply hidden.
            if (commentFeed.getResources() != null && commentFeed.getResources().getData() != null && commentFeed.getResources().getData().size() > 0
                    && commentFeed.getResources().getData().get(0).getPath() != null
                    && !"".equals(commentFeed.getResources().getData().get(0).getPath())) {
                if (ResourceType.IMAGE.getType().equalsIgnoreCase(commentFeed.getResources().getData().get(0).getType())) {
                    holder.photoIMG.setVisibility(View.VISIBLE);

                    Picasso.with(context)
                            .load(commentFeed.getResources().getData().get(0).getUrlPath())
                            .placeholder(R.color.background_gray2)
                            .into(holder.photoIMG);
                } else {
                    holder.photoIMG.setVisibility(View.GONE);
                }
            } else {
                holder.photoIMG.setVisibility(View.GONE);
            }

            // Counts are written only when metrics exist; otherwise the count views are left
            // untouched.
            if (commentFeed.getRatingMetrics() != null) {
                holder.likeQTD.setText("" + commentFeed.getRatingMetrics().getTotalLiked());
                holder.dislikeQTD.setText("" + commentFeed.getRatingMetrics().getTotalDisliked());
            }
            // Icon state is set on every bind: a comment without the user's rating shows both
            // icons neutral, not those of the row this holder last showed.
            if (commentFeed.getContextUserAction() != null && commentFeed.getContextUserAction().getRating() != null) {
                if (RatingType.LIKED.getType().equalsIgnoreCase(commentFeed.getContextUserAction().getRating().getValue())) {
                    like(holder);
                } else if (RatingType.DISLIKED.getType().equalsIgnoreCase(commentFeed.getContextUserAction().getRating().getValue())) {
                    dislike(holder);
                } else {
                    neutral(holder);
                }
            } else {
                neutral(holder);
            }

            holder.dislikeTB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Own comments can't be rated: a snackbar explains why, and no count, icon or
                    // listener call changes.
                    if(user.getId().equalsIgnoreCase(commentFeed.getAuthor().getId())){
                        ((BaseFragment)fragment).showSnackBar(view,context.getString(R.string.cant_rate_own_comment),Snackbar.LENGTH_LONG,R.color.white,android.R.color.holo_red_light);
                    }else {
                        // Counts here are updated optimistically from the metrics captured at bind
                        // time, and the listener makes the actual change. Tapping dislike again
                        // removes it (count -1). Switching from a like moves one vote, for example
                        // 5 likes/2 dislikes becomes 4/3. With no prior rating, a new dislike adds
                        // 1. As during binding, counts change only when metrics exist.
                        if (commentFeed.getContextUserAction() != null && commentFeed.getContextUserAction().getRating() != null
                                && RatingType.DISLIKED.getType().equalsIgnoreCase(commentFeed.getContextUserAction().getRating().getValue())) {
                            if (commentFeed.getRatingMetrics() != null) {
                                holder.dislikeQTD.setText("" + (commentFeed.getRatingMetrics().getTotalDisliked() - 1));
                            }
                            neutral(holder);
                            // Removing a rating goes through deleteRate with the adapter position;
                            // adding or switching goes through rate with the comment id and the
                            // position.
                            listener.deleteRate(position, RatingType.DISLIKED);
                        } else if (commentFeed.getContextUserAction() != null && commentFeed.getContextUserAction().getRating() != null
                                && RatingType.LIKED.getType().equalsIgnoreCase(commentFeed.getContextUserAction().getRating().getValue())) {
                            if (commentFeed.getRatingMetrics() != null) {
                                holder.dislikeQTD.setText("" + (commentFeed.getRatingMetrics().getTotalDisliked() + 1));
                                holder.likeQTD.setText("" + (commentFeed.getRatingMetrics().getTotalLiked() - 1));
                            }
                            // neutral resets both sides first, then dislike sets the active state.
                            neutral(holder);
                            dislike(holder);
                            listener.rate(commentFeed.getId(), RatingType.DISLIKED, position);
                        } else {
                            if (commentFeed.getRatingMetrics() != null) {
                                holder.dislikeQTD.setText("" + (commentFeed.getRatingMetrics().getTotalDisliked() + 1));
                            }
                            dislike(holder);
                            listener.rate(commentFeed.getId(), RatingType.DISLIKED, position);
                        }
                    }
                }
            });
            holder.likeTB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Mirror of the dislike handler with the roles swapped. Tapping an active like
                    // removes it (5 likes becomes 4), switching from a dislike moves one vote (5/2
                    // becomes 6/1), and a first like adds 1. The same own-comment block applies.
                    if(user.getId().equalsIgnoreCase(commentFeed.getAuthor().getId())){
                        ((BaseFragment)fragment).showSnackBar(view,context.getString(R.string.cant_rate_own_comment),Snackbar.LENGTH_LONG,R.color.white, android.R.color.holo_red_light);
                    }else {
                        if (commentFeed.getContextUserAction() != null && commentFeed.getContextUserAction().getRating() != null
                                && RatingType.LIKED.getType().equalsIgnoreCase(commentFeed.getContextUserAction().getRating().getValue())) {
                            if (commentFeed.getRatingMetrics() != null) {
                                holder.likeQTD.setText("" + (commentFeed.getRatingMetrics().getTotalLiked() - 1));
                            }
                            neutral(holder);
                            listener.deleteRate(position, RatingType.LIKED);
                        } else if (commentFeed.getContextUserAction() != null && commentFeed.getContextUserAction().getRating() != null
                                && RatingType.DISLIKED.getType().equalsIgnoreCase(commentFeed.getContextUserAction().getRating().getValue())) {
                            if (commentFeed.getRatingMetrics() != null) {
                                holder.likeQTD.setText("" + (commentFeed.getRatingMetrics().getTotalLiked() + 1));
                                holder.dislikeQTD.setText("" + (commentFeed.getRatingMetrics().getTotalDisliked() - 1));
                            }
                            neutral(holder);
                            like(holder);
                            listener.rate(commentFeed.getId(), RatingType.LIKED, position);
                        } else {
                            if (commentFeed.getRatingMetrics() != null) {
                                holder.likeQTD.setText("" + (commentFeed.getRatingMetrics().getTotalLiked() + 1));
                            }
                            like(holder);
                            listener.rate(commentFeed.getId(), RatingType.LIKED, position);
                        }
                    }
                }
            });

        }
    }

    /**
     * Active like: green thumb-up and a like-coloured count, with a plain thumb-down and a
     * default-coloured dislike count. Each of the three state helpers sets all four views, so any
     * one of them fully overwrites what a recycled holder last showed.
     */
    private void like(ViewHolder holder){
        holder.dislikeTB.setImageResource(R.drawable.thumbs_down);
        holder.likeTB.setImageResource(R.drawable.thumbs_up_green);
        holder.likeQTD.setTextColor(ContextCompat.getColor(context,R.color.like));
        holder.dislikeQTD.setTextColor(ContextCompat.getColor(context,R.color.text_color));
    }
    /**
     * Active dislike: red thumb-down and a dislike-coloured count, with the like side set to
     * plain.
     */
    private void dislike(ViewHolder holder){
        holder.dislikeTB.setImageResource(R.drawable.thumbs_down_red);
        holder.likeTB.setImageResource(R.drawable.thumbs_up);
        holder.dislikeQTD.setTextColor(ContextCompat.getColor(context,R.color.dislike));
        holder.likeQTD.setTextColor(ContextCompat.getColor(context,R.color.text_color));
    }
    /**
     * Neither rating active: both icons plain and both counts in the default text colour.
     */
    private void neutral(ViewHolder holder){
        holder.dislikeTB.setImageResource(R.drawable.thumbs_down);
        holder.likeTB.setImageResource(R.drawable.thumbs_up);
        holder.likeQTD.setTextColor(ContextCompat.getColor(context,R.color.text_color));
        holder.dislikeQTD.setTextColor(ContextCompat.getColor(context,R.color.text_color));
    }

    /**
     * One more than the comment count, for the header. With a null list only the header is
     * counted, so it can show the loading state.
     */
    @Override
    public int getItemCount() {
        if(lCommentFeed!=null) {
            return lCommentFeed.size()+1;
        }else{
            return 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

}
