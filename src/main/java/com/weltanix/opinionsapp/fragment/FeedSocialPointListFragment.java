/*
 * Shows a user's social point feed as a paged list fetched through FindFeedSocialPoint, and opens
 * the survey answer screen for a tapped item. onResume and pull-to-refresh start again from an
 * empty cursor, while scrolling to the end bumps page and asks for the next batch with the cursor
 * returned by the previous response. Results come back through the onSynchronize callbacks, which
 * act only while this fragment is still the activity's actualFragment and the last action was the
 * feed lookup. The flags loadingMore and fromLoadMore, shared by the scroll listener and these
 * callbacks, decide whether another page may be requested and whether results are appended or
 * replace the list.
 */
package com.weltanix.opinionsapp.fragment;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanix.BuildConfig;
import com.weltanix.R;
import com.weltanix.opinionsapp.adapter.FeedSocialPointAdapter;
import com.weltanix.opinionsapp.connection.Action;
import com.weltanix.opinionsapp.connection.FindFeedSocialPoint;
import com.weltanix.opinionsapp.listener.RecyclerItemClickListener;
import com.weltanix.opinionsapp.model.Feed;
import com.weltanix.opinionsapp.model.ProjectSocialPoint;
import com.weltanix.opinionsapp.model.ResourceData;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.enums.FeedType;

import java.util.ArrayList;
import java.util.List;

