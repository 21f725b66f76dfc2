/*
 * Lists suggested connections for a user in a two-column grid, loading them a page at a time with
 * FindSuggestedConnection and letting the user add one through InsertConnection. Page 0 loads when
 * the view is created or pulled to refresh and replaces the list; scrolling down to the last item
 * requests the next page and appends it. The fields page, loadingMoreConnection and fromLoadMore
 * carry the paging state between the scroll listener, the request and the completion callbacks.
 * The action field records which request a callback belongs to, and callbacks are ignored unless
 * the activity's current fragment is a ConnectionFragment.
 */
package com.weltanix.opinionsapp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.adapter.ConnectionAdapter;
import com.weltanix.opinionsapp.connection.Action;
import com.weltanix.opinionsapp.connection.FindSuggestedConnection;
import com.weltanix.opinionsapp.connection.InsertConnection;
import com.weltanix.opinionsapp.listener.ConnectionListener;
import com.weltanix.opinionsapp.model.Connection;
import com.weltanix.opinionsapp.model.User;

import java.util.List;

public class SuggestedConnectionFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ConnectionListener {

    private RecyclerView.Adapter mAdapter;
    private GridLayoutManager mGridLayoutManager;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private static final String ARG_USER = "user";
    private User user;
    /**
     * Latest request; createConnection replaces it, so callbacks act on whichever request was
     * started last.
     */
    private Action action;
    /**
     * List behind the grid: appended on load-more, and shortened at positionRemoved after a
     * successful insert.
     */
    private List<Connection> lConnection;

    private LinearLayout noItemLayout;
    private TextView noItemTXV;
    /**
     * Next page to request; starts at 0 and grows by one after each non-null list.
     */
    private Integer page;
    private View view;
    /**
     * Adapter position of the suggestion being added, removed from the grid once InsertConnection
     * completes.
     */
    private Integer positionRemoved;

    /**
     * True while another page may be requested. It is false while a page is in flight and once the
     * server returns no list, which stops the scroll listener.
     */
    private Boolean loadingMoreConnection = true;
    private Integer visibleItemCount;
    private Integer totalItemCount;
    private Integer pastVisiblesItems;
    /**
     * True when the pending request came from scrolling, so its result is appended rather than
     * replacing the list.
     */
    private Boolean fromLoadMore = false;

    public SuggestedConnectionFragment() {
    }

