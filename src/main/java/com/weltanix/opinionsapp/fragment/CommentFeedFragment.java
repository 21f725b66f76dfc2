/*
 * Shows the comments of one feed in a pull-to-refresh list and pages older comments in as the user
 * scrolls to the end. It also lets the user post a comment with an optional photo, like or dislike
 * comments, and delete their own comments by swipe. Every server call is an Action kept in one
 * field, and the completion and failure callbacks choose what to do by that field's runtime type,
 * so each reply is read as belonging to the latest action started. The refresh spinner doubles as
 * a busy flag: posting and rating are refused while it shows. Adapter positions run one ahead of
 * list indices because row 0 is not a comment.
 */
package com.weltanix.opinionsapp.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v13.app.FragmentCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltanix.R;
import com.weltanix.opinionsapp.Util;
import com.weltanix.opinionsapp.adapter.CommentFeedAdapter;
import com.weltanix.opinionsapp.connection.Action;
import com.weltanix.opinionsapp.connection.DeleteComment;
import com.weltanix.opinionsapp.connection.DeleteRateComment;
import com.weltanix.opinionsapp.connection.FindCommentFeed;
import com.weltanix.opinionsapp.connection.InsertCommentFeed;
import com.weltanix.opinionsapp.connection.RateComment;
import com.weltanix.opinionsapp.listener.CommentActionListener;
import com.weltanix.opinionsapp.model.Author;
import com.weltanix.opinionsapp.model.CommentData;
import com.weltanix.opinionsapp.model.Feed;
import com.weltanix.opinionsapp.model.Item;
import com.weltanix.opinionsapp.model.RatingData;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.UserAction;
import com.weltanix.opinionsapp.model.enums.RatingType;
import com.github.brnunes.swipeablerecyclerview.SwipeableRecyclerViewTouchListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the pull-to-refresh callback and CommentActionListener, through which the adapter's
 * rows ask for rating, vote removal and comment removal.
 */
public class CommentFeedFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, CommentActionListener {

    /**
     * Bundle keys under which newInstance stores the user and feed and onCreate reads them back.
     */
    private static final String ARG_USER = "user";
    private static final String ARG_FEED = "feed";

    /**
     * Request codes for runtime permission prompts; onRequestPermissionsResult maps 1 back to the
     * camera and 2 to the gallery.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    private static final int MY_PERMISSIONS_REQUEST_GALERY = 2;

    /**
     * The most recently started server call; each callback checks its runtime type to know what
     * kind of reply arrived, so starting a new call changes how the next reply is read.
     */
    private Action action;

    private User user;
    private Feed feed;
    /**
     * Paging cursor sent with each feed request and replaced by the one in each reply; empty asks
     * for the newest comments, and an empty cursor in a reply ends paging.
     */
    private String before;
    /**
     * The two choices of the photo source dialog, filled in onViewCreated; index 0 is gallery and
     * 1 is camera, matching the dialog's click handler.
     */
    private Item items[] = new Item[2];

    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Comments in display order, null until the first page or post arrives; adapter position p
     * shows entry p - 1.
     */
    private List<CommentData> lCommentFeed;
    /**
     * Adapter position, not list index, of the comment whose rating request is pending; the reply
     * handlers read it again.
     */
    private int positionRate;
    /**
     * List index of the last comment removed by swipe or by removeCommentFromList, kept with
     * deletedComment so a failed delete can put it back in place.
     */
    private int positionDeleted;
    private CommentData deletedComment;
    /**
     * This fragment itself, used as the target of permission requests so the answer comes back to
     * onRequestPermissionsResult.
     */
    private BaseFragment fragment;
    /**
     * Rating asked for by rate, or NEUTRAL from deleteRate; the rating reply changes counts
     * according to this value.
     */
    private RatingType type;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private View view;

    //comment view
    private AppCompatEditText commentETX;
    private ImageView photoIMG;
    private ImageView sendBTN;
    /**
     * Absolute path of the camera photo, set in setImage when a capture is shown.
     */
    public String imageFilePath;