public class FeedSocialPointListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String ARG_USER = "user";
    private User user;
    private View view;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView recyclerView;
    private FeedSocialPointAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private LinearLayout noItemLayout;
    private TextView noItemTXV;
    private List<Feed> lFeed;
    /**
     * Gate for the scroll listener: cleared as soon as a request starts and when a response brings
     * an empty cursor, set again by onResume, by a non-empty cursor and by a failed load-more.
     */
    private boolean loadingMore = true;
    /**
     * Counts load-more requests since the last reset; only its zero value is ever read, to tell an
     * empty first page (which clears the list) from an empty later page.
     */
    private int page = 0;
    /**
     * True while a scroll-triggered request is pending, so its results are appended to lFeed
     * instead of replacing it.
     */
    protected boolean fromLoadMore = false;
    /**
     * Paging cursor sent with each request; empty asks for the first page, and each successful
     * response stores the cursor for the next one.
     */
    private String after;
    private Action action;
    int pastVisiblesItems, visibleItemCount, totalItemCount;

    public FeedSocialPointListFragment() {

    }

    public static FeedSocialPointListFragment newInstance(User user) {
        FeedSocialPointListFragment fragment = new FeedSocialPointListFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_project_social_point_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering as actualFragment is what lets the onSynchronize callbacks accept results;
        // once another fragment becomes current, late responses are ignored.
        getBaseActivity().actualFragment = this;
        init(view);
        this.view = view;
        getBaseActivity().setTitle(getString(R.string.collect_social_point));
        
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        mSwipeRefreshLayout.setColorSchemeResources(R.color.button_text_color,
                R.color.colorPrimary,
                R.color.button_text_color,
                R.color.colorPrimary);
        
        mSwipeRefreshLayout.setOnRefreshListener(this);
        
        after = "";
        page = 0;
		recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes lFeed, the same list last handed to the adapter.
                Feed feed = lFeed.get(position);
                ProjectSocialPoint projectSocialPoint = new ProjectSocialPoint();
                // Every resource is checked and the fields of the last survey-type match win; with
                // no match nothing is copied and the error snackbar below is shown instead.
                for (ResourceData resourceData : feed.getResources().getData()) {
                    if (resourceData.getType().equalsIgnoreCase(FeedType.SURVEY.getType())) {
                        projectSocialPoint.setId(resourceData.getId());
                        projectSocialPoint.setType(feed.getType());
                        // The resource url is stored as a number, so a url string that is not a
                        // decimal long makes parseLong throw NumberFormatException.
                        projectSocialPoint.setUrl(Long.parseLong(resourceData.getUrl()));
                        projectSocialPoint.setIdRef(feed.getIdRef());
                    }
                }
                if (projectSocialPoint != null && projectSocialPoint.getUrl() != null) {
                    getBaseActivity().changeFragment(ProjectSocialPointAnswerFragment.newInstance(user, projectSocialPoint, false));
                } else {
                    showSnackBar(view, getString(R.string.activity_problem), Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_dark);
                }
            }
        }));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end of the list, so upward ones never
                // trigger paging.
                if (dy > 0) { //check for scroll down
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    if (loadingMore) {
                        // Fires when the last visible row reaches the end, e.g. 5 visible rows
                        // from position 15 of 20 gives 5 + 15 >= 20; loadingMore is cleared first
                        // so further scroll events cannot send a second request.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loadingMore = false;
                            fromLoadMore = true;
                            showCardLoadMore();
                            page++;
                            findListFeed();
                        }
                    }
                }
            }
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from the first page and re-enables paging; page = 0 means an empty
        // result empties the list.
        loadingMore = true;
        page = 0;
        after = "";
        findListFeed();
        showProgress();
    }
    
    //Shows the refresh indicator
    private void showProgress() {
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
    }
    
    //Initializes all view elements 
    private void init(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleListView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        noItemLayout = (LinearLayout) view.findViewById(R.id.noItemLayout);
        noItemTXV = (TextView) view.findViewById(R.id.noItemTXV);
    }
    
    //Set the adapter with the list received
    //@param List with Feed items
    private void setAdapter(List<Feed> feeds) {
        // Both a null list and an empty one show the no-item message.
        if (feeds == null || feeds.size() == 0) {
            noItemLayout.setVisibility(View.VISIBLE);
            notifyScreen(getString(R.string.no_project_social_point_found));
        } else {
            noItemLayout.setVisibility(View.GONE);
        }
        //Prepare the adapter with the list
        mAdapter = new FeedSocialPointAdapter(getBaseActivity(), feeds);
        mLayoutManager = new LinearLayoutManager(getBaseActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
    }
    
    @Override
    public void onRefresh() {
        // An empty cursor asks for the first page again.
        page = 0;
        after = "";
        findListFeed();
    }
    
    //Finds the list of social point feeds
    private void findListFeed() {
        action = new FindFeedSocialPoint(getBaseActivity(), this);
        // The loading text is shown only while the list is empty, so reloading a filled list keeps
        // its items visible.
        if (lFeed == null || lFeed.size() == 0) {
            notifyScreen(getString(R.string.loading_list_project_diamond));
        }
        // The current cursor goes with the request; the outcome arrives in one of the
        // onSynchronize callbacks.
        action.execute(user, after, true, BuildConfig.COMMUNITY);
    }
    
    //Shows a message to the user
    //@param message - message to show
    private void notifyScreen(String message) {
        noItemLayout.setVisibility(View.VISIBLE);
        noItemTXV.setText(message);
    }
    
    @Override
    public void onSynchronizeCompleted() {
        // Reached when the lookup completes without a list: on page 0 the list is emptied, and in
        // every case the cursor is cleared and scroll paging stops.
        if (getActivity() != null && getBaseActivity().actualFragment instanceof FeedSocialPointListFragment) {
            if (action instanceof FindFeedSocialPoint) {
                if (page == 0) {
                	lFeed = new ArrayList<>();
                	setAdapter(lFeed);
                    noItemLayout.setVisibility(View.VISIBLE);
                }
                after ="";
                hideCardLoadMore();
                mSwipeRefreshLayout.setRefreshing(false);
                fromLoadMore = false;
                loadingMore = false;
            }
        }
    }

    @Override
    public void onSynchronizeCompleted(List<? extends Object> list, String after) {
        if (getActivity() != null && getBaseActivity().actualFragment instanceof FeedSocialPointListFragment) {
            if (action instanceof FindFeedSocialPoint) {
                if (fromLoadMore) {
                    // list holds only the new batch, which is appended to the items already shown.
                    lFeed.addAll((List<Feed>) list);
                    fromLoadMore = false;
                    setAdapter(lFeed);
                    // Scrolls to the first new item: with 20 old and 10 new feeds, lFeed.size() is
                    // 30 after the append and the position is 30 - 10 = 20.
                    mLayoutManager.scrollToPosition((lFeed.size() - list.size()));
                } else {
                    lFeed = (List<Feed>) list;
                    setAdapter(lFeed);
                }
                // An empty cursor marks the last page and stops scroll loading; any other value
                // allows one more request.
                if ("".equalsIgnoreCase(after)) {
                    loadingMore = false;
                } else {
                    loadingMore = true;
                }
                // this is needed because the parameter shares the field's name.
                this.after = after;
                mSwipeRefreshLayout.setRefreshing(false);
                hideCardLoadMore();
            }
        }
    }

    @Override
    public void onSynchronizeFailed(String message) {
        if (getActivity() != null && getBaseActivity().actualFragment instanceof FeedSocialPointListFragment) {
            if (action instanceof FindFeedSocialPoint) {
                showSnackBar(view, message, Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_dark);
                // The failure text replaces the list area only when nothing is shown yet.
                if (lFeed == null || lFeed.size() == 0) {
                    notifyScreen(message);
                }
                // A failed page keeps the cursor, so scrolling asks for it again.
                if (fromLoadMore) {
                    fromLoadMore = false;
                    loadingMore = true;
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }
    
    private void hideCardLoadMore() {
        hideSnackBar();
    }

    /**
     * Shown as an indefinite snackbar, so it stays up until hideCardLoadMore is called from a
     * completion callback.
     */
    private void showCardLoadMore() {
        showSnackBar(view, getString(R.string.com_facebook_loading), Snackbar.LENGTH_INDEFINITE, R.color.white, R.color.colorPrimary);
    }
}
