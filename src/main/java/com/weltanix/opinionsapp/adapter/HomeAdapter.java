/*
 * Backs the home list, where position 0 is a header with two horizontal carousels (channels and
 * project points) and each later position shows one Feed from lFeed, shifted by one.
 * getItemViewType picks the header or feed type by position, onCreateViewHolder inflates the
 * matching layout, and the ViewHolder constructor looks up only the views that layout carries, so
 * a holder of one type has null fields for the other. onBindViewHolder fills the views and wires
 * every tap to the FeedActionListener, which is the same Fragment object given to the constructor.
 * DIALOG feeds get the full card with author, time, text, ratings, attachment and possibly an ad
 * banner, while other feed types get a coloured card showing their type.
 */
package com.weltanix.opinionsapp.adapter;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltanix.BuildConfig;
import com.weltanix.R;
import com.weltanix.opinionsapp.Util;
import com.weltanix.opinionsapp.fragment.BaseFragment;
import com.weltanix.opinionsapp.listener.FeedActionListener;
import com.weltanix.opinionsapp.listener.RecyclerItemClickListener;
import com.weltanix.opinionsapp.model.Community;
import com.weltanix.opinionsapp.model.Feed;
import com.weltanix.opinionsapp.model.ProjectPoint;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.enums.CommunityType;
import com.weltanix.opinionsapp.model.enums.Comunity;
import com.weltanix.opinionsapp.model.enums.FeedType;
import com.weltanix.opinionsapp.model.enums.ResourceType;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        // Main Info
        TextView nameTXV, timeTXV, statusPostTXV, messageTXV, feedLB,
                titlePreviewTXV, descriptionPreviewTXV, linkPreviewTXV, starTXV;
        ImageView photoIMG, starIMG, previewIMG, closeBannerIMG;
        CircleImageView profileIMG;
        Toolbar toolbar;
        CardView mainInfoCard, previewCard, adsCard;
        RelativeLayout addsLayout;

        // Main Project/Social Point
        TextView myBalanceSocialPointTXV;
        RelativeLayout mainProjectSocialPointLayout, projectPointLayout, channelLayout;
        CardView mainProjectSocialPointCard;
        TextView typeTXV;

        // Action bottons
        LinearLayout firstLayout, ratingBTN, detailBTN, socialPointLayout, shareBTN;

        // Project Point
        RecyclerView recyclerViewPointProject;

        // Channel
        RecyclerView recyclerViewChannel;
        /**
         * Holds the touch listener that was last added to recyclerViewChannel, so the next header
         * bind can remove it first. It is null until the header is bound for the first time.
         */
        RecyclerItemClickListener channelClickListener;


        public ViewHolder(View v, int viewType) {
            super(v);

            // Only the ids of the inflated layout are looked up. A header holder never touches the
            // feed fields and a feed holder never touches the header fields.
            if (viewType == TYPE_HEADER) {
                recyclerViewPointProject = (RecyclerView) v.findViewById(R.id.recyclerViewPointProject);
                recyclerViewChannel = (RecyclerView) v.findViewById(R.id.recyclerViewChannel);
                projectPointLayout = (RelativeLayout) v.findViewById(R.id.projectPointLayout);
                channelLayout = (RelativeLayout) v.findViewById(R.id.channelLayout);

            } else if (viewType == TYPE_FEED) {
                photoIMG = (ImageView) v.findViewById(R.id.photoIMG);
                profileIMG = (CircleImageView) v.findViewById(R.id.profileIMG);
                firstLayout = (LinearLayout) v.findViewById(R.id.firstLayout);
                ratingBTN = (LinearLayout) v.findViewById(R.id.ratingBTN);
                shareBTN = (LinearLayout) v.findViewById(R.id.shareBTN);

                nameTXV = (TextView) v.findViewById(R.id.nameTXV);
                timeTXV = (TextView) v.findViewById(R.id.timeTXV);
                toolbar = (Toolbar) v.findViewById(R.id.card_toolbar);

                messageTXV = (TextView) v.findViewById(R.id.messageTXV);
                titlePreviewTXV = (TextView) v.findViewById(R.id.titlePreviewTXV);
                descriptionPreviewTXV = (TextView) v.findViewById(R.id.descriptionPreviewTXV);
                linkPreviewTXV = (TextView) v.findViewById(R.id.linkPreviewTXV);
                previewCard = (CardView) v.findViewById(R.id.previewCard);
                previewIMG = (ImageView) v.findViewById(R.id.previewIMG);
                detailBTN = (LinearLayout) v.findViewById(R.id.detailBTN);

                mainInfoCard = (CardView) v.findViewById(R.id.mainInfoCard);
                feedLB = (TextView) v.findViewById(R.id.feedLB);

                statusPostTXV = (TextView) v.findViewById(R.id.statusPostTXV);
                starIMG = (ImageView) v.findViewById(R.id.starIMG);
                starTXV = (TextView) v.findViewById(R.id.starTXV);

                mainProjectSocialPointCard = (CardView) v.findViewById(R.id.mainProjectSocialPointCard);
                mainProjectSocialPointLayout = (RelativeLayout) v.findViewById(R.id.mainProjectSocialPointLayout);
                typeTXV = (TextView) v.findViewById(R.id.typeTXV);

                addsLayout = (RelativeLayout) v.findViewById(R.id.addsLayout);
                adsCard = (CardView) v.findViewById(R.id.adsCard);
                closeBannerIMG = (ImageView) v.findViewById(R.id.closeBannerIMG);

            }
        }
    }

    /**
     * These references are stored exactly as passed, so the adapter reads the caller's lists
     * directly on every bind and count.
     */
    private List<ProjectPoint> lProjectPoint;
    private List<Feed> lFeed;
    private List<Community> lChannel;

    /**
     * These view type ids are returned by getItemViewType and checked in onCreateViewHolder and
     * the ViewHolder constructor. Only position 0 gets TYPE_HEADER.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FEED = 1;

    /**
     * Passed as the second argument of detailPersonOpion whenever an author's name or photo is
     * tapped.
     */
    private final User user;

    private final FeedActionListener listener;
    private Context context;
    private final Fragment fragment;

    public HomeAdapter(List<Feed> lFeed, List<ProjectPoint> lProjectPoint, List<Community> lChannel, User user, Context context, Fragment fragment) {
        this.lFeed = lFeed;
        this.lProjectPoint = lProjectPoint;
        this.lChannel = lChannel;
        this.user = user;
        this.context = context;
        // The cast requires the fragment to implement FeedActionListener, or construction throws
        // ClassCastException. Later binds also cast the same object to BaseFragment for snackbars
        // and app preferences.
        this.listener = (FeedActionListener) fragment;
        this.fragment = fragment;
    }

    @Override
    public HomeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewHolder vh = null;

        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_header, parent, false);
            vh = new ViewHolder(v, viewType);
        } else if (viewType == TYPE_FEED) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_novo, parent, false);
            vh = new ViewHolder(v, viewType);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder vh, int position) {

        // Position 0 is always the header. Feed rows use position - 1 as their index into lFeed.
        if (position == 0) {
            //Header

            // Canais
            if (lChannel != null && lChannel.size() > 0) {
                vh.channelLayout.setVisibility(View.VISIBLE);

                // The touch listener of an earlier bind of the header is removed before the new one
                // is added, so one tap fires detailChannel once.
                vh.recyclerViewChannel.removeOnItemTouchListener(vh.channelClickListener);
                // The click callback reads lChannel at tap time using the tapped position. A
                // community whose type is not CHANNEL shows a red not_community snackbar instead
                // of opening.
                vh.recyclerViewChannel.addOnItemTouchListener(vh.channelClickListener =
                        new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                Community community = lChannel.get(position);
                                // equalsIgnoreCase is called on the enum's type string, so a
                                // community with a null type fails the check and falls through to
                                // the snackbar.
                                if (community != null && CommunityType.CHANNEL.getType().equalsIgnoreCase(community.getType())) {
                                    listener.detailChannel(community);
                                } else {
                                    ((BaseFragment) fragment).showSnackBar(view, context.getString(R.string.not_community), Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_dark);
                                }
                            }
                        })
                );

                // A new horizontal ChannelAdapter and a new layout manager are set on every header
                // bind, built from the current lChannel.
                ChannelAdapter mAdapter = new ChannelAdapter(context, lChannel);
                vh.recyclerViewChannel.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                vh.recyclerViewChannel.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            } else {
                vh.channelLayout.setVisibility(View.GONE);
            }

            // Pontos
            if (lProjectPoint != null && lProjectPoint.size() > 0) {
                vh.projectPointLayout.setVisibility(View.VISIBLE);
                // The project point carousel gets the same listener, so taps inside it reach the
                // fragment directly.
                ProjectPointNewAdapter mAdapter = new ProjectPointNewAdapter(context, lProjectPoint, listener, true);
                vh.recyclerViewPointProject.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                vh.recyclerViewPointProject.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }

        } else {
            // pos keeps the adapter position for the rate callback, which reports pos - 1, the
            // feed's index in lFeed. Example: position 3 shows lFeed.get(2) and opens the rate
            // dialog with index 2.
            final Feed feed = lFeed.get(position - 1);
            final int pos = position;
            // Only the first feed row (position 1) shows the feedLB label. Every other row hides
            // it explicitly, which also clears the label on recycled holders.
            if ((position - 1) == 0) {
                vh.feedLB.setVisibility(View.VISIBLE);
            } else {
                vh.feedLB.setVisibility(View.GONE);
            }

            // The type is compared case-insensitively with FeedType strings. DIALOG shows
            // mainInfoCard and hides the type card; every other type does the opposite.
            if (feed.getType().equalsIgnoreCase(FeedType.DIALOG.getType())) {// Dialogs Info
                vh.mainInfoCard.setVisibility(View.VISIBLE);
                vh.mainInfoCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.detail(feed);
                    }
                });
                vh.mainProjectSocialPointCard.setVisibility(View.GONE);

                vh.nameTXV.setText(feed.getAuthor().getFirstName() + " " + feed.getAuthor().getLastName());

                // Tapping the name or the avatar builds a User that carries only the author's id
                // and hands it to detailUser.
                vh.nameTXV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        User user = new User();
                        user.setId(feed.getAuthor().getId());
                        detailUser(user);
                    }
                });
                vh.profileIMG.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        User user = new User();
                        user.setId(feed.getAuthor().getId());
                        detailUser(user);
                    }
                });

                // createdAt is expected in the English pattern "EEE, d MMM yyyy HH:mm:ss Z" and is
                // then shown as a relative time by Util.getTimeAgo. If parsing throws, the stack
                // trace is printed and timeTXV is not set in this bind.
                DateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
                try {
                    Date d = format.parse(feed.getCreatedAt());

                    vh.timeTXV.setText(Util.getTimeAgo(d, context));

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                vh.messageTXV.setText(feed.getText());

                // Builds the status line from the average rating and the comment count, joined by
                // three spaces. Example: rating 1 with 4 comments gives "1 " + star + "   4 " +
                // comments, and rating 0 with 0 comments gives no_rate + "   " + no_comments. A
                // negative value adds nothing for its part.
                Long rating = Util.averageRatting(feed);
                String statuPostTemp = "";
                if (rating == 0) {
                    statuPostTemp = context.getString(R.string.no_rate);
                } else if (rating == 1) {
                    statuPostTemp = rating + " " + context.getString(R.string.star);
                } else if (rating > 1) {
                    statuPostTemp = rating + " " + context.getString(R.string.stars);
                }
                if (feed.getTotalComments() == 0) {
                    statuPostTemp = statuPostTemp + "   " + context.getString(R.string.no_comments);
                } else if (feed.getTotalComments() == 1) {
                    statuPostTemp = statuPostTemp + "   " + feed.getTotalComments() + " " + context.getString(R.string.comment_lowercase);
                } else if (feed.getTotalComments() > 1) {
                    statuPostTemp = statuPostTemp + "   " + feed.getTotalComments() + " " + context.getString(R.string.comments);
                }

                vh.statusPostTXV.setText(statuPostTemp);
                vh.detailBTN.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.detail(feed);
                    }
                });
                vh.ratingBTN.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.openRateDialog(feed, pos - 1);
                    }
                });

                // Picasso shows imag_perfil while the author's photo loads.
                Picasso.with(context).load(feed.getAuthor().getPhotoUrl()).placeholder(R.drawable.imag_perfil).into(vh.profileIMG);

                // Only the first resource is used, and only when its path is non-null and
                // non-empty. Otherwise the photo, the preview card and the share button are all
                // hidden.
                if (feed.getResources() != null && feed.getResources().getData() != null &&
                        feed.getResources().getData().size() > 0 && feed.getResources().getData().get(0).getPath() != null &&
                        !"".equals(feed.getResources().getData().get(0).getPath())) {
                    vh.shareBTN.setVisibility(View.VISIBLE);

                    // An IMAGE resource is loaded from getUrlPath into photoIMG. Any other type
                    // becomes a link preview loaded from getPath, with its title, description and
                    // url shown on previewCard.
                    if (ResourceType.IMAGE.getType().equalsIgnoreCase(feed.getResources().getData().get(0).getType())) {// Image View
                        vh.photoIMG.setVisibility(View.VISIBLE);

                        Picasso.with(context).load(feed.getResources().getData().get(0).getUrlPath()).placeholder(R.color.background_gray2).into(vh.photoIMG);
                        vh.previewCard.setVisibility(View.GONE);
                        vh.shareBTN.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Shares whatever drawable photoIMG holds at tap time, together
                                // with the feed text.
                                listener.shareImage(vh.photoIMG, feed.getText());
                            }
                        });
                    } else {// Preview
                        vh.photoIMG.setVisibility(View.GONE);
                        vh.previewCard.setVisibility(View.VISIBLE);

                        Picasso.with(context).load(feed.getResources().getData().get(0).getPath()).placeholder(R.color.background_gray2).into(vh.previewIMG);
                        vh.titlePreviewTXV.setText(feed.getResources().getData().get(0).getTitle());
                        vh.descriptionPreviewTXV.setText(feed.getResources().getData().get(0).getDescription());
                        vh.linkPreviewTXV.setText(feed.getResources().getData().get(0).getUrl());

                        vh.previewCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Both the preview tap and the share button read the first
                                // resource again at tap time, from the feed captured for this
                                // bind.
                                listener.openLink(feed.getResources().getData().get(0).getUrl());
                            }
                        });
                        vh.shareBTN.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.shareLink(feed.getResources().getData().get(0));
                            }
                        });
                    }
                } else {
                    vh.photoIMG.setVisibility(View.GONE);
                    vh.previewCard.setVisibility(View.GONE);
                    vh.shareBTN.setVisibility(View.GONE);
                }

                // A non-null rating value in the feed's context user action marks the post as
                // already rated. That state gets the orange star, the button text colour and the
                // "rated" text; otherwise the default star and evaluate_this_post are shown.
                if (feed.getContextUserAction() != null && feed.getContextUserAction().getRating() != null && feed.getContextUserAction().getRating().getValue() != null) {
                    vh.starIMG.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_orange));
                    vh.starTXV.setTextColor(ContextCompat.getColor(context, R.color.button_text_color));
                    vh.starTXV.setText(context.getString(R.string.rated));
                } else {
                    vh.starIMG.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_feed));
                    vh.starTXV.setTextColor(ContextCompat.getColor(context, R.color.text));
                    vh.starTXV.setText(context.getString(R.string.evaluate_this_post));
                }

                // Banner de anuncio somente para a comunidade configurada no build
                if (Comunity.CONVERSA_GLOBO.getId().intValue() == BuildConfig.COMMUNITY.intValue()) {

                    // Closing hides this row's banner and stores loadBanner = false in the app
                    // preferences. Later binds then read false and hide the banner on every row.
                    vh.closeBannerIMG.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            vh.addsLayout.setVisibility(View.GONE);
                            vh.adsCard.setVisibility(View.GONE);
                            ((BaseFragment) fragment).getBaseActivity().getAppPreference().setLoadBanner(false);
                        }
                    });

                    // Tapping the banner starts an ACTION_VIEW intent for a market: URI from the
                    // adapter's context.
                    vh.adsCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.weltanix.ecglobalapp")));
                        }
                    });

                    // The banner shows on adapter positions that are multiples of 15 (15, 30, 45…)
                    // while the preference allows it, and expand animates it open. Every other row
                    // hides it explicitly, so a recycled holder does not keep a banner.
                    if (position % 15 == 0 && ((BaseFragment) fragment).getBaseActivity().getAppPreference().isLoadBanner()) {
                        vh.addsLayout.setVisibility(View.VISIBLE);
                        vh.adsCard.setVisibility(View.VISIBLE);
                        HomeAdapter.expand(vh.addsLayout);
                    } else {
                        vh.addsLayout.setVisibility(View.GONE);
                        vh.adsCard.setVisibility(View.GONE);
                    }
                }


            } else {// Projects/Projects Questions/Social Points Info
                vh.mainInfoCard.setVisibility(View.GONE);
                vh.mainProjectSocialPointCard.setVisibility(View.VISIBLE);

                // Each question type sets its own background colour and label on the type card:
                // open question, survey, quiz and poll.
                if (feed.getType().equalsIgnoreCase(FeedType.OPEN_QUESTION.getType())) {
                    vh.mainProjectSocialPointLayout.setBackgroundResource(R.color.open);
                    vh.typeTXV.setText(context.getString(R.string.open));
                } else if (feed.getType().equalsIgnoreCase(FeedType.SURVEY.getType())) {
                    vh.mainProjectSocialPointLayout.setBackgroundResource(R.color.survey);
                    vh.typeTXV.setText(context.getString(R.string.mini_survey));
                } else if (feed.getType().equalsIgnoreCase(FeedType.QUIZ.getType())) {
                    vh.mainProjectSocialPointLayout.setBackgroundResource(R.color.quiz);
                    vh.typeTXV.setText(context.getString(R.string.quiz));
                } else if (feed.getType().equalsIgnoreCase(FeedType.POLL.getType())) {
                    vh.mainProjectSocialPointLayout.setBackgroundResource(R.color.poll);
                    vh.typeTXV.setText(context.getString(R.string.poll));
                }

                // Tapping anywhere on the coloured type card opens the feed detail, the same call
                // the dialog card makes.
                vh.mainProjectSocialPointLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.detail(feed);
                    }
                });

            }
        }
    }

    /**
     * Detail user
     *
     * @param user
     */
    private void detailUser(User user) {
        // Passes the tapped author (id only) together with the adapter's user to the listener.
        listener.detailPersonOpion(user, this.user);
    }

    @Override
    public int getItemCount() {
        // The extra item is the header. A null lFeed gives 0 items, header included, while an
        // empty lFeed gives 1, the header alone.
        if (lFeed != null) {
            return lFeed.size() + 1;
        } else {
            return 0;
        }
    }

    /**
     * Measures the view's wrap-content height, collapses it to 0 and animates the height back up
     * over 500 ms. On the last frame the height is set to WRAP_CONTENT, so later content changes
     * still resize the view. Example: a target of 300 px at interpolatedTime 0.5 gives a height of
     * 150.
     */
    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targtetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targtetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the animation framework that the view's bounds change on each frame,
                // because applyTransformation rewrites the height and requests a layout.
                return true;
            }
        };

        a.setDuration(500);
        v.startAnimation(a);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_FEED;
        }
    }
}
