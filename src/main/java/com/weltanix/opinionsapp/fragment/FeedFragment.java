/*
 * Shows a paged list of feed items in two modes, the general feed and the items the user created,
 * switched from the options menu. It also handles swiping items away, rating, sharing and opening
 * links from the list. Each request is an Action kept in the shared "action" field and started
 * with execute, and the onSynchronizeCompleted and onSynchronizeFailed overrides decide what to
 * update from the class of that action or from the isFeed mode. Paging uses the "after" cursor
 * from the last response together with isFirstPage and fromLoadMore: the scroll listener sets
 * these before calling findFeed, and the success callback then either replaces lFeed or appends to
 * it. The callbacks do nothing once the fragment has no activity or the activity's actualFragment
 * is no longer a FeedFragment.
 */
package com.weltanix.opinionsapp.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v13.app.FragmentCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weltanix.BuildConfig;
import com.weltanix.R;
import com.weltanix.opinionsapp.BaseActivity;
import com.weltanix.opinionsapp.ReturnActivity;
import com.weltanix.opinionsapp.Util;
import com.weltanix.opinionsapp.adapter.FeedAdapter;
import com.weltanix.opinionsapp.connection.Action;
import com.weltanix.opinionsapp.connection.DeleteFeed;
import com.weltanix.opinionsapp.connection.FindFeed;
import com.weltanix.opinionsapp.connection.FindMyFeed;
import com.weltanix.opinionsapp.connection.RateFeed;
import com.weltanix.opinionsapp.connection.UnfollowFeed;
import com.weltanix.opinionsapp.dao.AppPreference;
import com.weltanix.opinionsapp.listener.FeedActionListener;
import com.weltanix.opinionsapp.model.Community;
import com.weltanix.opinionsapp.model.Feed;
import com.weltanix.opinionsapp.model.ProjectPoint;
import com.weltanix.opinionsapp.model.ResourceData;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.enums.RatingType;
import com.github.brnunes.swipeablerecyclerview.SwipeableRecyclerViewTouchListener;
import com.melnykov.fab.FloatingActionButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Serves as the list's pull-to-refresh listener and as the FeedActionListener that setAdapter
 * hands to each new FeedAdapter, so item taps and actions in the rows come back to the methods
 * below.
 */
public class FeedFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, FeedActionListener {

    /**
     * Bundle key under which newInstance stores the User and onCreate reads it back.
     */
    private static final String ARG_USER = "user";
    /**
     * Request code that ties the storage permission request in shareImage to its answer in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_SHARE = 1;

    private View view;
    private User user;
    /**
     * Items currently shown; each adapter is built over this same list, so removals in the swipe
     * handlers and appends on load-more change what the adapter sees.
     */
    private List<Feed> lFeed;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    /**
     * True for the general feed, false for the user's created items; it picks the Action in
     * findFeed and which load-more gate the scroll listener and the callbacks use.
     */
    private boolean isFeed;
    /**
     * When true, findFeed asks for the first page with an empty cursor; the scroll listener clears
     * it to ask for the page after "after".
     */
    private boolean isFirstPage;
    /**
     * Paging cursor returned with the last page; an empty string closes paging for the current
     * mode.
     */
    private String after;
    /**
     * Per-mode gates for the scroll listener: each is cleared while a next page is requested and
     * after a response with an empty cursor, and set again when a response carries a cursor or a
     * load-more fails.
     */
    private boolean loadingMoreFeed = true;
    private boolean loadingMoreMyFeed = true;
    /**
     * Layout positions sampled by the scroll listener on each downward scroll.
     */
    int pastVisiblesItems;
    int totalItemCount;
    int visibleItemCount;
    /**
     * The second layout is the spinner inside the rating dialog, assigned in openRateDialog and
     * read by the rating request, its callbacks and the rating bar listener.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout, swipeRefreshDialog;
    private LinearLayoutManager mLayoutManager;
    private FloatingActionButton fab;
    private LinearLayout noItemLayout;
    private TextView noItemTX;
    /**
     * Holds the most recently started request; the callbacks check its class to tell which request
     * finished, so starting a new one changes what they see.
     */
    private Action action, pastAction;
    private BaseActivity baseActivity;
    private AppPreference appPreference;
    private TextView noItemTXV;
    /**
     * Set by the scroll listener so the next successful page is appended to lFeed instead of
     * replacing it, and cleared once that page succeeds or fails.
     */
    protected boolean fromLoadMore = false;
    /**
     * Reference to this fragment, used as the target of the permission request in shareImage.
     */
    private FeedFragment fragment = this;
    /**
     * Bitmap taken in shareImage and kept so shareImagePermissed can still write it after the
     * permission answer arrives.
     */
    private Bitmap bitmapToShare;

