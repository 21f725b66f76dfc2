/*
 * Lists the user's connections in a two-column grid loaded page by page through FindMyConnection;
 * pull-to-refresh starts over from page zero, and scrolling to the end fetches the next page. The
 * shared action field records which request was started last, and the three callbacks branch on
 * its type. They do nothing unless the activity is attached and its current fragment is a
 * ConnectionFragment. An arriving page is appended when fromLoadMore is set and otherwise replaces
 * the list, and offset then advances by one; a null answer stops further paging. Deleting through
 * the adapter's listener runs RemoveConnection, and the stored position is removed from the list
 * when it completes.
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
import com.weltanix.opinionsapp.connection.FindMyConnection;
import com.weltanix.opinionsapp.connection.RemoveConnection;
import com.weltanix.opinionsapp.listener.ConnectionListener;
import com.weltanix.opinionsapp.model.Connection;
import com.weltanix.opinionsapp.model.User;

import java.util.Collection;
import java.util.List;

public class MyConnectionFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ConnectionListener {
    private static final String ARG_USER = "user";

    private Action action;
    private List<Connection> lConnection;
    private RecyclerView.Adapter mAdapter;
    private GridLayoutManager mGridLayoutManager;
    private RecyclerView mRecyclerView;
    private User user;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Scroll measurements refreshed on each downward scroll to decide whether the last item is on
     * screen.
     */
    private Integer visibleItemCount;
    private Integer totalItemCount;
    private Integer pastVisiblesItems;
    /**
     * Page index sent with each request, not an item count: it grows by one per page received and
     * is reset to zero by a refresh.
     */
    private Integer offset;
    /**
     * Paging gate: closed while a next-page request runs and after a null answer or a completion
     * without data, and reopened when a list arrives.
     */
    private Boolean loadingMoreConnection = true;
    /**
     * Tells the list callback to append the page instead of replacing the list; cleared after
     * appending and by a refresh.
     */
    private Boolean fromLoadMore = false;
    private LinearLayout noItemLayout;
    private TextView noItemTXV;
    private View view;
    /**
     * Adapter position of the connection being deleted, read when RemoveConnection completes.
     */
    private Integer positionRemoved;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment MyConnectionFragment.
     */
    public static MyConnectionFragment newInstance(User user) {
        MyConnectionFragment fragment = new MyConnectionFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    public MyConnectionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            user = (User) getArguments().getSerializable(ARG_USER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_connection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        this.view = view;

        // Two columns, so every row holds up to two connections.
        mGridLayoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.button_text_color,
                R.color.colorPrimary,
                R.color.button_text_color,
                R.color.colorPrimary);

        mSwipeRefreshLayout.setOnRefreshListener(this);

        offset = 0;
        findMyConnection();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are checked. For example, 6 children shown from position
                // 14 out of 20 items gives 6 + 14 >= 20, so one next-page request starts, and the
                // closed gate blocks more until an answer reopens it.
                if (dy > 0) {
                    visibleItemCount = mGridLayoutManager.getChildCount();
                    totalItemCount = mGridLayoutManager.getItemCount();
                    pastVisiblesItems = mGridLayoutManager.findFirstVisibleItemPosition();

                    if (loadingMoreConnection) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loadingMoreConnection = false;
                            fromLoadMore = true;
                            showCardLoadMore();
                            findMyConnection();
                        }
                    }
                }
            }
        });
    }

    private void showCardLoadMore(){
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
        // The refresh starts again from the first page, and the result replaces the list because
        // fromLoadMore is false.
        offset = 0;
        fromLoadMore = false;
        findMyConnection();
    }

    private void findMyConnection() {
        action = new FindMyConnection(getActivity(), this);
        // The placeholder message shows only while nothing has been loaded yet; later pages keep
        // the current grid on screen.
        if ((lConnection == null || lConnection.size() == 0)) {
            notifyScreen(getString(R.string.loading_my_connections));
        }
        showProgress();
        action.execute(user, offset);
    }

    private void notifyScreen(String message){
        noItemLayout.setVisibility(View.VISIBLE);
        noItemTXV.setText(message);
    }

    @Override
    public void onSynchronizeCompleted() {
        // Answers are applied only while the activity is attached and its actualFragment is a
        // ConnectionFragment.
        if (getActivity() == null || !(getBaseActivity().actualFragment instanceof ConnectionFragment)){
            return;
        }

        // A completion without data for FindMyConnection closes the paging gate, so scrolling asks
        // for no more pages until a refresh delivers a list.
        if (action instanceof FindMyConnection){
            mSwipeRefreshLayout.setRefreshing(false);
            hideCardLoadMore();
            loadingMoreConnection = false;
        }else if (action instanceof RemoveConnection){
            // intValue selects remove by index rather than remove by object, and the adapter is
            // then told about that single removal.
            lConnection.remove(positionRemoved.intValue());
            mAdapter.notifyItemRemoved(positionRemoved);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onSynchronizeCompleted(List<?> data) {
        if (getActivity() == null || !(getBaseActivity().actualFragment instanceof ConnectionFragment)){
            return;
        }

        // Only FindMyConnection answers with a list; a RemoveConnection started since may hold the
        // action field.
        if (action instanceof FindMyConnection || action instanceof RemoveConnection){
            if (data != null){
                if (fromLoadMore){
                    lConnection.addAll((Collection<? extends Connection>) data);
                    fromLoadMore = false;
                    setAdapter(lConnection);
                    // Scrolls to the first new item; for example, 10 items plus a page of 10 gives
                    // size 20, so it scrolls to position 10.
                    mGridLayoutManager.scrollToPosition(lConnection.size() - data.size());
                }else{
                    lConnection = (List<Connection>) data;
                    setAdapter(lConnection);
                }

                loadingMoreConnection = true;
                offset++;
            }else{
                loadingMoreConnection = false;
            }

            mSwipeRefreshLayout.setRefreshing(false);
            hideCardLoadMore();
        }
    }

    private void hideCardLoadMore(){
        hideSnackBar();
    }

    private void showProgress(){
        // The refresh spinner is started through the layout's message queue rather than by a
        // direct call.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void onSynchronizeFailed(String error) {
        if (getActivity() == null || !(getBaseActivity().actualFragment instanceof ConnectionFragment)){
            return;
        }

        if (action instanceof FindMyConnection || action instanceof RemoveConnection){
            showSnackBar(view, error, Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_dark);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Builds a new ConnectionAdapter each time with this fragment as its listener; the empty-state
     * layout shows when the list is null or empty.
     */
    private void setAdapter(List<Connection> lConnection){

        if (lConnection != null && lConnection.size() != 0){
            noItemLayout.setVisibility(View.GONE);
        }else{
            noItemLayout.setVisibility(View.VISIBLE);
        }

        mAdapter = new ConnectionAdapter(lConnection, getActivity(), true, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void createConnection(Integer position, Connection connection) {

    }

    @Override
    public void deleteConnection(Integer pos, Connection connection) {
        // Replaces action, so the callbacks now treat the next answer as this removal; the
        // position is kept for the completion callback.
        action = new RemoveConnection(getActivity(), this);
        positionRemoved = pos;
        showProgress();
        action.execute(user, connection);
    }
}
