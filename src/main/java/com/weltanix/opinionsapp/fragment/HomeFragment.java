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

import com.weltanix.BuildConfig;
import com.weltanix.R;
import com.weltanix.opinionsapp.ReturnActivity;
import com.weltanix.opinionsapp.Util;
import com.weltanix.opinionsapp.adapter.HomeAdapter;
import com.weltanix.opinionsapp.connection.Action;
import com.weltanix.opinionsapp.connection.DeleteFeed;
import com.weltanix.opinionsapp.connection.FindCommunityConfiguration;
import com.weltanix.opinionsapp.connection.FindFeed;
import com.weltanix.opinionsapp.connection.FindListChannel;
import com.weltanix.opinionsapp.connection.FindListProjectPoint;
import com.weltanix.opinionsapp.connection.RateFeed;
import com.weltanix.opinionsapp.connection.UnfollowFeed;
import com.weltanix.opinionsapp.listener.FeedActionListener;
import com.weltanix.opinionsapp.model.Community;
import com.weltanix.opinionsapp.model.CommunityConfiguration;
import com.weltanix.opinionsapp.model.Feed;
import com.weltanix.opinionsapp.model.ProjectPoint;
import com.weltanix.opinionsapp.model.ProjectSocialPoint;
import com.weltanix.opinionsapp.model.RatingData;
import com.weltanix.opinionsapp.model.ResourceData;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.UserAction;
import com.weltanix.opinionsapp.model.enums.FeedType;
import com.weltanix.opinionsapp.model.enums.ProjectType;
import com.weltanix.opinionsapp.model.enums.RatingType;
import com.github.brnunes.swipeablerecyclerview.SwipeableRecyclerViewTouchListener;
import com.melnykov.fab.FloatingActionButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Home: HomeAdapter's header with the user's surveys and channels, then the paged feed. Surveys,
 * channels and the first feed page load one after the other, since one action field routes the
 * callbacks.
 */
public class HomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, FeedActionListener {

    private static final String ARG_USER = "user";
    private static final int MY_PERMISSIONS_REQUEST_SHARE = 1;
    /**
     * Indexed like RatingType.values(): entry i is the label for i + 1 stars. Its order and its
     * five entries must match that enum.
     */
    private static final int[] RATING_TEXT = {R.string.hated, R.string.disliked, R.string.neutral, R.string.liked, R.string.loved};

    private View view;
    private User user;
    private List<Feed> lFeed;
    private List<ProjectPoint> lProjectPoint;
    private List<Community> lChannel;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout, swipeRefreshDialog;
    private FloatingActionButton fab;
    private LinearLayout noItemLayout;
    private TextView noItemTXV;
    /**
     * Callbacks route on the type of this field. Starting a request of another type therefore
     * drops the reply to the one still running.
     */
    private Action action;
    /**
     * Paging cursor from the last feed reply. "" is sent for the first page, and when it comes
     * back it means there are no more pages.
     */
    private String after;
    private boolean isFirstPage;
    /**
     * False while a page is loading and once the cursor comes back empty, so the scroll listener
     * asks for each page only once.
     */
    private boolean loadingMoreFeed = true;
    protected boolean fromLoadMore = false;
    /**
     * Index into lFeed of the feed being rated, read when the rating reply arrives.
     */
    private Integer ratePosition;
    private Community communitySelected;
    private Bitmap bitmapToShare;
    private HomeFragment fragment = this;

