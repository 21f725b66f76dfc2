/*
 * Shows the stored notifications in a swipeable list backed by NotificationDAO. onViewCreated
 * wires the views through init, loads every notification with findAll into lNotification and hands
 * that list to NotificationAdapter through setAdapter. A left or right swipe goes to
 * removeNotification, which deletes each dismissed item from the DAO, from lNotification and from
 * the adapter, then updates the counter text and the empty-state layout. Pull-to-refresh only
 * shows the spinner for two seconds and does not reload any data.
 */
package com.weltanix.opinionsapp.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.adapter.NotificationAdapter;
import com.weltanix.opinionsapp.connection.Action;
import com.weltanix.opinionsapp.dao.NotificationDAO;
import com.weltanix.opinionsapp.model.Notification;
import com.weltanix.opinionsapp.model.User;
import com.github.brnunes.swipeablerecyclerview.SwipeableRecyclerViewTouchListener;
import com.melnykov.fab.FloatingActionButton;

import java.util.List;

/**
 * Holds the displayed notifications in lNotification; setAdapter and removeNotification both keep
 * countNotificationTX and noNotificationLayout in step with the size of that list.
 */
public class NotificationFragment extends BaseFragment  implements SwipeRefreshLayout.OnRefreshListener{
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private FloatingActionButton fab;
    private static final String ARG_USER = "user";
    private User user = null;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Action action;
    private Action pastAction;
    private List<Notification> lNotification;
    private LinearLayout noNotificationLayout;
    private TextView noItemTX;
    private TextView countNotificationTX;

    /**
     * Stores the user as a Serializable argument so that onCreate can read it back whenever the
     * fragment is built from its arguments.
     */
    public static NotificationFragment newInstance(User user) {
        NotificationFragment fragment = new NotificationFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    public NotificationFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is made with the no-argument constructor
        // directly, and user then stays null.
        if (getArguments() != null) {
            user = (User) getArguments().getSerializable(ARG_USER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getBaseActivity().actualFragment = this;
        // init must run first, because it assigns mRecyclerView, mSwipeRefreshLayout and the
        // counter views that the following lines dereference.
        init(view);
        getBaseActivity().setTitle(getString(R.string.notification));
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mSwipeRefreshLayout.setColorSchemeResources(R.color.button_text_color, R.color.colorPrimary, R.color.button_text_color, R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Loads the whole list once per view creation; setAdapter reads lNotification, so this
        // assignment has to come before that call.
        lNotification = new NotificationDAO(getBaseActivity()).findAll();
        setAdapter();
        // Create an auto dismiss touch listener for the swipeable list
        SwipeableRecyclerViewTouchListener touchListener =
                new SwipeableRecyclerViewTouchListener(mRecyclerView,
                        new SwipeableRecyclerViewTouchListener.SwipeListener() {
                            // Every row may be swiped in either direction, and both directions
                            // lead to the same removal.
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
                                removeNotification(reverseSortedPositions);
                            }

                            @Override
                            public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {
                                removeNotification(reverseSortedPositions);
                            }
                        });

        mRecyclerView.addOnItemTouchListener(touchListener);
    }

    /**
     * Positions arrive highest first, so removing one never shifts the index of a later entry: for
     * {5, 2}, index 5 goes first and index 2 still names the same row, whereas ascending order
     * would move the old row 5 to index 4 before it is reached. Each item's id is read for the DAO
     * before the item leaves the list.
     */
    private void removeNotification(int[] reverseSortedPositions){
        for (int position : reverseSortedPositions) {
            new NotificationDAO(getBaseActivity()).removeById(lNotification.get(position).getId());
            lNotification.remove(position);
            mAdapter.notifyItemRemoved(position);
        }
        // Follows the per-item removal notices with a full refresh of the adapter.
        mAdapter.notifyDataSetChanged();
        // Example: dismissing the only notification leaves size 0, so the counter shows 0 and the
        // empty-state layout becomes visible.
        if (lNotification != null && lNotification.size() != 0) {
            noNotificationLayout.setVisibility(View.GONE);
            countNotificationTX.setText(lNotification.size()+"");
        } else {
            countNotificationTX.setText("0");
            noNotificationLayout.setVisibility(View.VISIBLE);
        }
    }

    private void init(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleListView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        noNotificationLayout = (LinearLayout)view.findViewById(R.id.noNotificationLayout);
        countNotificationTX = (TextView)view.findViewById(R.id.countNotificationTX);
    }

    @Override
    public void onRefresh() {
        // Only stops the spinner after 2000 ms; no data is fetched, so the list stays as it was
        // loaded in onViewCreated.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 2000);
    }

    /**
     * Chooses the empty-state visibility and the counter from lNotification, treating null like an
     * empty list: 3 items give GONE and "3", while null or no items give VISIBLE and "0". Each
     * call replaces any earlier adapter with a new NotificationAdapter.
     */
    public void setAdapter() {
        if (lNotification != null && lNotification.size() != 0) {
            noNotificationLayout.setVisibility(View.GONE);
        } else {
            noNotificationLayout.setVisibility(View.VISIBLE);
        }
        if(lNotification != null) {
            countNotificationTX.setText(lNotification.size()+"");
        }else{
            countNotificationTX.setText("0");
        }
        mAdapter = new NotificationAdapter(lNotification, getActivity());
        mRecyclerView.setAdapter(mAdapter);
    }
}
