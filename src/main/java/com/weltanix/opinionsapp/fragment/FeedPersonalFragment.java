/*
 * Shows a paged list of one person's feed posts and uses the signed-in user to decide whether the
 * screen is the user's own feed or someone else's profile. Every server request is stored in the
 * single action field. The three onSynchronizeCompleted callbacks and onSynchronizeFailed branch
 * on the runtime type of that field, so starting a new request changes how later answers are
 * handled. Paging state lives in after, isFirstPage, fromLoadMore and loadingMoreMyFeed, which
 * findFeed, the scroll listener, onRefresh and the callbacks set in turn. Row actions come back
 * from the adapter through the FeedActionListener methods: swipe to delete or unfollow, rate, open
 * details, and share.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weltanix.R;
import com.weltanix.opinionsapp.ReturnActivity;
import com.weltanix.opinionsapp.Util;
import com.weltanix.opinionsapp.adapter.FeedAdapter;
import com.weltanix.opinionsapp.connection.Action;
import com.weltanix.opinionsapp.connection.DeleteFeed;
import com.weltanix.opinionsapp.connection.FindFeed;
import com.weltanix.opinionsapp.connection.FindMyFeed;
import com.weltanix.opinionsapp.connection.RateFeed;
import com.weltanix.opinionsapp.connection.UnfollowFeed;
import com.weltanix.opinionsapp.listener.FeedActionListener;
import com.weltanix.opinionsapp.model.Community;
import com.weltanix.opinionsapp.model.Feed;
import com.weltanix.opinionsapp.model.ProjectPoint;
import com.weltanix.opinionsapp.model.RatingData;
import com.weltanix.opinionsapp.model.ResourceData;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.UserAction;
import com.weltanix.opinionsapp.model.enums.RatingType;
import com.github.brnunes.swipeablerecyclerview.SwipeableRecyclerViewTouchListener;
import com.melnykov.fab.FloatingActionButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.List;

/**
 * Receives pull-to-refresh through OnRefreshListener and row actions from FeedAdapter through
 * FeedActionListener, since setAdapter passes this fragment as the listener.
 */
public class FeedPersonalFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, FeedActionListener {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_USER = "user";
    private static final String ARG_PERSON_DETAILED = "personDetailed";
    /**
     * Request code that onRequestPermissionsResult matches to resume a pending image share.
     */
    private static final int MY_PERMISSIONS_REQUEST_SHARE = 1;

    /**
     * Captured by shareImage and read by shareImagePermissed, possibly only after the permission
     * dialog returns, so it must stay set between those two calls.
     */
    private Bitmap bitmapToShare;

    private RecyclerView recyclerView;
    private FloatingActionButton fab;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayoutManager mLayoutManager;
    /**
     * List behind the adapter: a first page replaces it, a load-more appends to it, and swipes and
     * ratings edit it in place by position.
     */
    private List<Feed> lFeed;
    private RecyclerView.Adapter mAdapter;
    /**
     * Spinner inside the rating dialog that openRateDialog built most recently; rate and the
     * rating callbacks all refer to that dialog.
     */
    private SwipeRefreshLayout swipeRefreshDialog;

    private User user;
    private User personDetailed;
    /**
     * The request started last; the callbacks inspect its type to know what an answer means.
     */
    private Action action;
    private Action pastAction;
    private View view;

    private LinearLayout noItemLayout;
    private TextView noItemTXV;
    private TextView noItemTX;

    /**
     * True when the shown person is the signed-in user; sent with every FindMyFeed request.
     */
    private boolean myPage;
    /**
     * Paging cursor from the server; an empty string both starts a first page and, when returned,
     * marks that no page follows.
     */
    private String after;
    /**
     * Gate for the scroll listener: cleared while a page loads and when the server returns an
     * empty cursor, set again when a non-empty cursor arrives or a load-more fails.
     */
    private boolean loadingMoreMyFeed = true;
    /**
     * Tells the list callback whether to append the answer to lFeed or replace lFeed with it.
     */
    protected boolean fromLoadMore = false;
    private boolean isFirstPage;