    public static HomeFragment newInstance(User user) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            user = (User) getArguments().getSerializable(ARG_USER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feed, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        init(view);
        // As a MainNewFragment tab it leaves the host as the current fragment, like the other tabs.
        if (!(getBaseActivity().actualFragment instanceof MainNewFragment)) {
            getBaseActivity().actualFragment = this;
        }

        mLayoutManager = new LinearLayoutManager(getBaseActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        mSwipeRefreshLayout.setColorSchemeResources(R.color.button_text_color, R.color.colorPrimary, R.color.button_text_color, R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(this);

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
                // Fires on a downward scroll once the last row is on screen. With 30 rows, the
                // first visible at 26 and 4 on screen, 4 + 26 >= 30 loads the next page.
                if (dy > 0 && loadingMoreFeed && (mLayoutManager.getChildCount() + mLayoutManager.findFirstVisibleItemPosition()) >= mLayoutManager.getItemCount()) {
                    // The flags are set before findFeed, which reads isFirstPage to send the
                    // cursor. The reply then reads fromLoadMore to append.
                    loadingMoreFeed = false;
                    fromLoadMore = true;
                    isFirstPage = false;
                    showCardLoadMore();
                    findFeed();
                }
            }
        });

        recyclerView.addOnItemTouchListener(new SwipeableRecyclerViewTouchListener(recyclerView, new SwipeableRecyclerViewTouchListener.SwipeListener() {
            @Override
            public boolean canSwipeLeft(int position) {
                // Position 0 is the header row, which cannot be swiped away.
                return position > 0;
            }

            @Override
            public boolean canSwipeRight(int position) {
                return position > 0;
            }

            @Override
            public void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions) {
                dismiss(reverseSortedPositions);
            }

            @Override
            public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {
                dismiss(reverseSortedPositions);
            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return, so a post made in CreateFeedFragment shows up.
        onRefresh();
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
        // A refresh restarts from the first page and replaces the list once the feed arrives.
        after = "";
        isFirstPage = true;
        fromLoadMore = false;
        // Starts the chain: surveys, then channels, then feed. Each step begins in the callback of
        // the step before.
        findProjectPoint();
    }

    private void findProjectPoint() {
        action = new FindListProjectPoint(getBaseActivity(), this);
        // The full-screen message shows only while there is no feed to keep on screen.
        if (lFeed == null || lFeed.size() == 0) {
            notifyScreen(getString(R.string.loading_feed));
        }
        showProgress();
        action.execute(user);
    }

    private void findChannel() {
        action = new FindListChannel(getBaseActivity(), this);
        action.execute(user);
    }

    private void findFeed() {
        action = new FindFeed(getBaseActivity(), this);
        showProgress();
        action.execute(user, isFirstPage ? "" : after, isFirstPage, BuildConfig.COMMUNITY);
    }

    /**
     * The feed list is never null here, so HomeAdapter always shows its header row.
     */
    private void setAdapter() {
        if (lFeed.size() == 0) {
            notifyScreen(getString(R.string.no_feed));
        } else {
            noItemLayout.setVisibility(View.GONE);
        }
        mAdapter = new HomeAdapter(lFeed, lProjectPoint, lChannel, user, getBaseActivity(), this);
        // A fresh layout manager per adapter. The scroll listener reads this field, so it always
        // measures the current one.
        mLayoutManager = new LinearLayoutManager(getBaseActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
    }

    private void notifyScreen(String message) {
        noItemLayout.setVisibility(View.VISIBLE);
        noItemTXV.setText(message);
    }

    private void showCardLoadMore() {
        showSnackBar(view, getString(R.string.com_facebook_loading), Snackbar.LENGTH_INDEFINITE, R.color.white, R.color.colorPrimary);
    }

    private void hideCardLoadMore() {
        hideSnackBar();
    }

    private void showProgress() {
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * Replies for a fragment that has detached or is no longer current are ignored.
     */
    private boolean isCurrent() {
        return getActivity() != null && (getBaseActivity().actualFragment instanceof HomeFragment
                || getBaseActivity().actualFragment instanceof MainNewFragment);
    }

    /**
     * Adapter positions are one ahead of lFeed because of the header. As in FeedFragment, one own
     * feed makes the request a delete, and only the last id is sent.
     */
    private void dismiss(int[] reverseSortedPositions) {
        String id = null;
        boolean ownFeed = false;
        for (int position : reverseSortedPositions) {
            // Positions arrive highest first, so each removal leaves the lower positions valid.
            // Minus one skips the header.
            Feed feed = lFeed.remove(position - 1);
            if (feed.getAuthor().getId().equalsIgnoreCase(user.getId())) {
                ownFeed = true;
            }
            id = feed.getId();
            mAdapter.notifyItemRemoved(position);
        }
        mAdapter.notifyDataSetChanged();
        action = ownFeed ? new DeleteFeed(getBaseActivity(), this) : new UnfollowFeed(getBaseActivity(), this);
        showProgress();
        if (ownFeed) {
            action.execute(id);
        } else {
            action.execute(id, user);
        }
    }

    @Override
    public void onSynchronizeCompleted(List<? extends Object> list) {
        if (isCurrent() && action instanceof FindListProjectPoint) {
            lProjectPoint = (List<ProjectPoint>) list;
            findChannel();
        }
    }

    @Override
    public void onSynchronizeCompleted(List<? extends Object> list, String after) {
        if (!isCurrent()) {
            return;
        }
        if (action instanceof FindListChannel) {
            lChannel = (List<Community>) list;
            findFeed();
        } else if (action instanceof FindFeed) {
            // A first page or refresh starts a new list. A load-more appends, or starts one if no
            // page has come yet.
            if (!fromLoadMore || lFeed == null) {
                lFeed = new ArrayList<>();
            }
            if (list != null) {
                lFeed.addAll((List<Feed>) list);
            }
            setAdapter();
            // Back to the first new row, as the rebuilt adapter starts at the top.
            if (fromLoadMore && list != null) {
                // This is the first new row in adapter terms. For example, 20 old and 10 new rows
                // give 30 - 10 + 1 = 21, with the header making up the one.
                mLayoutManager.scrollToPosition(lFeed.size() - list.size() + 1);
            }
            fromLoadMore = false;
            // An empty cursor ends paging; any other value lets the next scroll load again.
            loadingMoreFeed = !"".equals(after);
            this.after = after;
            mSwipeRefreshLayout.setRefreshing(false);
            hideCardLoadMore();
        }
    }

    @Override
    public void onSynchronizeCompleted() {
        if (isCurrent() && (action instanceof DeleteFeed || action instanceof UnfollowFeed)) {
            mSwipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), getString(action instanceof DeleteFeed ? R.string.feed_deleted : R.string.feed_unfollowed), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSynchronizeCompleted(Object object) {
        if (!isCurrent()) {
            return;
        }
        if (action instanceof RateFeed) {
            Feed feed = lFeed.get(ratePosition);
            // Replaces any earlier user action with one that holds only the new rating.
            feed.setContextUserAction(new UserAction());
            feed.getContextUserAction().setRating((RatingData) object);
            mAdapter.notifyDataSetChanged();
            swipeRefreshDialog.setRefreshing(false);
            Toast.makeText(getActivity(), getString(R.string.rating_feed), Toast.LENGTH_LONG).show();
        } else if (action instanceof FindCommunityConfiguration) {
            mSwipeRefreshLayout.setRefreshing(false);
            Intent i = new Intent(getBaseActivity(), ReturnActivity.class);
            i.putExtra("fragment", CommunityDetailFragment.class.toString());
            i.putExtra("user", user);
            i.putExtra("community", communitySelected);
            i.putExtra("configuration", (CommunityConfiguration) object);
            startActivity(i);
        }
    }

    /**
     * A failed survey or channel load still goes on to the feed.
     */
    @Override
    public void onSynchronizeFailed(String reason) {
        if (!isCurrent()) {
            return;
        }
        hideCardLoadMore();
        // Null until a rate dialog has been opened.
        if (swipeRefreshDialog != null) {
            swipeRefreshDialog.setRefreshing(false);
        }
        // With no feed shown, the reason fills the screen; otherwise it goes to a snackbar over
        // the list.
        if (lFeed == null || lFeed.size() == 0) {
            notifyScreen(reason);
        } else {
            showSnackBar(view, reason, Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_dark);
        }
        // The spinner keeps going while the chain continues. It stops here only for the last step
        // or for another request.
        if (action instanceof FindListProjectPoint) {
            findChannel();
        } else if (action instanceof FindListChannel) {
            findFeed();
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Dialog posts open their comments; survey, poll, quiz and open-question cards open the
     * answer screen, as in ActivityFragment.
     */
    @Override
    public void detail(Feed feed) {
        Intent intent = new Intent(getBaseActivity(), ReturnActivity.class);
        intent.putExtra("user", user);
        // Types compare case-insensitively. A type none of the branches knows leaves the answer
        // screen without a type.
        if (feed.getType().equalsIgnoreCase(FeedType.DIALOG.getType())) {
            intent.putExtra("feed", feed);
            intent.putExtra("fragment", CommentFeedFragment.class.toString());
        } else {
            ProjectSocialPoint pSP = new ProjectSocialPoint();
            pSP.setIdRef(feed.getIdRef());
            if (feed.getType().equalsIgnoreCase(FeedType.OPEN_QUESTION.getType())) {
                pSP.setType(getString(R.string.type_open));
            } else if (feed.getType().equalsIgnoreCase(FeedType.SURVEY.getType())) {
                pSP.setType(getString(R.string.type_mini_survey));
            } else if (feed.getType().equalsIgnoreCase(FeedType.QUIZ.getType())) {
                pSP.setType(getString(R.string.type_quiz));
            } else if (feed.getType().equalsIgnoreCase(FeedType.POLL.getType())) {
                pSP.setType(getString(R.string.type_poll));
            }
            // Only a resource of survey type sets the id, and the last one wins. Its url must hold
            // a number, since Long.parseLong throws on anything else.
            for (ResourceData data : feed.getResources().getData()) {
                if (data.getType().equalsIgnoreCase(FeedType.SURVEY.getType())) {
                    pSP.setId(data.getId());
                    pSP.setUrl(Long.parseLong(data.getUrl()));
                }
            }
            intent.putExtra("noBack", true);
            intent.putExtra("projectSocialPoint", pSP);
            intent.putExtra("fragment", ProjectSocialPointAnswerFragment.class.toString());
        }
        startActivity(intent);
    }

    /**
     * Same dialog as FeedFragment: own posts cannot be rated, an earlier rating is shown read-only,
     * otherwise one star value 1 to 5 is sent.
     */
    @Override
    public void openRateDialog(final Feed feed, Integer position) {
        ratePosition = position;
        final Dialog dialog = new Dialog(getBaseActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rating_star);

        // An average of 0 is read as no ratings yet.
        long averageRating = Util.averageRatting(feed);
        long amountRatting = Util.amountRatting(feed);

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
            // Exactly 1 takes the singular word; every other count takes the plural.
            averageTXV.setText(getString(R.string.average) + " " + averageRating + " " +
                    getString(averageRating == 1 ? R.string.star : R.string.stars) +
                    " - " + getString(R.string.amount) + " " + amountRatting + " " +
                    getString(amountRatting == 1 ? R.string.vote : R.string.votes));
        }
        if (feed.getAuthor().getId().equals(user.getId())) {
            evaluateTXV.setText(getString(R.string.cant_rate_own_feed));
            ratingBar.setVisibility(View.GONE);
            // An own feed with no ratings shows no_rate in place of the hidden average.
            if (averageRating == 0) {
                averageTXV.setVisibility(View.VISIBLE);
                averageTXV.setText(getString(R.string.no_rate));
            }
            dialog.show();
            return;
        }
        if (feed.getContextUserAction() != null && feed.getContextUserAction().getRating() != null && feed.getContextUserAction().getRating().getValue() != null) {
            evaluateTXV.setText(getString(R.string.your_rate));
            statusRatingTXV.setVisibility(View.VISIBLE);
            ratingBar.setIsIndicator(true);
            String type = feed.getContextUserAction().getRating().getValue();
            // The stored value is matched against the RatingType types, and index i shows as i + 1
            // stars. An unknown value leaves the bar and the label unset.
            for (int i = 0; i < RatingType.values().length; i++) {
                if (type.equals(RatingType.values()[i].getType())) {
                    ratingBar.setRating(i + 1);
                    statusRatingTXV.setText(getString(RATING_TEXT[i]));
                }
            }
        } else {
            ratingBar.setIsIndicator(false);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Skips changes while a rating is being sent and any value below one star. The
                    // (int) cast drops a fraction, so 2.5 counts as 2.
                    if (swipeRefreshDialog.isRefreshing() || rating < 1) {
                        return;
                    }
                    statusRatingTXV.setVisibility(View.VISIBLE);
                    statusRatingTXV.setText(getString(RATING_TEXT[(int) rating - 1]));
                    rate(feed.getId(), RatingType.values()[(int) rating - 1]);
                }
            });
        }
        dialog.show();
    }

    @Override
    public void rate(String feedId, RatingType type) {
        action = new RateFeed(getBaseActivity(), this);
        // Posted to the view's queue, as in showProgress, so the spinner is set after the dialog's
        // pending layout.
        swipeRefreshDialog.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshDialog.setRefreshing(true);
            }
        });
        action.execute(user, feedId, type);
    }

