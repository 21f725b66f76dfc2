/*
 * Renders feed posts as RecyclerView cards with author name and photo, a relative post time, the
 * text, a rating and comment summary, an optional attachment and a rating-state indicator. Clicks
 * are passed to a FeedActionListener, which is the Fragment given to the constructor. Only the
 * first resource item counts as the attachment. An image is shown inline with image sharing, any
 * other type becomes a link-preview card with open and share-link actions, and a missing or empty
 * path hides all three attachment views. Each optional view has its visibility set on every bind,
 * so recycled holders carry nothing over.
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
import com.weltanix.opinionsapp.model.Feed;
import com.weltanix.opinionsapp.model.ProjectPoint;
import com.weltanix.opinionsapp.model.ResourceData;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.enums.ResourceType;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.ViewHolder> {

    private List<Feed> lFeed;
    private final User user;
    private Context context;
    private List<ProjectPoint> lProjectPoint;
    private final FeedActionListener listener;
    private final Fragment fragment;

    public FeedAdapter(List<Feed> feedList, User user, Context context, Fragment fragment) {
        this.lFeed = feedList;
        this.user = user;
        this.context = context;
        // The fragment must implement FeedActionListener, or this cast throws ClassCastException.
        this.listener = (FeedActionListener) fragment;
        this.fragment = fragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_feed_novo, viewGroup, false);

        return new ViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        final Feed feed = lFeed.get(position);

        // Every bind hides feedLB and the project card and shows the main info card, so rows from
        // this adapter always show the plain post layout.
        viewHolder.feedLB.setVisibility(View.GONE);

        viewHolder.mainProjectSocialPointCard.setVisibility(View.GONE);
        viewHolder.mainInfoCard.setVisibility(View.VISIBLE);

        viewHolder.mainInfoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.detail(feed);
            }
        });

        viewHolder.nameTXV.setText(feed.getAuthor().getFirstName() + " " + feed.getAuthor().getLastName());

        // The English locale lets day and month names parse whatever the device language is. If
        // parsing fails, the stack trace is printed and timeTXV is left with whatever text it
        // already held.
        DateFormat df = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

        try {

            Date date = df.parse(feed.getCreatedAt());

            viewHolder.timeTXV.setText(Util.getTimeAgo(date, context));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        viewHolder.messageTXV.setText(feed.getText());

        // The average is a whole number: 0 reads as no rating, 1 uses the singular star label and
        // anything above 1 the plural; a negative value leaves statusPost empty.
        Long sRate = Util.averageRatting(feed);

        String statusPost = "";

        if (sRate == 0) {
            statusPost = context.getString(R.string.no_rate);
        } else if (sRate == 1){
            statusPost = sRate + " " + context.getString(R.string.star);
        } else if (sRate > 1){
            statusPost = sRate + " " + context.getString(R.string.stars);
        }

        // Comment text is appended after three spaces; for example, an average of 4 with 1 comment
        // gives "4 stars   1 comment".
        if (feed.getTotalComments() == 0) {
            statusPost = statusPost + "   " + context.getString(R.string.no_comments);
        } else if (feed.getTotalComments() == 1) {
            statusPost = statusPost + "   " + feed.getTotalComments() + " " + context.getString(R.string.comment_lowercase);
        } else if (feed.getTotalComments() > 1) {
            statusPost = statusPost + "   " + feed.getTotalComments() + " " + context.getString(R.string.comments);
        }

        viewHolder.statusPostTXV.setText(statusPost);

        viewHolder.detailBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.detail(feed);
            }
        });

        viewHolder.ratingBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the feed together with the position this row was bound at.
                listener.openRateDialog(feed, position);
            }
        });

        Picasso.with(context).load(feed.getAuthor().getPhotoUrl()).placeholder(R.drawable.imag_perfil)
                .into(viewHolder.profileIMG);

        // The attachment is hidden if the resources, their data list or its first item's path is
        // null, or if that list is empty or the path is "".
        if (feed.getResources() == null || feed.getResources().getData() == null
                || feed.getResources().getData().size() <= 0 || feed.getResources().getData().get(0).getPath() == null
                || "".equals(feed.getResources().getData().get(0).getPath())) {
            viewHolder.photoIMG.setVisibility(View.GONE);
            viewHolder.previewCard.setVisibility(View.GONE);
            viewHolder.shareBTN.setVisibility(View.GONE);
        } else {
            // The share button is only shown on API 23 (M) and newer, for both images and links.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                viewHolder.shareBTN.setVisibility(View.VISIBLE);
            else
                viewHolder.shareBTN.setVisibility(View.GONE);

            // The type is compared case-insensitively with the IMAGE type; any other value,
            // including null, takes the link-preview branch.
            if (ResourceType.IMAGE.getType().equalsIgnoreCase(feed.getResources().getData().get(0).getType())) {
                viewHolder.photoIMG.setVisibility(View.VISIBLE);

                // The inline image is loaded from getUrlPath, while the check above and the link
                // preview use getPath.
                Picasso.with(context).load(feed.getResources().getData().get(0).getUrlPath())
                        .placeholder(R.color.background_gray2)
                        .into(viewHolder.photoIMG);

                viewHolder.previewCard.setVisibility(View.GONE);

                viewHolder.shareBTN.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the ImageView itself plus the post text, so the listener works
                        // from whatever the view is currently showing.
                        listener.shareImage(viewHolder.photoIMG, feed.getText());
                    }
                });
            } else {
                viewHolder.photoIMG.setVisibility(View.GONE);

                viewHolder.previewCard.setVisibility(View.VISIBLE);

                // The preview thumbnail is loaded from getPath, the same field found non-empty in
                // the check above.
                Picasso.with(context).load(feed.getResources().getData().get(0).getPath())
                        .placeholder(R.color.background_gray2)
                        .into(viewHolder.previewIMG);

                viewHolder.titlePreviewTXV.setText(feed.getResources().getData().get(0).getTitle());

                viewHolder.descriptionPreviewTXV.setText(feed.getResources().getData().get(0).getDescription());

                viewHolder.linkPreviewTXV.setText(feed.getResources().getData().get(0).getUrl());

                // This click listener is only set in the link branch; in the image branch the card
                // is hidden, so a listener left over from recycling cannot be reached.
                viewHolder.previewCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.openLink(feed.getResources().getData().get(0).getUrl());
                    }
                });

                viewHolder.shareBTN.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.shareLink(feed.getResources().getData().get(0));
                    }
                });

            }
        }

        // A row counts as rated only if the context action, its rating and the rating's value are
        // all non-null. Both branches set the icon, colour and label, so recycled rows never mix
        // the two states.
        if (feed.getContextUserAction() != null &&
                feed.getContextUserAction().getRating() != null &&
                feed.getContextUserAction().getRating().getValue() != null) {
            viewHolder.starIMG.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_orange));
            viewHolder.starTXV.setTextColor(ContextCompat.getColor(context, R.color.button_text_color));
            viewHolder.starTXV.setText(context.getString(R.string.rated));
        } else {
            viewHolder.starIMG.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_feed));
            viewHolder.starTXV.setTextColor(ContextCompat.getColor(context, R.color.text));
            viewHolder.starTXV.setText(context.getString(R.string.evaluate_this_post));
        }

    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows.
        if (lFeed != null)
            return lFeed.size();
        else
            return 0;
    }

    /**
     * Looks up every view once per holder so that binding never searches the view tree; viewType
     * is accepted but not used.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView photoIMG;
        CircleImageView profileIMG;
        LinearLayout firstLayout;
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
        CardView mainProjectSocialPointCard;

        LinearLayout ratingBTN;
        LinearLayout shareBTN;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);

            photoIMG = (ImageView) itemView.findViewById(R.id.photoIMG);
            profileIMG = (CircleImageView) itemView.findViewById(R.id.profileIMG);
            firstLayout = (LinearLayout) itemView.findViewById(R.id.firstLayout);

            ratingBTN = (LinearLayout) itemView.findViewById(R.id.ratingBTN);
            shareBTN = (LinearLayout) itemView.findViewById(R.id.shareBTN);

            nameTXV = (TextView) itemView.findViewById(R.id.nameTXV);
            timeTXV = (TextView) itemView.findViewById(R.id.timeTXV);
            toolbar = (Toolbar) itemView.findViewById(R.id.card_toolbar);
            messageTXV = (TextView) itemView.findViewById(R.id.messageTXV);
            titlePreviewTXV = (TextView) itemView.findViewById(R.id.titlePreviewTXV);
            descriptionPreviewTXV = (TextView) itemView.findViewById(R.id.descriptionPreviewTXV);
            linkPreviewTXV = (TextView) itemView.findViewById(R.id.linkPreviewTXV);
            previewCard = (CardView) itemView.findViewById(R.id.previewCard);
            previewIMG = (ImageView) itemView.findViewById(R.id.previewIMG);
            detailBTN = (LinearLayout) itemView.findViewById(R.id.detailBTN);
            mainInfoCard = (CardView) itemView.findViewById(R.id.mainInfoCard);
            feedLB = (TextView) itemView.findViewById(R.id.feedLB);
            statusPostTXV = (TextView) itemView.findViewById(R.id.statusPostTXV);
            starIMG = (ImageView) itemView.findViewById(R.id.starIMG);
            starTXV = (TextView) itemView.findViewById(R.id.starTXV);
            mainProjectSocialPointCard = (CardView) itemView.findViewById(R.id.mainProjectSocialPointCard);
        }

    }
}