    /**
     * Position in lFeed of the feed whose rating dialog is open; the rating answer is written back
     * at this index.
     */
    private Integer ratePosition;
    /**
     * Self reference set in onViewCreated and used as the target of the storage permission
     * request.
     */
    private FeedPersonalFragment fragment;

    /**
     * Scroll metrics recomputed on each downward scroll; kept as fields so the listener can read
     * them.
     */
    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;
    public FeedPersonalFragment() {
    }

    /**
     * Stores both users as Serializable arguments so they are restored with the fragment; onCreate
     * reads them back.
     */
    public static FeedPersonalFragment newInstance(User user, User personDetailed) {
        FeedPersonalFragment fragment = new FeedPersonalFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, user);
        args.putSerializable(ARG_PERSON_DETAILED, personDetailed);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onViewCreated reads the ids of both users, so the fragment must be created through
        // newInstance.
        if (getArguments() != null) {
            user = (User) getArguments().getSerializable(ARG_USER);
            personDetailed = (User) getArguments().getSerializable(ARG_PERSON_DETAILED);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Starts a FindMyFeed request for personDetailed; its page arrives in
     * onSynchronizeCompleted(list, after). The loading text is shown only when no rows are on
     * screen yet.
     */
    private void findFeed() {
        action = new FindMyFeed(getBaseActivity(), this);
        if(lFeed == null || lFeed.size() == 0){
            notifyScreen(getString(R.string.loading_feed));
        }
        // The spinner stays on until a callback calls setRefreshing(false).
        showProgress();

        //First page starts from an empty cursor,
        //next pages continue from "after"
        if(isFirstPage)
            action.execute(personDetailed, "", true, myPage);
        else
            action.execute(personDetailed, after, false, myPage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feed, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept so that snackbars can be anchored to the fragment's view from the callbacks.
        this.view = view;
        init(view);
        fragment = this;
        isFirstPage = true;
        // The callbacks compare actualFragment to this class and drop answers once another
        // fragment has become current.
        getBaseActivity().actualFragment = this;
        fab.setVisibility(View.GONE);
        // Resets the cursor so that the first findFeed below asks for the first page.
        after = "";

        // Compares ids without regard to case; a match means the user is viewing their own feed,
        // which sets the title and myPage.
        if (personDetailed.getId().equalsIgnoreCase(user.getId())){
            myPage = true;
            getBaseActivity().setTitle(getString(R.string.myFeed));
        }else{
            myPage = false;
            getBaseActivity().setTitle(getString(R.string.profile));
        }

        // setAdapter later replaces this manager, and the scroll listener reads the field each
        // time, so it always measures the current one.
        mLayoutManager = new LinearLayoutManager(getBaseActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.button_text_color,
                R.color.colorPrimary,
                R.color.button_text_color,
                R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Loads the next page when the last row comes into view. For example, with 5 rows visible,
        // the first visible at position 15 and 20 rows in total, 5 + 15 >= 20, so a page is
        // requested.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    if (loadingMoreMyFeed)
                    {
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount)
                        {
                            // Clearing the gate before the request stops further scroll events
                            // from starting duplicate loads while this page is pending.
                            loadingMoreMyFeed = false;
                            fromLoadMore = true;
                            // isFirstPage false makes findFeed send the stored cursor instead of
                            // an empty one.
                            isFirstPage = false;
                            showCardLoadMore();
                            findFeed();
                        }
                    }
                }
            }
        });

        // Both swipe directions are allowed and lead to the same handling.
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
                        String feedId = null;
                        boolean autor = false;
                        for (int position : reverseSortedPositions) {
                            if(lFeed.get(position).getAuthor().getId().equalsIgnoreCase(user.getId())){
                                autor = true;
                            }
                            feedId = lFeed.get(position).getId();
                            lFeed.remove(position);
                            mAdapter.notifyItemRemoved(position);
                        }
                        // Rebinds the remaining rows after the per-item removals.
                        mAdapter.notifyDataSetChanged();
                        if(autor){
                            deleteFeed(feedId);
                        }else{
                            unfollowFeed(feedId);
                        }
                    }

                    @Override
                    public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {
                        String feedId = null;
                        boolean autor = false;
                        for (int position : reverseSortedPositions) {
                            if(lFeed.get(position).getAuthor().getId().equalsIgnoreCase(user.getId())){
                                autor = true;
                            }
                            feedId = lFeed.get(position).getId();
                            lFeed.remove(position);
                            mAdapter.notifyItemRemoved(position);
                        }
                        mAdapter.notifyDataSetChanged();
                        if(autor){
                            deleteFeed(feedId);
                        }else{
                            unfollowFeed(feedId);
                        }
                    }
                });


        recyclerView.addOnItemTouchListener(swipeTouchListener);
        // Initial load, with isFirstPage true and an empty cursor.
        findFeed();
    }

    private void init(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleListView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        noItemLayout = (LinearLayout) view.findViewById(R.id.noItemLayout);
        noItemTXV = (TextView) view.findViewById(R.id.noItemTXV);
    }

    @Override
    public void onRefresh() {
        // Resets the cursor and the page flags so the refresh asks for the first page again and
        // replaces the list.
        after = "";
        isFirstPage = true;
        fromLoadMore = false;
        findFeed();
    }

    /**
     * A null or empty list shows the no-feed message. A new adapter and layout manager are built
     * on every call, so the scroll position restarts at the top, which is why an append scrolls
     * afterwards.
     */
    private void setAdapter(List<Feed> lFeed) {
        if(lFeed != null && lFeed.size() != 0){
            noItemLayout.setVisibility(View.GONE);
        }else{
            noItemLayout.setVisibility(View.VISIBLE);
            notifyScreen(getString(R.string.no_feed));
        }
        // Passes this fragment as listener, so taps in rows call the FeedActionListener methods
        // below.
        mAdapter = new FeedAdapter(lFeed, user, getBaseActivity(), this);
        mLayoutManager = new LinearLayoutManager(getBaseActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Reuses the empty-list panel for loading and error text.
     */
    private void notifyScreen(String msg) {
        noItemLayout.setVisibility(View.VISIBLE);
        noItemTXV.setText(msg);
    }

    /**
     * Indefinite snackbar shown during a load-more; it stays until hideCardLoadMore runs in a list
     * or failure callback.
     */
    private void showCardLoadMore() {
        showSnackBar(view, getString(R.string.com_facebook_loading), Snackbar.LENGTH_INDEFINITE, R.color.white, R.color.colorPrimary);
    }

    private void hideCardLoadMore() {
        hideSnackBar();
    }

    /**
     * Answer without data, handled here for delete and unfollow: stops the list spinner and
     * confirms with a toast.
     */
    @Override
    public void onSynchronizeCompleted() {
        if (getActivity() == null || !(getBaseActivity().actualFragment instanceof FeedPersonalFragment)) return;
        if(action instanceof DeleteFeed){
            mSwipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), getString(R.string.feed_deleted), Toast.LENGTH_LONG).show();
        }
        if(action instanceof UnfollowFeed){
            mSwipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), getString(R.string.feed_unfollowed), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSynchronizeCompleted(Object object) {
        if (getActivity() == null || !(getBaseActivity().actualFragment instanceof FeedPersonalFragment)) return;
        if(action instanceof RateFeed){
            Feed feed = lFeed.get(ratePosition);
            RatingData ratingData = (RatingData) object;
            feed.setContextUserAction(new UserAction());
            feed.getContextUserAction().setRating(ratingData);
            lFeed.set(ratePosition, feed);
            mAdapter.notifyDataSetChanged();
            // Stops the spinner of the rating dialog, which also lets its bar listener accept
            // changes again.
            swipeRefreshDialog.setRefreshing(false);
            Toast.makeText(getActivity(), getString(R.string.rating_feed), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onSynchronizeCompleted(List<? extends Object> list, String after) {
        if (getActivity() == null || !(getBaseActivity().actualFragment instanceof FeedPersonalFragment)) return;
        // Only FindMyFeed answers with a list; a rating, delete or unfollow started since may hold
        // the action field, and the page is still taken.
        if(action instanceof FindMyFeed || action instanceof RateFeed || action instanceof DeleteFeed || action instanceof UnfollowFeed){

            if(fromLoadMore) {
                // A null page from a load-more adds nothing and leaves fromLoadMore set until a
                // refresh.
                if(list != null){
                    lFeed.addAll((Collection<? extends Feed>) list);
                    this.fromLoadMore = false;
                    setAdapter(lFeed);
                    // Scrolls to the first new row. For example, with 20 rows and a page of 10,
                    // lFeed holds 30 rows and the list scrolls to position 20.
                    mLayoutManager.scrollToPosition(lFeed.size() - list.size());
                }

            }else{
                // A first page or a refresh replaces the list; a null answer shows the no-feed
                // message through setAdapter.
                lFeed = (List<Feed>) list;
                setAdapter(lFeed);
            }
            // An empty cursor means the last page, so scrolling stops loading. A null cursor does
            // not equal "", so it leaves loading enabled.
            if("".equalsIgnoreCase(after)){
                loadingMoreMyFeed = false;
            }else{
                loadingMoreMyFeed = true;
            }
            // Stored for the next findFeed when isFirstPage is false.
            this.after=after;
            mSwipeRefreshLayout.setRefreshing(false);
            hideCardLoadMore();

        }
    }

    @Override
    public void onSynchronizeFailed(String msg) {
        if (getActivity() == null || !(getBaseActivity().actualFragment instanceof FeedPersonalFragment)) return;
        if(action instanceof FindFeed || action instanceof FindMyFeed ){
            hideCardLoadMore();
            if(lFeed != null && lFeed.size() != 0){
                showSnackBar(view, msg, Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_dark);
            }else{
                notifyScreen(msg);
            }
            // A failed page keeps the cursor, so scrolling asks for it again.
            if(fromLoadMore){
                fromLoadMore = false;
                loadingMoreMyFeed = true;
            }
            mSwipeRefreshLayout.setRefreshing(false);
        }
        else if(action instanceof DeleteFeed || action instanceof UnfollowFeed){
            mSwipeRefreshLayout.setRefreshing(false);
            showSnackBar(view, msg, Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_dark);
        }
        else if(action instanceof RateFeed){
            swipeRefreshDialog.setRefreshing(false);
            showSnackBar(view, msg, Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_dark);
        }
    }

    @Override
    public void detailPersonOpion(User userOpion, User user) {
        Intent intent = new Intent(getActivity(), ReturnActivity.class);
        intent.putExtra("fragment", FeedPersonalFragment.class.toString());
        intent.putExtra("personDetailed", userOpion);
        intent.putExtra("user", user);
        startActivity(intent);
    }

    @Override
    public void detailChannel(Community community) {

    }

    @Override
    public void detailProjectPoint(ProjectPoint projectPoint) {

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
    public void openRateDialog(final Feed feedSelected, Integer position) {
        // Saved so the rating answer can update the right row.
        ratePosition = position;
        Dialog dialogRate = new Dialog(getBaseActivity());
        dialogRate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRate.setContentView(R.layout.dialog_rating_star);
        final long averageRating = Util.averageRatting(feedSelected);
        long amountRating = Util.amountRatting(feedSelected);
        TextView averageTXV = (TextView)dialogRate.findViewById(R.id.averageTXV);
        final TextView statusRatingTXV = (TextView)dialogRate.findViewById(R.id.statusRatingTXV);
        TextView evaluateTXV = (TextView)dialogRate.findViewById(R.id.evaluateTXV);
        swipeRefreshDialog = (SwipeRefreshLayout) dialogRate.findViewById(R.id.swipe_refresh_dialog);
        RatingBar ratingBar = (RatingBar)dialogRate.findViewById(R.id.ratingBar);

        swipeRefreshDialog.setColorSchemeResources(
                R.color.button_text_color,
                R.color.colorPrimary,
                R.color.button_text_color,
                R.color.colorPrimary);
        // Pulling inside the dialog only stops the spinner; it fetches nothing.
        swipeRefreshDialog.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshDialog.setRefreshing(false);
            }
        });

        statusRatingTXV.setVisibility(View.GONE);
        // An average of zero counts as no ratings yet, so the average line is hidden and the user
        // is invited to rate first.
        if(averageRating == 0) {
            averageTXV.setVisibility(View.GONE);
            evaluateTXV.setText(getString(R.string.be_the_first_to_evaluate));
        }else{
            // Chooses singular or plural by value. For example, an average of 1 with 3 ratings
            // reads "star" and "votes".
            averageTXV.setText(getString(R.string.average) + " " +averageRating + " " +getString(averageRating <= 1 ? R.string.star : R.string.stars) + " - " + getString(R.string.amount) + " " + amountRating + " " +getString((amountRating <= 1) ?  R.string.vote : R.string.votes));
        }

        if(feedSelected.getAuthor().getId().equals(user.getId())) {
            ratingBar.setVisibility(View.GONE);
            evaluateTXV.setText(getString(R.string.cant_rate_own_feed));
            statusRatingTXV.setVisibility(View.GONE);
            // On the user's own unrated feed, the average line shows the no-rating text instead of
            // staying hidden.
            if(averageRating == 0){
                averageTXV.setVisibility(View.VISIBLE);
                averageTXV.setText(getString(R.string.no_rate));
            }
            dialogRate.show();
        }else if (feedSelected.getContextUserAction() != null && feedSelected.getContextUserAction().getRating() != null && feedSelected.getContextUserAction().getRating().getValue() != null) {
            evaluateTXV.setText(getString(R.string.your_rate));
            statusRatingTXV.setVisibility(View.VISIBLE);
            ratingBar.setIsIndicator(true);
            String rateType = feedSelected.getContextUserAction().getRating().getValue();
            // Maps the stored rating type to stars, from 1 for HATED to 5 for LOVED, the same
            // scale the active bar sends.
            if (rateType.equals(RatingType.HATED.getType())) {
                ratingBar.setRating(1f);
                statusRatingTXV.setText(getString(R.string.hated));
            } else if (rateType.equals(RatingType.DISLIKED.getType())) {
                ratingBar.setRating(2f);
                statusRatingTXV.setText(getString(R.string.disliked));
            } else if (rateType.equals(RatingType.NEUTRAL.getType())) {
                ratingBar.setRating(3f);
                statusRatingTXV.setText(getString(R.string.neutral));
            } else if (rateType.equals(RatingType.LIKED.getType())) {
                ratingBar.setRating(4f);
                statusRatingTXV.setText(getString(R.string.liked));
            } else if (rateType.equals(RatingType.LOVED.getType())) {
                ratingBar.setRating(5f);
                statusRatingTXV.setText(getString(R.string.loved));
            }
            dialogRate.show();
        } else {
            ratingBar.setIsIndicator(false);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Changes are ignored while a rating request is running, so one dialog sends
                    // at most one request at a time; a bar dragged back to no star sends nothing.
                    if (swipeRefreshDialog.isRefreshing() || rating < 1) return;
                    statusRatingTXV.setVisibility(View.VISIBLE);
                    RatingType ratingType = null;
                    // The bar reports whole steps, so exact comparisons match 1 to 5.
                    if (rating == 1f) {
                        ratingType = RatingType.HATED;
                        statusRatingTXV.setText(getString(R.string.hated));
                    } else if (rating == 2f) {
                        ratingType = RatingType.DISLIKED;
                        statusRatingTXV.setText(getString(R.string.disliked));
                    } else if (rating == 3f) {
                        ratingType = RatingType.NEUTRAL;
                        statusRatingTXV.setText(getString(R.string.neutral));
                    } else if (rating == 4f) {
                        ratingType = RatingType.LIKED;
                        statusRatingTXV.setText(getString(R.string.liked));
                    } else if (rating == 5f) {
                        ratingType = RatingType.LOVED;
                        statusRatingTXV.setText(getString(R.string.loved));
                    }
                    rate(feedSelected.getId(), ratingType);
                }
            });
            dialogRate.show();
        }
    }

    @Override
    public void rate(String feedId, RatingType ratingType) {
        action = new RateFeed(getBaseActivity(), this);
        swipeRefreshDialog.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshDialog.setRefreshing(true);
            }
        });
        action.execute(user, feedId, ratingType);
    }

    @Override
    public void openLink(String uri) {
        // A null or empty uri opens nothing.
        if (uri != null && ! "".equals(uri)) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            startActivity(browserIntent);
        }
    }

    /**
     * Posted to the view's queue, so the spinner turns on after any pending layout of the refresh
     * layout.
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
     * Answer arrives in the no-argument onSynchronizeCompleted or in onSynchronizeFailed.
     */
    private void unfollowFeed(String feedId) {
        action = new UnfollowFeed(getBaseActivity(), this);
        showProgress();
        action.execute(feedId, user);
    }

    /**
     * Only the feed id is sent; the result is reported in the same callbacks as unfollowFeed.
     */
    private void deleteFeed(String feedId) {
        action = new DeleteFeed(getBaseActivity(), this);
        showProgress();
        action.execute(feedId);
    }

    @Override
    public void shareImage(ImageView imageView, String message) {

        bitmapToShare = null;

        imageView.setDrawingCacheEnabled(true);
        bitmapToShare = imageView.getDrawingCache();

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            if (!Util.isStorageAllowed(getContext())) {
                FragmentCompat.requestPermissions(fragment, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_SHARE);
            } else {
                shareImagePermissed();
            }
        } else {
            shareImagePermissed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_SHARE:
                // Only the first grant result is checked, matching the single permission requested
                // in shareImage.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareImagePermissed();
                } else {
                    // A denied permission shows a snackbar, and nothing is shared.
                    showSnackBar(view, getString(R.string.camera_permission_is_required), Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_light);
                }
            default:
                return;
        }
    }

    /**
     * Writes bitmapToShare as JPEG at quality 100 to a fixed file under DCIM/Camera, replacing the
     * previous one. It then offers that file by file Uri through a chooser for ACTION_SEND.
     */
    public void shareImagePermissed(){

        FileOutputStream outstream;

        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/image.jpg");
        try {
            f.createNewFile();
            outstream = new FileOutputStream(f);
            bitmapToShare.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
            outstream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
        startActivity(Intent.createChooser(share, "Share via"));
    }

    @Override
    public void shareLink(ResourceData resourceData) {

        String imagePath = resourceData.getPath();
        String title = resourceData.getTitle();
        String description = resourceData.getDescription();
        String fullLink = resourceData.getUrl();

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String lowerLink = fullLink.toLowerCase();
        fullLink = (lowerLink.contains("http://") || lowerLink.contains("https://")) ? fullLink : "http://"+ fullLink;
        sharingIntent.putExtra(Intent.EXTRA_TEXT, fullLink);
        startActivity(Intent.createChooser(sharingIntent, "Share"));
    }
}