    /**
     * Stores the user as a Serializable argument, which onCreate reads back, also when the
     * framework recreates the fragment from its arguments.
     */
    public static FeedFragment newInstance(User user) {
        FeedFragment fragment = new FeedFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public no-argument constructor the framework uses to recreate the fragment; the user reaches
     * it through newInstance.
     */
    public FeedFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Caches the activity and its preferences, then reads the user saved by newInstance;
        // without arguments the user field stays null.
        baseActivity = getBaseActivity();
        appPreference = baseActivity.getAppPreference();
        if (getArguments() != null) {
            user = (User) getArguments().getSerializable(ARG_USER);
        }
        // Needed so the framework calls onCreateOptionsMenu and the filter menu appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_filter, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The other list starts at its own first page, not at this list's cursor.
        isFirstPage = true;
        // Any item other than the feed item shows the user's created items; both branches reload
        // through findFeed with the first-page flag set above.
        if (item.getItemId() == R.id.feed) {
            getBaseActivity().setTitle(getString(R.string.feed));
            isFeed = true;
            findFeed();
        } else {
            isFeed = false;
            getBaseActivity().setTitle(getString(R.string.created));
            findFeed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, including its first display and the return from the
        // create or comment screens it starts, the current mode is reloaded from its first page.
        isFirstPage = true;
        findFeed();
    }

    /**
     * Builds a new request for the current mode, stores it in "action" and starts it. A first page
     * sends an empty cursor, and a later page sends the cursor saved from the last response: after
     * a response with cursor "x", a load-more sends (user, "x", false, created).
     */
    private void findFeed() {
        Object created;
        if (isFeed) {
            action = new FindFeed(getBaseActivity(), this);
            created = BuildConfig.COMMUNITY;
        } else {
            action = new FindMyFeed(getBaseActivity(), this);
            created = true;
        }
        // The placeholder text only appears while nothing is listed, so reloading a filled list
        // keeps its items visible under the spinner.
        if (lFeed == null || lFeed.size() == 0) {
            if (isFeed) {
                notifyScreen(getString(R.string.loading_feed));
            } else {
                notifyScreen(getString(R.string.loading_my_feed));
            }
        }
        showProgress();
        if (isFirstPage) {
            // The last two are the first-page marker and FindFeed's community or FindMyFeed's flag
            // for the user's own created items.
            action.execute(user, "", true, created);
        } else {
            action.execute(user, after, false, created);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_feed, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;

        init(view);
        // Set after init and before the onResume that follows, so the first load is the general
        // feed's first page.
        isFeed = true;
        isFirstPage = true;

        // Registers this fragment as the activity's current one; every callback checks this before
        // touching views.
        getBaseActivity().actualFragment = this;
        getBaseActivity().setTitle(getString(R.string.feed));

        mLayoutManager = new LinearLayoutManager(getBaseActivity()); // Creating a layout Manager
        recyclerView.setLayoutManager(mLayoutManager); // Setting the layout Manager
        recyclerView.setHasFixedSize(true); // Letting the system know that the list objects are of fixed size
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        mSwipeRefreshLayout.setColorSchemeResources(R.color.button_text_color, R.color.colorPrimary, R.color.button_text_color, R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // The button follows the list's scrolling, and a click opens ReturnActivity with the user
        // and the class name of CreateFeedFragment as extras.
        fab.attachToRecyclerView(recyclerView);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseActivity(), ReturnActivity.class);
                intent.putExtra("user", user);
                intent.putExtra("fragment", CreateFeedFragment.class.toString());
                startActivity(intent);
            }
        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolls can reach the end of the list, so upward ones skip the
                // check.
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    // Loads more when the current mode's gate is open and the last visible row is
                    // the last item: with 10 items, 4 rows on screen and the first visible at
                    // position 6, 4 + 6 >= 10 starts the request.
                    if ((((loadingMoreFeed && isFeed) || (loadingMoreMyFeed && !isFeed)) && ((visibleItemCount + pastVisiblesItems) >= totalItemCount))) {

                        // Closing the gate first keeps the following scroll events from starting a
                        // second request for the same page before the answer arrives.
                        if (isFeed) {
                            loadingMoreFeed = false;
                        } else {
                            loadingMoreMyFeed = false;
                        }
                        fromLoadMore = true;
                        isFirstPage = false;
                        showCardLoadMore();
                        findFeed();
                    }

                }
            }
        });
        // Both swipe directions are allowed for every row and handled the same way: the rows are
        // removed from the list at once and a delete or unfollow request follows.
        SwipeableRecyclerViewTouchListener swipeTouchListener = new SwipeableRecyclerViewTouchListener(recyclerView, new SwipeableRecyclerViewTouchListener.SwipeListener() {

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
                String id = null;
                boolean ownFeed = false;
                // Positions come in descending order, so removing one does not shift those still
                // to be removed. If any swiped row's author id matches the user's id, ignoring
                // case, the request is a delete, otherwise an unfollow; either way it carries the
                // id of the last position in the array.
                for (int position : reverseSortedPositions) {
                    if (lFeed.get(position).getAuthor().getId().equalsIgnoreCase(user.getId())) {
                        ownFeed = true;
                    }
                    id = lFeed.get(position).getId();
                    lFeed.remove(position);
                    mAdapter.notifyItemRemoved(position);
                }
                // Redraws the whole list after the per-item removal notices.
                mAdapter.notifyDataSetChanged();
                if (ownFeed) {
                    deleteFeed(id);
                } else {
                    unfollowFeed(id);
                }
            }

            @Override
            public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {
                // Same handling as a left swipe.
                String id = null;
                boolean ownFeed = false;
                for (int position : reverseSortedPositions) {
                    if (lFeed.get(position).getAuthor().getId().equalsIgnoreCase(user.getId())) {
                        ownFeed = true;
                    }
                    id = lFeed.get(position).getId();
                    lFeed.remove(position);
                    mAdapter.notifyItemRemoved(position);
                }
                mAdapter.notifyDataSetChanged();
                if (ownFeed) {
                    deleteFeed(id);
                } else {
                    unfollowFeed(id);
                }
            }
        });
        recyclerView.addOnItemTouchListener(swipeTouchListener);
    }

    /**
     * Looks up the views of fragment_feed; it has to run before any listener or callback below
     * reaches these fields.
     */
    private void init(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleListView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        noItemLayout = (LinearLayout) view.findViewById(R.id.noItemLayout);
        noItemTXV = (TextView) view.findViewById(R.id.noItemTXV);
    }

    /**
     * Clears the cursor and reloads the current mode; findFeed still takes its first-page choice
     * from isFirstPage.
     */
    @Override
    public void onRefresh() {
        after = "";
        findFeed();
    }

    /**
     * Builds a new adapter and a new layout manager for every response, appends included, which
     * puts the list back at its top; the load-more path then scrolls to the first new item. Since
     * mLayoutManager is replaced, the scroll listener reads positions from the new one. A null or
     * empty list shows the no-items text.
     */
    private void setAdapter(List<Feed> lFeed) {
        if (lFeed == null || lFeed.size() == 0) {
            noItemLayout.setVisibility(View.VISIBLE);
            notifyScreen(getString(R.string.no_feed));
        } else {
            noItemLayout.setVisibility(View.GONE);
        }
        mAdapter = new FeedAdapter(lFeed, user, getBaseActivity(), this);
        mLayoutManager = new LinearLayoutManager(getBaseActivity()); // Creating a layout Manager
        recyclerView.setLayoutManager(mLayoutManager); // Setting the layout Manager
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Shows the placeholder layout with the given message; the list view itself is left as it is.
     */
    private void notifyScreen(String message) {
        noItemLayout.setVisibility(View.VISIBLE);
        noItemTXV.setText(message);
    }

    /**
     * Indefinite snackbar that stays until hideCardLoadMore dismisses it when a page succeeds or
     * fails.
     */
    private void showCardLoadMore() {
        showSnackBar(view, getString(R.string.com_facebook_loading), Snackbar.LENGTH_INDEFINITE,
                R.color.white, R.color.colorPrimary);
    }

    private void hideCardLoadMore() {
        hideSnackBar();
    }

    /**
     * Completion without data acts only when the current action is a delete or an unfollow: it
     * stops the list spinner and shows a toast, since the rows were already removed when swiped.
     */
    @Override
    public void onSynchronizeCompleted() {
        if (getActivity() != null && getBaseActivity().actualFragment instanceof FeedFragment) {
            if (action instanceof DeleteFeed) {
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), getString(R.string.feed_deleted), Toast.LENGTH_LONG).show();
            }
            if (action instanceof UnfollowFeed) {
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), getString(R.string.feed_unfollowed), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Completion with one object acts only for a rating; stopping the dialog spinner also lets the
     * rating bar send again.
     */
    @Override
    public void onSynchronizeCompleted(Object object) {
        if (getActivity() != null && getBaseActivity().actualFragment instanceof FeedFragment) {
            if (action instanceof RateFeed) {
                swipeRefreshDialog.setRefreshing(false);
                Toast.makeText(getActivity(), getString(R.string.rating_feed), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Page results: a first page or refresh replaces lFeed with the list received, while a
     * load-more appends to it.
     */
    @Override
    public void onSynchronizeCompleted(List<? extends Object> dataList, String after) {
        if (getActivity() != null && getBaseActivity().actualFragment instanceof FeedFragment) {
            // A page without data comes as null; a next page then adds nothing.
            if (dataList == null) {
                dataList = new ArrayList<Feed>();
            }
            // Routed by the list shown, as a rating, delete or unfollow started since then has
            // replaced "action".
            if (isFeed) {
                if (fromLoadMore) {
                    // Unchecked cast: the received list is taken to hold Feed items.
                    lFeed.addAll((Collection<? extends Feed>) dataList);
                    fromLoadMore = false;
                    setAdapter(lFeed);
                    // Scrolls to the first new item: with 20 items held and 10 received, the list
                    // holds 30 and position 20 is shown.
                    mLayoutManager.scrollToPosition(lFeed.size() - dataList.size());
                } else {
                    lFeed = (List<Feed>) dataList;
                    setAdapter(lFeed);
                }
                // An empty cursor closes this mode's load-more gate; any other value, null
                // included, opens it, because the empty-string comparison is false for null.
                if (("").equalsIgnoreCase(after)) {
                    loadingMoreFeed = false;
                } else {
                    loadingMoreFeed = true;
                }
                this.after = after;
                mSwipeRefreshLayout.setRefreshing(false);
                hideCardLoadMore();
            } else {
                // Same steps for the created-items list, using its own gate.
                if (fromLoadMore) {
                    lFeed.addAll((Collection<? extends Feed>) dataList);
                    fromLoadMore = false;
                    setAdapter(lFeed);
                    mLayoutManager.scrollToPosition(lFeed.size() - dataList.size());
                } else {
                    lFeed = (List<Feed>) dataList;
                    setAdapter(lFeed);
                }

                if (("").equalsIgnoreCase(after)) {
                    loadingMoreMyFeed = false;
                } else {
                    loadingMoreMyFeed = true;
                }
                this.after = after;
                mSwipeRefreshLayout.setRefreshing(false);
                hideCardLoadMore();
            }
        }
    }

    /**
     * Failures are routed by the class of the current action.
     */
    @Override
    public void onSynchronizeFailed(String reason) {
        if (getActivity() != null && getBaseActivity().actualFragment instanceof FeedFragment) {
            if (action instanceof FindFeed || action instanceof FindMyFeed) {
                hideCardLoadMore();
                // With nothing listed the reason replaces the placeholder text; otherwise it
                // appears in a snackbar over the list.
                if (lFeed == null || lFeed.size() == 0) {
                    notifyScreen(reason);
                } else {
                    showSnackBar(view, reason, Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_dark);
                }
                // A failed page keeps the cursor, so scrolling asks for it again.
                if (fromLoadMore) {
                    fromLoadMore = false;
                    if (isFeed) {
                        loadingMoreFeed = true;
                    } else {
                        loadingMoreMyFeed = true;
                    }
                }
                mSwipeRefreshLayout.setRefreshing(false);
            } else if (action instanceof DeleteFeed || action instanceof UnfollowFeed) {
                // The swiped rows stay removed from the list; only the spinner stops and the
                // reason is shown.
                mSwipeRefreshLayout.setRefreshing(false);
                showSnackBar(view, reason, Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_dark);
            } else if (action instanceof RateFeed) {
                // Stopping the dialog spinner lets the rating bar send again.
                swipeRefreshDialog.setRefreshing(false);
                showSnackBar(view, reason, Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_dark);
            }

        }
    }

    /**
     * Opens the comment screen in ReturnActivity, passing the user, the item and the class name of
     * CommentFeedFragment.
     */
    @Override
    public void detail(Feed feed) {
        Intent intent = new Intent(getBaseActivity(), ReturnActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("feed", feed);
        intent.putExtra("fragment", CommentFeedFragment.class.toString());
        startActivity(intent);
    }

    /**
     * Builds a rating dialog in one of three states: read-only for the user's own item, showing
     * the saved rating when the user already rated it, or an editable five-star bar that sends a
     * rating on each change.
     */
    @Override
    public void openRateDialog(final Feed feed, Integer index) {
        final Dialog dialog = new Dialog(getBaseActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rating_star);

        // Average and count come from Util; an average of 0 is treated as no ratings yet.
        final long averageRating = Util.averageRatting(feed);
        final long amountRatting = Util.amountRatting(feed);

        TextView averageTXV = (TextView) dialog.findViewById(R.id.averageTXV);
        final TextView statusRatingTXV = (TextView) dialog.findViewById(R.id.statusRatingTXV);
        TextView evaluateTXV = (TextView) dialog.findViewById(R.id.evaluateTXV);
        swipeRefreshDialog = (SwipeRefreshLayout) dialog.findViewById(R.id.swipe_refresh_dialog);
        RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.ratingBar);

        swipeRefreshDialog.setColorSchemeResources(R.color.button_text_color, R.color.colorPrimary, R.color.button_text_color, R.color.colorPrimary);

        swipeRefreshDialog.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshDialog.setRefreshing(false);
            }
        });

        statusRatingTXV.setVisibility(View.GONE);
        if (averageRating == 0) {
            evaluateTXV.setText(getString(R.string.be_the_first_to_evaluate));
            averageTXV.setVisibility(View.GONE);
        } else {
            // Joins the average and the count with singular or plural words; an average of 1 with
            // 3 votes uses R.string.star and R.string.votes.
            averageTXV.setText(getString(R.string.average) + " " + averageRating + " " +
                    getString(averageRating == 1 ? R.string.star : R.string.stars) +
                    " - " + getString(R.string.amount) + " " + amountRatting + " " +
                    getString(amountRatting == 1 ? R.string.vote : R.string.votes));
        }
        // Own items cannot be rated: the bar is hidden, an item with no ratings shows the
        // no-rating text, and the dialog opens early without a rating listener.
        if (feed.getAuthor().getId().equals(user.getId())) {
            evaluateTXV.setText(getString(R.string.cant_rate_own_feed));
            statusRatingTXV.setVisibility(View.GONE);
            ratingBar.setVisibility(View.GONE);
            if (averageRating == 0) {
                averageTXV.setVisibility(View.VISIBLE);
                averageTXV.setText(getString(R.string.no_rate));
            }
            dialog.show();
            return;
        }
        // An existing rating makes the bar an indicator and maps the stored value to 1 through 5
        // stars, from HATED to LOVED; a value matching none of the five leaves the bar and the
        // status text unset.
        if (feed.getContextUserAction() != null && feed.getContextUserAction().getRating() != null && feed.getContextUserAction().getRating().getValue() != null) {
            evaluateTXV.setText(getString(R.string.your_rate));
            statusRatingTXV.setVisibility(View.VISIBLE);
            ratingBar.setIsIndicator(true);
            String type = feed.getContextUserAction().getRating().getValue();

            if (type.equals(RatingType.HATED.getType())) {
                ratingBar.setRating(1);
                statusRatingTXV.setText(getString(R.string.hated));
            } else if (type.equals(RatingType.DISLIKED.getType())) {
                ratingBar.setRating(2);
                statusRatingTXV.setText(getString(R.string.disliked));
            } else if (type.equals(RatingType.NEUTRAL.getType())) {
                ratingBar.setRating(3);
                statusRatingTXV.setText(getString(R.string.neutral));
            } else if (type.equals(RatingType.LIKED.getType())) {
                ratingBar.setRating(4);
                statusRatingTXV.setText(getString(R.string.liked));
            } else if (type.equals(RatingType.LOVED.getType())) {
                ratingBar.setRating(5);
                statusRatingTXV.setText(getString(R.string.loved));
            }
        } else {
            // Otherwise the bar is editable and each accepted change sends a rating.
            ratingBar.setIsIndicator(false);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Changes made while a rating request is in flight are ignored, so one dialog
                    // sends at most one request at a time; a bar dragged back to no star sends
                    // nothing.
                    if (swipeRefreshDialog.isRefreshing() || rating < 1) {
                        return;
                    }
                    RatingType ratingType;
                    statusRatingTXV.setVisibility(View.VISIBLE);
                    // Whole star counts 1 to 5 map to HATED through LOVED; any other value leaves
                    // the type null, and it is still sent.
                    if (rating == 1) {
                        ratingType = RatingType.HATED;
                        statusRatingTXV.setText(getString(R.string.hated));
                    } else if (rating == 2) {
                        ratingType = RatingType.DISLIKED;
                        statusRatingTXV.setText(getString(R.string.disliked));
                    } else if (rating == 3) {
                        ratingType = RatingType.NEUTRAL;
                        statusRatingTXV.setText(getString(R.string.neutral));
                    } else if (rating == 4) {
                        ratingType = RatingType.LIKED;
                        statusRatingTXV.setText(getString(R.string.liked));
                    } else if (rating == 5) {
                        ratingType = RatingType.LOVED;
                        statusRatingTXV.setText(getString(R.string.loved));
                    } else {
                        ratingType = null;
                    }
                    rate(feed.getId(), ratingType);
                }
            });
        }
        dialog.show();
    }

    /**
     * Replaces "action" with a rating request, so the rating callbacks and the failure routing see
     * RateFeed. The spinner start is posted to the dialog view's queue, and it stays on until a
     * rating callback stops it, which blocks further sends from the bar.
     */
    @Override
    public void rate(String feedId, RatingType type) {
        action = new RateFeed(getBaseActivity(), this);
        swipeRefreshDialog.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshDialog.setRefreshing(true);
            }
        });
        action.execute(user, feedId, type);
    }

    /**
     * Null or empty links are ignored; the others open with ACTION_VIEW.
     */
    @Override
    public void openLink(String url) {
        if (url != null && !"".equals(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

    /**
     * Posts the refresh start to the layout's queue instead of setting it at once; the callbacks
     * stop it with setRefreshing(false).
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
     * Sends the id with the user; success is handled by the no-data onSynchronizeCompleted.
     */
    private void unfollowFeed(String id) {
        action = new UnfollowFeed(getBaseActivity(), this);
        showProgress();
        action.execute(id, user);
    }

    /**
     * Sends only the id; success is handled like an unfollow, with its own toast.
     */
    private void deleteFeed(String id) {
        action = new DeleteFeed(getBaseActivity(), this);
        showProgress();
        action.execute(id);
    }

    @Override
    public void detailChannel(Community community) {

    }

    @Override
    public void detailProjectPoint(ProjectPoint point) {

    }

    @Override
    public void detailPersonOpion(User userOpion, User user) {

    }

    /**
     * Captures the view's drawing cache as the bitmap to share. Below Android M, or when storage
     * is already allowed, it writes and shares right away; otherwise it asks for
     * WRITE_EXTERNAL_STORAGE and continues in onRequestPermissionsResult.
     */
    @Override
    public void shareImage(ImageView imageView, String text) {
        bitmapToShare = null;
        imageView.setDrawingCacheEnabled(true);
        bitmapToShare = imageView.getDrawingCache();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Util.isStorageAllowed(getContext())) {
                FragmentCompat.requestPermissions(fragment, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_SHARE);
            } else {
                shareImagePermissed();
            }
        } else {
            shareImagePermissed();
        }
    }

    /**
     * Only the share request code is handled; the first result decides, and a denial or an empty
     * result shows a snackbar instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_SHARE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareImagePermissed();
                } else {
                    showSnackBar(view, getString(R.string.camera_permission_is_required), Snackbar.LENGTH_LONG,
                            R.color.white, android.R.color.holo_red_light);
                }
                break;
        }
    }


    /**
     * Writes bitmapToShare as a JPEG at quality 100 to one fixed file name under external storage,
     * overwriting the contents of any earlier one, then sends a file Uri to a share chooser. A
     * write error is only printed, and the share intent is still sent.
     */
    public void shareImagePermissed() {

        // Write the bitmap to a file in the camera folder and share it
        File imageFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/" + "image" + ".jpg");
        try {
            imageFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(imageFile);
            bitmapToShare.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    /**
     * Shares the resource's url as plain text through a chooser.
     */
    @Override
    public void shareLink(ResourceData rd) {
        String path = rd.getPath();
        String title = rd.getTitle();
        String description = rd.getDescription();
        String url = rd.getUrl();

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, url.toLowerCase().contains("http://") || url.toLowerCase().contains("https://") ? url : "http://"+url);
        startActivity(Intent.createChooser(sendIntent,"Share"));
    }
}