    @Override
    public void openLink(String url) {
        // Null or empty urls open nothing.
        if (url != null && !"".equals(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

    /**
     * Channels open their detail once their configuration is loaded, as in CommunityFragment.
     */
    @Override
    public void detailChannel(Community community) {
        communitySelected = community;
        action = new FindCommunityConfiguration(getActivity(), this);
        showProgress();
        action.execute(community);
    }

    /**
     * Only points with a url open: challenges on their info screen, the rest in the web view.
     */
    @Override
    public void detailProjectPoint(ProjectPoint pP) {
        if (pP != null && pP.getUrl() != null) {
            Intent intent = new Intent(getBaseActivity(), ReturnActivity.class);
            if (ProjectType.CHALLENGE.toString().equalsIgnoreCase(pP.getProject().getType())) {
                intent.putExtra("fragment", ChallengeInfoFragment.class.toString());
            } else {
                intent.putExtra("fragment", ProjectPointAnswerWebviewFragment.class.toString());
            }
            intent.putExtra("projectPoint", pP);
            intent.putExtra("user", user);
            startActivity(intent);
        } else {
            showSnackBar(view, getString(R.string.activity_problem), Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_dark);
        }
    }

    @Override
    public void detailPersonOpion(User userOpion, User user) {
        Intent intent = new Intent(getBaseActivity(), ReturnActivity.class);
        intent.putExtra("fragment", FeedPersonalFragment.class.toString());
        intent.putExtra("personDetailed", userOpion);
        intent.putExtra("user", user);
        startActivity(intent);
    }

    @Override
    public void shareImage(ImageView imageView, String text) {
        imageView.setDrawingCacheEnabled(true);
        // Taken before the permission prompt and kept in a field, so the grant callback can still
        // write it.
        bitmapToShare = imageView.getDrawingCache();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Util.isStorageAllowed(getContext())) {
            FragmentCompat.requestPermissions(fragment, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_SHARE);
        } else {
            shareImagePermissed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_SHARE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareImagePermissed();
            } else {
                showSnackBar(view, getString(R.string.camera_permission_is_required), Snackbar.LENGTH_LONG,
                        R.color.white, android.R.color.holo_red_light);
            }
        }
    }

    public void shareImagePermissed() {
        // Fixed file name: each share overwrites the previous image.
        File imageFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/image.jpg");
        try {
            imageFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(imageFile);
            bitmapToShare.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.close();
        } catch (Exception e) {
            // A write failure is only logged; the share sheet still opens with the file as it is.
            e.printStackTrace();
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    @Override
    public void shareLink(ResourceData rd) {
        String url = rd.getUrl();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, url.toLowerCase().contains("http://") || url.toLowerCase().contains("https://") ? url : "http://" + url);
        startActivity(Intent.createChooser(sendIntent, "Share"));
    }
}
