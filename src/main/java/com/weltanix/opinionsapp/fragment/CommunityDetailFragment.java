/*
 * Shows one community's feed as a paged, swipeable list, with a rating dialog and image and link
 * sharing. newInstance packs the user, community and configuration into arguments, which onCreate
 * reads back. onViewCreated applies the configured colors, wires the list, button, scroll paging
 * and swipe handling, and then asks findFeed for the first page. Every network operation started
 * here is stored in the shared field action. The three onSynchronizeCompleted methods and
 * onSynchronizeFailed branch on that field's runtime type, so the most recently started operation
 * decides how a result is handled. Paging depends on isFirstPage, after, loadingMoreFeed and
 * fromLoadMore together.
 */
package com.weltanix.opinionsapp.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v13.app.FragmentCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weltanix.R;
import com.weltanix.opinionsapp.BaseActivity;
import com.weltanix.opinionsapp.ReturnActivity;
import com.weltanix.opinionsapp.Util;
import com.weltanix.opinionsapp.adapter.FeedCommunityAdapter;
import com.weltanix.opinionsapp.connection.Action;
import com.weltanix.opinionsapp.connection.DeleteFeed;
import com.weltanix.opinionsapp.connection.FindFeed;
import com.weltanix.opinionsapp.connection.RateFeed;
import com.weltanix.opinionsapp.connection.UnfollowFeed;
import com.weltanix.opinionsapp.dao.AppPreference;
import com.weltanix.opinionsapp.listener.FeedActionListener;
import com.weltanix.opinionsapp.model.Community;
import com.weltanix.opinionsapp.model.CommunityConfiguration;
import com.weltanix.opinionsapp.model.ConfigurationColor;
import com.weltanix.opinionsapp.model.Feed;
import com.weltanix.opinionsapp.model.ProjectPoint;
import com.weltanix.opinionsapp.model.RatingData;
import com.weltanix.opinionsapp.model.ResourceData;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.UserAction;
import com.weltanix.opinionsapp.model.enums.ConfigurationColorType;
import com.weltanix.opinionsapp.model.enums.RatingType;
import com.github.brnunes.swipeablerecyclerview.SwipeableRecyclerViewTouchListener;
import com.melnykov.fab.FloatingActionButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Implements the refresh listener for the pull-to-refresh gesture and FeedActionListener, so the
 * adapter's rows can call back into detail, rate, openRateDialog, openLink and the share methods.
 */
public class CommunityDetailFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, FeedActionListener {

    /**
     * Argument keys shared by newInstance and onCreate; a key changed in one place alone leaves
     * the matching field null.
     */
    private static final String ARG_USER = "user";
    private static final String ARG_COMMUNITY = "community";
    private static final String ARG_COMMUNITY_CONFIGURATION = "configuration";

    private User user;
    private Community community;
    private CommunityConfiguration communityConfiguration;

    private View view;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SwipeRefreshLayout swipeRefreshDialog;
    private LinearLayoutManager mLayoutManager;
    private FloatingActionButton fab;

    /**
     * Scroll metrics, rewritten on each downward scroll event and used only for the load-more
     * test.
     */
    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;
    private LinearLayout noItemLayout;
    private TextView noItemTXV;
    /**
     * Index in lFeed of the feed whose dialog was opened last; the RateFeed result is written back
     * at this index.
     */
    private Integer ratePosition;
    /**
     * Current list, also handed to the adapter: a first page or refresh replaces it, load-more
     * appends to it, swipes remove from it and onResume inserts at its top.
     */
    private List<Feed> lFeed;
    /**
     * The operation started most recently; the result callbacks use its type to tell which request
     * answered.
     */
    private Action action;
    /**
     * Gate for scroll paging: cleared when a load-more starts, set again when a page arrives with
     * a non-empty cursor or when a load-more fails.
     */
    private boolean loadingMoreFeed = true;
    /**
     * Paging cursor returned with each page; an empty string means there are no further pages.
     */
    private String after;
    /**
     * Selects whether findFeed sends an empty cursor with true or the stored cursor with false.
     */
    private boolean isFirstPage;
    private Action pastAction;
    /**
     * Tells the list callback whether to append the incoming page or replace the list.
     */
    protected boolean fromLoadMore = false;
    private BaseActivity baseActivity;
    /**
     * Self reference handed to FragmentCompat.requestPermissions, so the answer comes back to
     * onRequestPermissionsResult here.
     */
    private CommunityDetailFragment fragment = this;
    private AppPreference appPreference;