    /**
     * Request codes for the camera and gallery activities; setImage does not look at them and
     * tells the two apart by whether the result carries a Uri.
     */
    private Integer TAKE_PICTURE = 1;
    private Integer PICK_IMAGE = 2;

    /**
     * Variable to know the previous type of rate of comment.
     */
    private RatingType typeBefore;

    /**
     * Scroll metrics, refreshed on each downward scroll to decide whether the end of the list is
     * reached.
     */
    int pastVisiblesItems;
    int visibleItemCount;
    int totalItemCount;
    /**
     * Paging gate: true while another page may be requested, cleared when a page request starts or
     * when a reply brings an empty cursor, set again when a page arrives.
     */
    private boolean loadingMore = true;
    /**
     * Tells the list reply handler to append the page rather than replace the list; onRefresh
     * clears it.
     */
    protected boolean fromLoadMore = false;

    /**
     * Photo to attach to the next comment, null when none is chosen; set before the camera starts
     * so the result handler can find the capture.
     */
    private File image = null;
    public CommentFeedFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the user and feed as serializable arguments so the framework can recreate the fragment
     * with them.
     */
    public static CommentFeedFragment newInstance(User user, Feed feed) {
        CommentFeedFragment fragment = new CommentFeedFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, user);
        args.putSerializable(ARG_FEED, feed);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, user and feed stay null for all later requests and swipe checks.
        if (getArguments() != null) {
            user = (User) getArguments().getSerializable(ARG_USER);
            feed = (Feed) getArguments().getSerializable(ARG_FEED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_comment_feed, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Marks this fragment as the one on screen; every reply handler returns early unless
        // actualFragment is still a CommentFeedFragment.
        getBaseActivity().actualFragment = this;

        //set title
        getBaseActivity().setTitle(getString(R.string.comment));

        this.view = view;

        //initialize all components
        init(view);

        items[0] = new Item(android.R.drawable.ic_menu_gallery, getString(R.string.gallery));
        items[1] = new Item(android.R.drawable.ic_menu_camera, getString(R.string.camera));

        fragment = this;

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getBaseActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        //set animation
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        mSwipeRefreshLayout.setColorSchemeResources(R.color.button_text_color, R.color.colorPrimary, R.color.button_text_color, R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // An empty cursor loads the newest page; the adapter is first set over the still-null list
        // and replaced when the reply arrives.
        before = "";
        setAdapter();
        findCommentFeed();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    // Example: 5 rows visible, the first at position 15, 20 items in all gives 5 +
                    // 15 >= 20, so the next page loads. Clearing loadingMore first stops later
                    // scroll events from starting a second request before this one returns.
                    if (loadingMore) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loadingMore = false;
                            fromLoadMore = true;
                            showCardLoadMore();

                            findCommentFeed();
                        }
                    }
                }
            }
        });

        /** Swipe to delete the user's own comments; position 0 is not a comment. */
        SwipeableRecyclerViewTouchListener swipeTouchListener =
                new SwipeableRecyclerViewTouchListener(recyclerView,
                        new SwipeableRecyclerViewTouchListener.SwipeListener() {
                            @Override
                            public boolean canSwipeLeft(int position) {
                                if (position == 0)
                                    return false;

                                // Position p maps to list entry p - 1; only comments whose author
                                // id equals the user's id, ignoring case, can be swiped away.
                                if (lCommentFeed.get(position - 1).getAuthor().getId().equalsIgnoreCase(user.getId())) {
                                    return true;
                                } else {
                                    return false;
                                }
                            }

                            @Override
                            public boolean canSwipeRight(int position) {
                                if (position == 0)
                                    return false;
                                if (lCommentFeed.get(position - 1).getAuthor().getId().equalsIgnoreCase(user.getId())) {
                                    return true;
                                } else {
                                    return false;
                                }
                            }

                            @Override
                            public void onDismissedBySwipeLeft(RecyclerView recyclerView,
                                                               int[] reverseSortedPositions) {
                                String idCommentToDelete = null;
                                //remove the card to the left
                                for (int position : reverseSortedPositions) {
                                    idCommentToDelete = lCommentFeed.get(position - 1).getId();
                                    positionDeleted = position - 1;
                                    deletedComment = lCommentFeed.remove(position - 1);
                                    mAdapter.notifyItemRemoved(position - 1);
                                }
                                mAdapter.notifyDataSetChanged();
                                deleteComment(idCommentToDelete);
                            }

                            @Override
                            public void onDismissedBySwipeRight(RecyclerView recyclerView,
                                                                int[] reverseSortedPositions) {
                                // Same steps as the left swipe; the direction makes no difference
                                // to what is deleted.
                                String idCommentToDelete = null;
                                //remove card from the right
                                for (int position : reverseSortedPositions) {
                                    idCommentToDelete = lCommentFeed.get(position - 1).getId();
                                    positionDeleted = position - 1;
                                    deletedComment = lCommentFeed.remove(position - 1);
                                    mAdapter.notifyItemRemoved(position - 1);

                                }
                                mAdapter.notifyDataSetChanged();
                                deleteComment(idCommentToDelete);
                            }
                        });


        recyclerView.addOnItemTouchListener(swipeTouchListener);

        photoIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        sendBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comment();
            }
        });
        // The keyboard's Done action posts the comment as the send button does; other editor
        // actions return false and keep their default handling.
        commentETX.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    comment();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The reply comes to onSynchronizeCompleted() or to onSynchronizeFailed, which restores the
     * comment removed before this call.
     */
    private void deleteComment(String commentId) {
        action = new DeleteComment(getBaseActivity(), this);
        showProgress();
        action.execute(commentId, feed);
    }

    private void comment() {
        getBaseActivity().hideKeyboard();

        // The spinner shows while any request runs, so no post starts then; a new action would
        // replace the one whose reply is still pending.
        if (mSwipeRefreshLayout.isRefreshing()) {
            showSnackBar(view, getString(R.string.comment_wait_to_finish_to_load), Snackbar.LENGTH_LONG,
                    R.color.white, android.R.color.holo_red_light);
        } else {
            // A comment needs text; a photo alone is not posted.
            if (checkFieldsForEmptyValues())
                return;

            String text = commentETX.getText().toString().trim();
            action = new InsertCommentFeed(getBaseActivity(), this);
            showProgress();
            // image is null when no photo is chosen; the reply comes to
            // onSynchronizeCompleted(Object).
            action.execute(user, feed, image, text);
        }
    }

    private boolean checkFieldsForEmptyValues() {
        String commentStr = commentETX.getText().toString().trim();

        // True when the trimmed text is empty, so text of only spaces counts as empty.
        if ("".equals(commentStr) || "".equals(commentStr)) {
            return true;
        } else {
            return false;
        }
    }

    private void init(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleListView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        photoIMG = (ImageView) view.findViewById(R.id.photoIMG);
        commentETX = (AppCompatEditText) view.findViewById(R.id.commentETX);
        photoIMG = (ImageView) view.findViewById(R.id.photoIMG);
        sendBTN = (ImageView) view.findViewById(R.id.sendBTN);
    }

    @Override
    public void onRefresh() {
        // Clearing the cursor and the append flag makes the reply replace the whole list with the
        // newest page.
        before = "";
        fromLoadMore = false;
        findCommentFeed();
    }

    public void setAdapter() {
        // The adapter is rebuilt over the current list each time the list is replaced or changed;
        // it gets this fragment as its listener for rate, vote removal and comment removal.
        mAdapter = new CommentFeedAdapter(user, lCommentFeed, feed, getBaseActivity(), this);
        recyclerView.setAdapter(mAdapter);
    }

    private void showProgress() {
        // Posting defers the call to the layout's message queue, so it also takes effect when
        // called from onViewCreated before the first layout.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * The reply arrives in the list form of onSynchronizeCompleted with the cursor for the next
     * page.
     */
    private void findCommentFeed() {
        action = new FindCommentFeed(getBaseActivity(), this);
        showProgress();
        action.execute(user, feed, before);
    }

    @Override
    public void onSynchronizeCompleted(List<? extends Object> result, String before) {
        // Replies that arrive after the fragment is detached, or after another fragment has taken
        // its place, are dropped.
        if (getActivity() == null || !(getBaseActivity().actualFragment instanceof CommentFeedFragment)) {
            return;
        }
        if (action instanceof FindCommentFeed) {
            // Appending keeps earlier pages, and scrolling to the old size brings the first new
            // entry into view: 10 old and 10 new comments give size 20, so it scrolls to 20 - 10 =
            // 10.
            if (fromLoadMore) {
                lCommentFeed.addAll((List<CommentData>) result);
                fromLoadMore = false;
                setAdapter();
                mLayoutManager.scrollToPosition(lCommentFeed.size() - result.size());
            } else {
                lCommentFeed = (List<CommentData>) result;
                setAdapter();
            }

            // Paging opens again unless the server sent an empty cursor, which means there is no
            // older page.
            loadingMore = true;
            CommentFeedFragment.this.before = before;

            if (CommentFeedFragment.this.before.equals("")) {
                loadingMore = false;
            }
            mSwipeRefreshLayout.setRefreshing(false);
            hideCardLoadMore();
        }
    }

    @Override
    public void onSynchronizeCompleted() {
        super.onSynchronizeCompleted();

        if (getActivity() == null || !(getBaseActivity().actualFragment instanceof CommentFeedFragment)) {
            return;
        }

        // The entry was already taken out of the list when the delete started, so only the spinner
        // and a notice remain.
        if (action instanceof DeleteComment) {
            mSwipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), getString(R.string.comment_deleted),
                    Toast.LENGTH_LONG).show();
        } else if (action instanceof DeleteRateComment) {
            // Undoes the old vote in the local counts so the list matches the server without
            // reloading; typeBefore must have been set by deleteRate first.
            // A comment without rating metrics has no counts to change, as in the adapter.
            if (lCommentFeed.get(positionRate - 1).getRatingMetrics() != null
                    && RatingType.LIKED.getType().equalsIgnoreCase(typeBefore.getType())) {
                lCommentFeed.get(positionRate - 1).getRatingMetrics().setTotalLiked(
                        lCommentFeed.get(positionRate - 1).getRatingMetrics().getTotalLiked() - 1);

            } else if (lCommentFeed.get(positionRate - 1).getRatingMetrics() != null
                    && RatingType.DISLIKED.getType().equalsIgnoreCase(typeBefore.getType())) {
                lCommentFeed.get(positionRate - 1).getRatingMetrics().setTotalDisliked(
                        lCommentFeed.get(positionRate - 1).getRatingMetrics().getTotalDisliked() - 1);
            }
            // Clears the user's vote so the row no longer shows the comment as rated by them.
            lCommentFeed.get(positionRate - 1).setContextUserAction(null);

            mSwipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), getString(R.string.rate_comment),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSynchronizeCompleted(Object result) {
        if (getActivity() == null || !(getBaseActivity().actualFragment instanceof CommentFeedFragment)) {
            return;
        }
        // The new comment goes to the top of the list, which is created if no page has arrived
        // yet; then the text, the photo button icon and the chosen image are reset for the next
        // post.
        if (action instanceof InsertCommentFeed) {
            CommentData commentData = (CommentData) result;

            if (lCommentFeed == null)
                lCommentFeed = new ArrayList<>();

            lCommentFeed.add(0, commentData);

            setAdapter();

            mSwipeRefreshLayout.setRefreshing(false);
            commentETX.setText("");
            photoIMG.setImageResource(R.drawable.ic_camera);
            image = null;
        } else if (action instanceof RateComment || action instanceof DeleteRateComment) {
            RatingData ratingData = (RatingData) result;
            // A like adds one like; switching from a dislike also takes that vote away. For
            // example, 3 likes and 2 dislikes become 4 and 1. A NEUTRAL type from deleteRate
            // changes no counts here.
            if (type == RatingType.LIKED) {
                // With no user action the user had not voted, so only the like count rises; an
                // existing action is taken as a dislike, and that count drops first.
                if (lCommentFeed.get(positionRate - 1).getContextUserAction() == null) {
                    lCommentFeed.get(positionRate - 1).setContextUserAction(new UserAction());
                } else if (lCommentFeed.get(positionRate - 1).getRatingMetrics() != null) {
                    lCommentFeed.get(positionRate - 1).getRatingMetrics().setTotalDisliked(
                            lCommentFeed.get(positionRate - 1).getRatingMetrics().getTotalDisliked() - 1);
                }
                lCommentFeed.get(positionRate - 1).getContextUserAction().setRating(ratingData);
                if (lCommentFeed.get(positionRate - 1).getRatingMetrics() != null) {
                    lCommentFeed.get(positionRate - 1).getRatingMetrics().setTotalLiked(
                            lCommentFeed.get(positionRate - 1).getRatingMetrics().getTotalLiked() + 1);
                }
            } else if (type == RatingType.DISLIKED) {
                // Mirror of the like case: an existing action is taken as a like, which is removed
                // before the dislike is added.
                if (lCommentFeed.get(positionRate - 1).getContextUserAction() == null) {
                    lCommentFeed.get(positionRate - 1).setContextUserAction(new UserAction());
                } else if (lCommentFeed.get(positionRate - 1).getRatingMetrics() != null) {
                    lCommentFeed.get(positionRate - 1).getRatingMetrics().setTotalLiked(
                            lCommentFeed.get(positionRate - 1).getRatingMetrics().getTotalLiked() - 1);
                }
                lCommentFeed.get(positionRate - 1).getContextUserAction().setRating(ratingData);
                if (lCommentFeed.get(positionRate - 1).getRatingMetrics() != null) {
                    lCommentFeed.get(positionRate - 1).getRatingMetrics().setTotalDisliked(
                            lCommentFeed.get(positionRate - 1).getRatingMetrics().getTotalDisliked() + 1);
                }

            }
            mSwipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), getString(R.string.rate_comment),
                    Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public void onSynchronizeFailed(String errorMessage) {
        if (getActivity() == null || !(getBaseActivity().actualFragment instanceof CommentFeedFragment)) {
            return;
        }
        // A failed page load only stops the spinner and loading notice; the list stays as it was.
        if (action instanceof FindCommentFeed) {
            hideCardLoadMore();
            mSwipeRefreshLayout.setRefreshing(false);
        } else if (action instanceof InsertCommentFeed) {
            showSnackBar(view, errorMessage, Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_light);
            mSwipeRefreshLayout.setRefreshing(false);
        } else if (action instanceof RateComment || action instanceof DeleteRateComment) {
            // Rebuilding the adapter redraws the rows from the list, whose counts this failed
            // request has not changed.
            Toast.makeText(getActivity(), getString(R.string.problem_rate_comment),
                    Toast.LENGTH_LONG).show();
            setAdapter();
            mSwipeRefreshLayout.setRefreshing(false);
        } else if (action instanceof DeleteComment) {
            // The comment is still on the server, so it goes back where it was.
            lCommentFeed.add(positionDeleted, deletedComment);
            setAdapter();
            showSnackBar(view, errorMessage, Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_light);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void showCardLoadMore() {
        // An indefinite snackbar stands for the loading card until hideCardLoadMore dismisses it
        // after a reply or a failure.
        showSnackBar(view, getString(R.string.com_facebook_loading), Snackbar.LENGTH_INDEFINITE, R.color.white, R.color.colorPrimary);
    }

    private void hideCardLoadMore() {
        hideSnackBar();
    }

    @Override
    public void rate(String commentId, RatingType type, int position) {
        // Refusing while the spinner shows keeps positionRate, type and action from being
        // overwritten before the pending reply reads them.
        if (mSwipeRefreshLayout.isRefreshing()) {
            showSnackBar(view, getString(R.string.wait_to_finish_to_load), Snackbar.LENGTH_LONG,
                    R.color.white, android.R.color.holo_red_dark);
        } else {
            action = new RateComment(getBaseActivity(), this);
            this.positionRate = position;
            this.type = type;
            showProgress();
            action.execute(user, commentId, type);
        }
    }

    @Override
    public void deleteRate(Integer position, RatingType typeBefore) {
        if (mSwipeRefreshLayout.isRefreshing()) {
            showSnackBar(view, getString(R.string.wait_to_finish_to_load), Snackbar.LENGTH_LONG,
                    R.color.white, android.R.color.holo_red_dark);
        } else {
            // NEUTRAL makes the object reply handler skip its count changes;
            // onSynchronizeCompleted() undoes the old vote from typeBefore instead. The comment at
            // position - 1 must carry a user action with a rating, whose id is sent.
            type = RatingType.NEUTRAL;
            this.typeBefore = typeBefore;
            this.positionRate = position;
            action = new DeleteRateComment(getBaseActivity(), this);
            showProgress();
            action.execute(lCommentFeed.get(position - 1).getContextUserAction().getRating().getId());
        }
    }


    @Override
    public void removeCommentFromList(View view, final Integer positionComment) {

        // The row slides out to the right over 500 ms, and the removal waits the same time so the
        // list does not change while the animation plays.
        Animation anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);
        anim.setDuration(500);
        view.startAnimation(anim);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Remove the comment once the slide-out animation has finished
                String idCommentToDelete = lCommentFeed.get(positionComment - 1).getId();
                // positionComment is an adapter position, so the list index is one less; the
                // removed entry is kept so a failed delete can put it back.
                positionDeleted = positionComment - 1;
                deletedComment = lCommentFeed.remove(positionComment - 1);
                mAdapter.notifyItemRemoved(positionComment - 1);
                mAdapter.notifyDataSetChanged();
                deleteComment(idCommentToDelete);
            }
        }, anim.getDuration());

    }

    @Override
    public void openLink(String link) {
        //not implemented in here
    }

    @Override
    public void openImage(Author author) {
        //not implemented in here
    }

    private void showDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getString(R.string.search_image));
        // Overriding getView puts each option's icon beside its label in the stock dialog row.
        ArrayAdapter<Item> adapter = new ArrayAdapter<Item>(getActivity(), android.R.layout.select_dialog_item, android.R.id.text1, items) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                //User super class to create the View
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                tv.setText(items[position].getOption());

                //Put the image on the TextView
                tv.setCompoundDrawablesWithIntrinsicBounds(items[position].getIcon(), 0, 0, 0);

                //Add margin between image and text (support various screen densities)
                int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
                // dp5 is 5 dp in pixels, rounded: at density 1.5, (int)(7.5 + 0.5) = 8 pixels.
                tv.setCompoundDrawablePadding(dp5);

                return v;
            }
        };

        alert.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // Indices follow the items array: 0 is gallery, 1 is camera.
                if (item == 0) {
                    getPhotoFromGalery();
                } else if (item == 1) {
                    getPhotoFromCamera();
                }
            }
        });
        alert.show();
    }

    public void getPhotoFromGalery() {

        // Runtime permissions exist only from Android 6.0; on older versions the picker opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Util.isGalleryAllowed(getContext())) {
                requestGalleryPermission();
            } else {
                openGallery();
            }
        } else {
            openGallery();
        }
    }

    private void getPhotoFromCamera() {

        // Same check for the camera: on Android 6.0 and later, ask first if the permission is
        // missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Util.isCameraAllowed(getContext())) {
                requestCameraPermission();
            } else {
                openCamera();
            }
        } else {
            openCamera();
        }
    }


    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Named after the app and the current time in milliseconds so each capture gets a new
        // file; the camera writes into it through a FileProvider Uri.
        image = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".jpg");

        // The authority is the package name plus ".provider" and has to match the app's declared
        // FileProvider for getUriForFile to accept the file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getBaseActivity(), getBaseActivity().getApplicationContext().getPackageName() + ".provider", image));
        startActivityForResult(intent, TAKE_PICTURE);
    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
    }

    /**
     * Requests the Camera permission.
     */
    private void requestCameraPermission() {
        // Permission has not been granted and must be requested.
        FragmentCompat.requestPermissions(fragment, new String[]{Manifest.permission.CAMERA},
                MY_PERMISSIONS_REQUEST_CAMERA);
    }

    /**
     * Requests the external storage read permission for the gallery.
     */
    private void requestGalleryPermission() {
        // Permission has not been granted and must be requested.
        FragmentCompat.requestPermissions(fragment, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                MY_PERMISSIONS_REQUEST_GALERY);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    openCamera();
                } else {

                    showSnackBar(view, getString(R.string.camera_permission_is_required), Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_light);
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_GALERY: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    openGallery();
                } else {

                    showSnackBar(view, getString(R.string.galery_permission_is_required), Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_light);
                }
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The photo preview is updated from the result whatever the request code.
        setImage(requestCode, resultCode, data);
    }

    private void setImage(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled pick or capture changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            // A gallery pick brings a Uri in the result Intent; a result with no Uri is treated as
            // a camera capture written to the file named by image.
            Uri uri = data != null ? data.getData() : null;

            if (uri != null) {

                // A pick with no file path (a download named by something other than a row
                // number, or no data row) has nothing to show or send.
                String path = Util.getPath(getActivity(), uri);
                if (path == null) {
                    showSnackBar(view, getString(R.string.select_other_photo), Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_light);
                    return;
                }
                try {
                    // The picked file becomes the attachment and is decoded at full size for the
                    // preview; createBitmap with no matrix applies no rotation.
                    image = new File(path);
                    BitmapFactory.Options options = null;
                    Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(path),
                            null, options);

                    bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(), null, true);

                    BitmapDrawable bmd = new BitmapDrawable(getResources(), bitmap);
                    photoIMG.setImageDrawable(bmd);
                    photoIMG.setScaleType(ImageView.ScaleType.CENTER_CROP);

                } catch (FileNotFoundException e) {

                    showSnackBar(view, getString(R.string.select_other_photo), Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_light);
                }
            } else {

                try {
                    // No file here means no capture file was set up before the camera started.
                    if (image == null || image.getPath() == null) {

                        showSnackBar(view, getString(R.string.catch_photo_problem), Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_light);
                        return;
                    }

                    imageFilePath = image.getAbsolutePath();

                    ExifInterface exif = new ExifInterface(image.getPath());
                    // EXIF orientation becomes degrees: ROTATE_90 gives 90, ROTATE_180 gives 180,
                    // ROTATE_270 gives 270, and any other value, including flips, gives 0; the
                    // matrix applies it when the preview bitmap is built.
                    int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                    int rotationInDegrees = 0;

                    if (rotation == ExifInterface.ORIENTATION_ROTATE_90) {
                        rotationInDegrees = 90;
                    } else if (rotation == ExifInterface.ORIENTATION_ROTATE_180) {
                        rotationInDegrees = 180;
                    } else if (rotation == ExifInterface.ORIENTATION_ROTATE_270) {
                        rotationInDegrees = 270;
                    }
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotationInDegrees);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 2 decodes at half width and height, a quarter of the pixels: a
                    // 4000 x 3000 source decodes as 2000 x 1500.
                    options.inSampleSize = 2;

                    // The preview is decoded from the file Util.compressFile returns, while image
                    // keeps pointing at the capture that the next post sends.
                    File compressedfile = Util.compressFile(image);
                    Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(compressedfile),
                            null, options);

                    bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                    BitmapDrawable bmd = new BitmapDrawable(getResources(), bitmap);
                    photoIMG.setImageDrawable(bmd);

                } catch (IOException e) {
                    // Read and decode errors, including running out of memory, only log a warning;
                    // the photo button keeps its old picture and image stays set.
                    Log.w("TAG", "-- Error in setting image");
                } catch (OutOfMemoryError oom) {
                    Log.w("TAG", "-- OOM Error in setting image");
                }
            }
        }
    }
}