    public static SuggestedConnectionFragment newInstance(User user) {
        SuggestedConnectionFragment fragment = new SuggestedConnectionFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            user = (User) getArguments().getSerializable(ARG_USER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_connection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looks up the views before they are configured below.
        init(view);
        this.view = view;
        mGridLayoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mSwipeRefreshLayout.setColorSchemeResources(R.color.button_text_color, R.color.colorPrimary, R.color.button_text_color, R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        page = 0;
        // The first page is requested before the scroll listener is attached.
        findSuggestedConnection();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end of the list.
                if (dy > 0) {
                    visibleItemCount = mGridLayoutManager.getChildCount();
                    totalItemCount = mGridLayoutManager.getItemCount();
                    pastVisiblesItems = mGridLayoutManager.findFirstVisibleItemPosition();

                    if (loadingMoreConnection) {
                        // The end is reached when the first visible position plus the visible
                        // count covers the total. Example: 20 items, first visible 14, 6 visible:
                        // 14 + 6 = 20 >= 20, so the next page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before the request, so further scroll events do not ask for
                            // the same page twice; onSynchronizeCompleted sets it again when a
                            // list arrives.
                            loadingMoreConnection = false;
                            fromLoadMore = true;
                            showCardLoadMore();
                            findSuggestedConnection();
                        }
                    }
                }
            }
        });
    }

    private void showCardLoadMore() {
        // An indefinite snackbar stays up until hideCardLoadMore is called from the completion
        // callback.
        showSnackBar(view, getString(R.string.com_facebook_loading), Snackbar.LENGTH_INDEFINITE, R.color.white, R.color.colorPrimary);
    }

    private void init(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleLwistView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        noItemLayout = (LinearLayout) view.findViewById(R.id.noItemLayout);
        noItemTXV = (TextView) view.findViewById(R.id.noItemTXV);
    }

    @Override
    public void onRefresh() {
        // A pull refresh starts again from page 0 and replaces the list with it.
        page = 0;
        // Without this, the page 0 result would be appended to the old list instead of replacing
        // it.
        fromLoadMore = false;
        findSuggestedConnection();
    }

    private void findSuggestedConnection() {
        action = new FindSuggestedConnection(getActivity(), this);
        // The loading text appears only when nothing is shown yet.
        if (lConnection == null || lConnection.size() == 0) {
            notifyScreen(getString(R.string.loading_my_connections));
        }
        showProgress();
        // page is one past the last page loaded, or 0 after a refresh.
        action.execute(user, page);
    }

    private void notifyScreen(String message) {
        noItemLayout.setVisibility(View.VISIBLE);
        noItemTXV.setText(message);
    }

    @Override
    public void onSynchronizeCompleted(List<?> lObject) {
        // This fragment's results are applied only while the activity's current fragment is a
        // ConnectionFragment.
        if (getActivity() == null || !(getBaseActivity().actualFragment instanceof ConnectionFragment)) {
            return;
        }
        // Only FindSuggestedConnection answers with a list; an InsertConnection started since may
        // hold the action field.
        if (action instanceof FindSuggestedConnection || action instanceof InsertConnection) {
            // A null list means no more suggestions, so the else branch stops paging.
            if (lObject != null) {
                if (fromLoadMore) {
                    lConnection.addAll((List<Connection>) lObject);
                    fromLoadMore = false;
                    // A new adapter resets the scroll, hence the scrollToPosition that follows.
                    setAdapter(lConnection);
                    // Jumps to the first new item. Example: 20 shown, 10 arrive: 30 - 10 = 20, the
                    // first item of the new page.
                    mGridLayoutManager.scrollToPosition(lConnection.size() - lObject.size());
                } else {
                    lConnection = (List<Connection>) lObject;
                    setAdapter(lConnection);
                }
                loadingMoreConnection = true;
                // page moves on only after a list arrives, so a failed request asks for the same
                // page again.
                page++;
            } else {
                loadingMoreConnection = false;
            }
            mSwipeRefreshLayout.setRefreshing(false);
            hideCardLoadMore();
        }
    }

    @Override
    public void onSynchronizeCompleted() {
        if (getActivity() == null || !(getBaseActivity().actualFragment instanceof ConnectionFragment)) {
            return;
        }
        if (action instanceof FindSuggestedConnection) {
            mSwipeRefreshLayout.setRefreshing(false);
            hideCardLoadMore();
            loadingMoreConnection = false;
        } else if (action instanceof InsertConnection) {
            // intValue() makes this the index-based List.remove(int) rather than remove(Object),
            // which would search for an Integer element.
            lConnection.remove(positionRemoved.intValue());
            // Notifies only that one removal, so the rest of the grid is not rebuilt.
            mAdapter.notifyItemRemoved(positionRemoved);
            mSwipeRefreshLayout.setRefreshing(false);
        }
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

    @Override
    public void onSynchronizeFailed(String message) {
        if (getActivity() == null || !(getBaseActivity().actualFragment instanceof ConnectionFragment)) {
            return;
        }
        showSnackBar(view, message, Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_dark);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The fragment itself is given to ConnectionAdapter as its ConnectionListener, so adding a
     * suggestion calls createConnection.
     */
    private void setAdapter(List<Connection> lObject) {
        if (lObject == null || lObject.size() == 0) {
            noItemLayout.setVisibility(View.VISIBLE);
        } else {
            noItemLayout.setVisibility(View.GONE);
        }
        mAdapter = new ConnectionAdapter(lObject, getActivity(), false, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void deleteConnection(Integer position, Connection connection) {
    }

    @Override
    public void createConnection(Integer position, Connection connection) {
        action = new InsertConnection(getActivity(), this);
        positionRemoved = position;
        showProgress();
        action.execute(user, connection);
    }
}