    //Permission
    private static final int MY_PERMISSIONS_REQUEST_SHARE = 1;
    /**
     * Image captured in shareImage and kept while a permission prompt is open, so
     * shareImagePermissed can still write it afterwards.
     */
    private Bitmap bitmapToShare;

    /**
     * Packs the three objects as Serializable arguments, which lets the system recreate the
     * fragment with the same data.
     */
    public static CommunityDetailFragment newInstance(User user, Community community, CommunityConfiguration communityConfiguration) {
        CommunityDetailFragment fragment = new CommunityDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, user);
        args.putSerializable(ARG_COMMUNITY, community);
        args.putSerializable(ARG_COMMUNITY_CONFIGURATION, communityConfiguration);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference store is taken from the activity here and read again in onResume to pick
        // up newly created feeds.
        baseActivity = getBaseActivity();
        appPreference = baseActivity.getAppPreference();
        // Without arguments the user, community and configuration fields stay null.
        if (getArguments() != null) {
            user = (User) getArguments().getSerializable(ARG_USER);
            community = (Community) getArguments().getSerializable(ARG_COMMUNITY);
            communityConfiguration = (CommunityConfiguration)  getArguments().getSerializable(ARG_COMMUNITY_CONFIGURATION);
        }
    }

    /**
     * Replaces action with a FindFeed so that the result callbacks treat the next answer as a
     * page. The placeholder text appears only when there is nothing to show yet, so items already
     * loaded stay visible during a refresh or load-more. For example, the first call sends an
     * empty cursor and true, while a later page sends the stored cursor and false.
     */
    private void findFeed() {
        action = new FindFeed(getBaseActivity(), this);
        if (lFeed == null || lFeed.size() == 0) {
            notifyScreen(getString(R.string.loading_feed));
        }
        showProgress();
        if (isFirstPage) {
            action.execute(user, "", true, community.getId());
        } else {
            action.execute(user, after, false, community.getId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feed, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so that snackbars can be anchored to this view from the callbacks.
        this.view = view;
        init(view);
        // Set before findFeed below so that the first request asks for the first page.
        isFirstPage = true;
        // Marks this fragment as the current one; every result callback returns early once another
        // fragment has taken its place.
        getBaseActivity().actualFragment = CommunityDetailFragment.this;

        // Configured colors apply only when the list has at least one entry. Tags are matched
        // without regard to case, so a later color with the same tag overrides an earlier one.
        // Color.parseColor throws IllegalArgumentException on a value it cannot parse.
        if (communityConfiguration != null && communityConfiguration.getColors() != null && communityConfiguration.getColors().size() > 0) {
            for (ConfigurationColor color : communityConfiguration.getColors()) {
                if (ConfigurationColorType.HEADER.getType().equalsIgnoreCase(color.getTag())) {
                    getBaseActivity().getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color.getHexadecimal())));
                }
                if (ConfigurationColorType.TEXTHEADER.getType().equalsIgnoreCase(color.getTag())) {
                    // The community name is wrapped in a font tag, so Html.fromHtml renders the
                    // title in the configured text color; the name is inserted without escaping.
                    getBaseActivity().getSupportActionBar().setTitle(Html.fromHtml("<font color=\"" + color.getHexadecimal() + "\">" + community.getName() + "</font>"));
                }
                if (ConfigurationColorType.STATUSBAR.getType().equalsIgnoreCase(color.getTag())) {
                    Window window = getBaseActivity().getWindow();
                    // Translucent status is cleared and system bar backgrounds are enabled so that
                    // the status bar color takes effect; setStatusBarColor exists only from
                    // Lollipop on.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.setStatusBarColor(Color.parseColor(color.getHexadecimal()));
                    }
                }
            }
            // Both branches clear the logo; only the configured branch also hides the up arrow.
            getBaseActivity().getSupportActionBar().setLogo(null);
            getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            getBaseActivity().setTitle(community.getName());
            getBaseActivity().getSupportActionBar().setLogo(null);
        }

        // setAdapter replaces this layout manager later. The scroll listener reads the field at
        // scroll time, so it always measures the manager currently attached.
        mLayoutManager = new LinearLayoutManager(getBaseActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        mSwipeRefreshLayout.setColorSchemeResources(R.color.button_text_color, R.color.colorPrimary, R.color.button_text_color, R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // The first page is requested before the button and listeners are wired, and its answer
        // arrives later through onSynchronizeCompleted with a list.
        findFeed();

        // The create button is shown only to followers of the community. It is tied to list
        // scrolling and opens ReturnActivity with the user, the community id and the
        // CreateFeedFragment class name as extras.
        if (community.isFollowebByContextUser()) {
            fab.attachToRecyclerView(recyclerView);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getBaseActivity(), ReturnActivity.class);
                    intent.putExtra("user", user);
                    intent.putExtra("idCommunity", community.getId());
                    intent.putExtra("fragment", CreateFeedFragment.class.toString());
                    startActivity(intent);
                }
            });
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolling can trigger a load-more.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loadingMoreFeed) {
                        // Fires when the last item is on screen. For example, 5 visible children
                        // with the first at position 15 and 20 items in total gives 20 >= 20, so
                        // the next page is requested. The gate is cleared first, so further scroll
                        // events during the request do not start a second one.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loadingMoreFeed = false;
                            fromLoadMore = true;
                            isFirstPage = false;
                            showCardLoadMore();
                            findFeed();
                        }
                    }

                }
            }
        });

        //Swipe to delete own feed or unfollow another's
        final SwipeableRecyclerViewTouchListener swipeTouchListener =
                new SwipeableRecyclerViewTouchListener(recyclerView,
                        new SwipeableRecyclerViewTouchListener.SwipeListener() {
                            @Override
                            public boolean canSwipeLeft(int position) {
                                return true;
                            }

                            @Override
                            public boolean canSwipeRight(int position) {
                                return true;
                            }

                            @Override
                            public void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions) {
                                // Positions arrive in reverse order, so removing each one does not
                                // shift the indices still to be removed. isOwnFeed becomes true if
                                // any removed item's author id matches the user, compared without
                                // regard to case. The id sent is the one from the last position in
                                // the loop. The item is removed locally before the server call,
                                // and a failure does not restore it.
                                String idFeedToDelete = null;
                                boolean isOwnFeed = false;
                                for (int position : reverseSortedPositions) {
                                    if (lFeed.get(position).getAuthor().getId().equalsIgnoreCase(user.getId())) {
                                        isOwnFeed = true;
                                    }
                                    idFeedToDelete = lFeed.get(position).getId();
                                    lFeed.remove(position);
                                    mAdapter.notifyItemRemoved(position);
                                }
                                mAdapter.notifyDataSetChanged();
                                if (isOwnFeed) {
                                    deleteFeed(idFeedToDelete);
                                } else {
                                    unfollowFeed(idFeedToDelete);
                                }
                            }

                            @Override
                            public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {
                                String idFeedToDelete = null;
                                boolean isOwnFeed = false;
                                for (int position : reverseSortedPositions) {
                                    if (lFeed.get(position).getAuthor().getId().equalsIgnoreCase(user.getId())) {
                                        isOwnFeed = true;
                                    }
                                    idFeedToDelete = lFeed.get(position).getId();
                                    lFeed.remove(position);
                                    mAdapter.notifyItemRemoved(position);
                                }
                                mAdapter.notifyDataSetChanged();
                                if (isOwnFeed) {
                                    deleteFeed(idFeedToDelete);
                                } else {
                                    unfollowFeed(idFeedToDelete);
                                }
                            }
                        });

        recyclerView.addOnItemTouchListener(swipeTouchListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A feed created in another screen is handed over through preferences. It is put at the
        // top only when it belongs to this community and a list has already loaded.
        // notifyItemChanged(1) refreshes the row that used to be first, and the stored feed is
        // then overwritten with a new Feed object so that it is not inserted again on the next
        // resume.
        Feed feed = appPreference.getFeedInserted();

        if (feed != null && feed.getId() != null && community.getId().equals(feed.getCommunityId()) && lFeed != null) {
            lFeed.add(0, feed);

            if (mAdapter != null) {
                mAdapter.notifyItemInserted(0);
                mAdapter.notifyItemChanged(1);
            }

            appPreference.setFeedInserted(new Feed());
        }
    }

    /**
     * Must run before any of these views is used; onViewCreated calls it first.
     */
    private void init(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleListView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        noItemLayout = (LinearLayout) view.findViewById(R.id.noItemLayout);
        noItemTXV = (TextView) view.findViewById(R.id.noItemTXV);
    }

    @Override
    public void onRefresh() {
        // Clears the cursor but leaves isFirstPage as it is, so after a load-more the refresh
        // sends an empty cursor with false rather than with true.
        after = "";
        findFeed();
    }

    /**
     * Each call builds a new adapter and a new layout manager, so the whole list is rebound at the
     * top; the load-more path scrolls back afterwards. A null or empty list shows the no-feed
     * message, and only a non-empty list hides the overlay.
     */
    private void setAdapter(List<Feed> lFeed) {

        if (lFeed != null && lFeed.size() != 0) {
            noItemLayout.setVisibility(View.GONE);
        }else {
            noItemLayout.setVisibility(View.VISIBLE);
            notifyScreen(getString(R.string.no_feed));
        }

        mAdapter = new FeedCommunityAdapter(lFeed, user, getBaseActivity(), this, community);
        mLayoutManager = new LinearLayoutManager(getBaseActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * One overlay serves the loading, empty and error texts; only setAdapter with a non-empty list
     * hides it again.
     */
    private void notifyScreen(String msg) {
        noItemLayout.setVisibility(View.VISIBLE);
        noItemTXV.setText(msg);
    }

    /**
     * The snackbar stays up indefinitely until hideCardLoadMore, which is called when a page
     * arrives or a FindFeed fails.
     */
    private void showCardLoadMore() {
        showSnackBar(view, getString(R.string.com_facebook_loading), Snackbar.LENGTH_INDEFINITE, R.color.white, R.color.colorPrimary);
    }

    private void hideCardLoadMore() {
        hideSnackBar();
    }

    /**
     * Synchronize completed
     */
    @Override
    public void onSynchronizeCompleted() {
        // A result that arrives after the activity has gone, or after another fragment has become
        // current, is dropped.
        if (getActivity() == null || !(getBaseActivity().actualFragment instanceof CommunityDetailFragment)){
            return;
        }
        // Delete and unfollow only stop the spinner and confirm here, since the swipe already
        // removed the row locally.
        if (action instanceof DeleteFeed) {
            mSwipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), getString(R.string.feed_deleted), Toast.LENGTH_LONG).show();
        }

        if (action instanceof UnfollowFeed) {
            mSwipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), getString(R.string.feed_unfollowed), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSynchronizeCompleted(Object o) {
        // Same guard as the other callbacks, so a result arriving after the fragment has been
        // replaced changes nothing.
        if (getActivity() == null || !(getBaseActivity().actualFragment instanceof CommunityDetailFragment)){
            return;
        }
        // The returned rating is stored in a new UserAction on the feed at ratePosition, so
        // reopening the dialog shows it as already rated. Stopping the dialog spinner lets the
        // rating bar listener accept changes again.
        if (action instanceof RateFeed) {
            Feed feed = lFeed.get(ratePosition);
            RatingData ratingData = (RatingData) o;
            feed.setContextUserAction(new UserAction());
            feed.getContextUserAction().setRating(ratingData);
            lFeed.set(ratePosition, feed);
            mAdapter.notifyDataSetChanged();
            swipeRefreshDialog.setRefreshing(false);
            Toast.makeText(getActivity(), getString(R.string.rating_feed), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSynchronizeCompleted(List<? extends Object> list, String after) {
        if (getActivity() == null || !(getBaseActivity().actualFragment instanceof CommunityDetailFragment)){
            return;
        }
        // Only FindFeed answers with a list, so its page is taken even when a rating, delete or
        // unfollow has been started since and replaced "action".
        // A load-more response is appended to the current list, while a first page or refresh
        // response replaces it. A null page adds nothing.
        if (fromLoadMore) {
            fromLoadMore = false;
            if (list != null) {
                lFeed.addAll((List<Feed>) list);
                setAdapter(lFeed);
                // setAdapter rebuilt the layout manager at the top, so this returns to the first
                // new item. For example, with 20 old items and 10 new ones the list holds 30, and
                // it scrolls to position 20.
                mLayoutManager.scrollToPosition(lFeed.size() - list.size());
            }
        } else {
            // A null page makes lFeed null here, and setAdapter then shows the no-feed message.
            lFeed = (List<Feed>) list;
            setAdapter(lFeed);
        }
        // Only an empty cursor stops paging; any other value, including null, allows the next
        // scroll to load more.
        if ("".equalsIgnoreCase(after)) {
            loadingMoreFeed = false;
        } else {
            loadingMoreFeed = true;
        }
        this.after = after;
        mSwipeRefreshLayout.setRefreshing(false);
        hideCardLoadMore();
    }

    @Override
    public void onSynchronizeFailed(String message) {
        if (getActivity() == null || !(getBaseActivity().actualFragment instanceof CommunityDetailFragment)){
            return;
        }
        // A page failure appears as a snackbar when items are showing and in the overlay when the
        // list is empty.
        if (action instanceof FindFeed) {
            hideCardLoadMore();
            if (lFeed != null && lFeed.size() != 0) {
                showSnackBar(view, message, Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_dark);
            } else {
                notifyScreen(message);
            }
            // A failed page keeps the cursor, so scrolling asks for it again.
            if (fromLoadMore) {
                fromLoadMore = false;
                loadingMoreFeed = true;
            }
            mSwipeRefreshLayout.setRefreshing(false);
        } else if (action instanceof DeleteFeed || action instanceof UnfollowFeed || action instanceof RateFeed) {
            mSwipeRefreshLayout.setRefreshing(false);
            showSnackBar(view, message, Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_dark);
            if (swipeRefreshDialog != null) {
                swipeRefreshDialog.setRefreshing(false);
            }
            showSnackBar(view, message, Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_dark);
        }
    }

    @Override
    public void detailChannel(Community community) {
        return;
    }

    @Override
    public void detailPersonOpion(User userOpion, User user) {
        return;
    }

    @Override
    public void detailProjectPoint(ProjectPoint point) {
        return;
    }

    @Override
    public void detail(Feed feed) {
        Intent intent = new Intent(getBaseActivity(), ReturnActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("feed", feed);
        intent.putExtra("fragment", CommentFeedFragment.class.toString());
        startActivity(intent);
    }

    @Override
    public void openRateDialog(final Feed feed, Integer position) {
        ratePosition = position;

        final Dialog dialogRating = new Dialog(getBaseActivity());
        dialogRating.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRating.setContentView(R.layout.dialog_rating_star);

        long average = Util.averageRatting(feed);
        long amount = Util.amountRatting(feed);

        final TextView averageTXV = (TextView) dialogRating.findViewById(R.id.averageTXV);
        final TextView statusRatingTXV = (TextView) dialogRating.findViewById(R.id.statusRatingTXV);
        final TextView evaluateTXV = (TextView) dialogRating.findViewById(R.id.evaluateTXV);
        swipeRefreshDialog = (SwipeRefreshLayout) dialogRating.findViewById(R.id.swipe_refresh_dialog);
        final RatingBar ratingBar = (RatingBar) dialogRating.findViewById(R.id.ratingBar);

        swipeRefreshDialog.setColorSchemeResources(R.color.button_text_color, R.color.colorPrimary, R.color.button_text_color, R.color.colorPrimary);
        swipeRefreshDialog.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshDialog.setRefreshing(false);
            }
        });

        statusRatingTXV.setVisibility(View.GONE);

        // An average of zero is treated as having no ratings. Singular and plural words are chosen
        // by value <= 1; for example, an average of 3 with 1 vote reads "3 stars" and "1 vote".
        if (average == 0) {
            evaluateTXV.setText(getString(R.string.be_the_first_to_evaluate));
            averageTXV.setVisibility(View.GONE);
        } else {
            averageTXV.setText(getString(R.string.average) + " " + average + " " + ((average <= 1) ? getString(R.string.star) : getString(R.string.stars)) + " - "
                    + getString(R.string.amount) + " " + amount + " " + (amount <= 1 ? getString(R.string.vote) : getString(R.string.votes)));
        }

        // Author ids are compared with equals here, which is case-sensitive, while the swipe
        // handlers ignore case.
        if (feed.getAuthor().getId().equals(user.getId())) {
            evaluateTXV.setText(getString(R.string.cant_rate_own_feed));
            statusRatingTXV.setVisibility(View.GONE);
            ratingBar.setVisibility(View.GONE);

            if (average == 0) {
                averageTXV.setVisibility(View.VISIBLE);
                averageTXV.setText(getString(R.string.no_rate));
            }

            dialogRating.show();

            return;
        }

        // A stored rating maps to stars from HATED 1 to LOVED 5; a value matching none of the
        // types leaves the bar and status text unset.
        if (feed.getContextUserAction() != null && feed.getContextUserAction().getRating() != null && feed.getContextUserAction().getRating().getValue() != null) {
            evaluateTXV.setText(getString(R.string.your_rate));
            statusRatingTXV.setVisibility(View.VISIBLE);
            ratingBar.setIsIndicator(true);

            String value = feed.getContextUserAction().getRating().getValue();
            if (value.equals(RatingType.HATED.getType())) {
                ratingBar.setRating(1.0f);
                statusRatingTXV.setText(getString(R.string.hated));
            } else if (value.equals(RatingType.DISLIKED.getType())) {
                ratingBar.setRating(2.0f);
                statusRatingTXV.setText(getString(R.string.disliked));
            } else if (value.equals(RatingType.NEUTRAL.getType())) {
                ratingBar.setRating(3.0f);
                statusRatingTXV.setText(getString(R.string.neutral));
            } else if (value.equals(RatingType.LIKED.getType())) {
                ratingBar.setRating(4.0f);
                statusRatingTXV.setText(getString(R.string.liked));
            } else if (value.equals(RatingType.LOVED.getType())) {
                ratingBar.setRating(5.0f);
                statusRatingTXV.setText(getString(R.string.loved));
            }
        } else {
            ratingBar.setIsIndicator(false);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // While a rating request is in progress, further changes are ignored so that
                    // only one request is sent; a bar dragged back to no star sends nothing.
                    if (swipeRefreshDialog.isRefreshing() || rating < 1) {
                        return;
                    }

                    statusRatingTXV.setVisibility(View.VISIBLE);
                    RatingType ratingType = null;
                    // Ratings map to types by exact star values 1 to 5.
                    if (rating == 1.0f) {
                        ratingType = RatingType.HATED;
                        statusRatingTXV.setText(getString(R.string.hated));
                    } else if (rating == 2.0f) {
                        ratingType = RatingType.DISLIKED;
                        statusRatingTXV.setText(getString(R.string.disliked));
                    } else if (rating == 3.0f) {
                        ratingType = RatingType.NEUTRAL;
                        statusRatingTXV.setText(getString(R.string.neutral));
                    } else if (rating == 4.0f) {
                        ratingType = RatingType.LIKED;
                        statusRatingTXV.setText(getString(R.string.liked));
                    } else if (rating == 5.0f) {
                        ratingType = RatingType.LOVED;
                        statusRatingTXV.setText(getString(R.string.loved));
                    }

                    rate(feed.getId(), ratingType);
                }
            });
        }

        dialogRating.show();
    }

    @Override
    public void rate(String idFeed, RatingType ratingType) {
        action = new RateFeed(getBaseActivity(), this);
        swipeRefreshDialog.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshDialog.setRefreshing(true);
            }
        });
        action.execute(user, idFeed, ratingType);
    }

    @Override
    public void openLink(String url) {
        // A null or empty URL is ignored; if no app handles the intent, startActivity throws
        // ActivityNotFoundException.
        if (!(url == null || "".equals(url))) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }

    /**
     * Posted to the view's queue so that the spinner also shows when this is called before the
     * layout has been laid out.
     */
    private void showProgress() {
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * Unfollow sends the feed id together with the user, while delete sends only the id.
     */
    private void unfollowFeed(String idFeedToDelete) {
        action = new UnfollowFeed(getBaseActivity(), this);
        showProgress();
        action.execute(idFeedToDelete, user);
    }

    private void deleteFeed(String idFeedToDelete) {
        action = new DeleteFeed(getBaseActivity(), this);
        showProgress();
        action.execute(idFeedToDelete);
    }

    @Override
    public void shareImage(ImageView imageToShare, String titleToShare) {
        bitmapToShare = null;
        imageToShare.setDrawingCacheEnabled(true);
        bitmapToShare = imageToShare.getDrawingCache();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Util.isStorageAllowed(getContext())) {
                FragmentCompat.requestPermissions(fragment,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_SHARE);
                return;
            }
        }
        shareImagePermissed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_SHARE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareImagePermissed();
                } else {
                    // A denial leaves the bitmap stored and shows a message instead of sharing.
                    showSnackBar(view, getString(R.string.camera_permission_is_required), Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_light);
                }
                break;
            }
        }
    }

    public void shareImagePermissed() {
        // Writes to one fixed path, replacing the previous image each time, as a JPEG at quality
        // 100. Any exception is printed, and the share intent is still sent with the file's URI.
        File pictureFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/image.jpg");
        try {
            pictureFile.createNewFile();
            FileOutputStream oStream = new FileOutputStream(pictureFile);
            bitmapToShare.compress(Bitmap.CompressFormat.JPEG, 100, oStream);
            oStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pictureFile));
        startActivity(Intent.createChooser(share, "Share via"));
    }

    @Override
    public void shareLink(ResourceData resourceToShare) {
        String pathToShare = resourceToShare.getPath();
        String titleToShare = resourceToShare.getTitle();
        String descriptionToShare = resourceToShare.getDescription();
        String urlToShare = resourceToShare.getUrl();

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, (urlToShare.toLowerCase().contains("http://") || urlToShare.toLowerCase().contains("https://"))? urlToShare : "http://"+urlToShare );

        startActivity(Intent.createChooser(share, "Share"));
    }
}
