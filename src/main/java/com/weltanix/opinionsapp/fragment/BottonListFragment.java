/*
 * Shows the user's bottons in a two-column grid, first from BottonDAO and then from the server
 * through FindBotton. The server fetch runs on resume while the stored load flag is set, and on
 * swipe-to-refresh. Results come back to onSynchronizeCompleted or onSynchronizeFailed. These
 * replace the list and the adapter or show the error, but only while the fragment is attached, is
 * the activity's current fragment, and started a FindBotton.
 */
package com.weltanix.opinionsapp.fragment;

import android.os.Bundle;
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
import com.weltanix.opinionsapp.adapter.BottonAdapter;
import com.weltanix.opinionsapp.connection.Action;
import com.weltanix.opinionsapp.connection.FindBotton;
import com.weltanix.opinionsapp.dao.BottonDAO;
import com.weltanix.opinionsapp.model.Botton;
import com.weltanix.opinionsapp.model.User;

import java.util.List;

public class BottonListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Bundle key shared by newInstance and onCreate for the User.
     */
    private static final String ARG_USER = "user";
    private User user;
    private RecyclerView mRecyclerView;
    /**
     * Replaced with a new BottonAdapter on every setAdapter call.
     */
    private RecyclerView.Adapter mAdapter;
    private GridLayoutManager mGridLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The list shown, from the database and then from each successful fetch. Null or empty selects
     * the empty-state message.
     */
    private List<Botton> lBotton;
    /**
     * The most recently started fetch. The callbacks check its type before acting.
     */
    private Action action;
    private LinearLayout noItemLayout;
    private View view;
    private TextView noItemTXV;

    public BottonListFragment() {
        // Required empty public constructor
    }

    /**
     * Passing the user in arguments lets the system recreate the fragment with the same user,
     * which requires User to be Serializable.
     */
    public static BottonListFragment newInstance(User user) {
        BottonListFragment fragment = new BottonListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_USER, user);
        fragment.setArguments(bundle);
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
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_botton_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        // Marks this as the current fragment, which both sync callbacks check so results arriving
        // after navigation are ignored.
        getBaseActivity().actualFragment = this;
        init(view);
        getBaseActivity().setTitle(getString(R.string.bottons));
        mGridLayoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mSwipeRefreshLayout.setColorSchemeResources(R.color.button_text_color, R.color.colorPrimary, R.color.button_text_color, R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Cached items are read synchronously and shown before any network call; an empty result
        // shows the "no bottons" text.
        BottonDAO bDAO = new BottonDAO(getActivity());
        lBotton = bDAO.findAll();
        setAdapter(lBotton);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is only read here, not cleared, so each resume fetches while it stays set. The
        // spinner is posted before the fetch starts.
        if (getBaseActivity().getAppPreference().isLoadListBotton()) {
            showProgress();
            findBotton();
        }
    }

    private void showProgress() {
        // Posting runs setRefreshing after the current layout pass, so the spinner is shown even
        // when this is called during resume.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    private void init(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleListView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        noItemLayout = (LinearLayout) view.findViewById(R.id.noItemLayout);
        noItemTXV = (TextView) view.findViewById(R.id.noItemTXV);
    }

    @Override
    public void onRefresh() {
        findBotton();
    }

    private void findBotton() {
        // Each call creates a new action and stores it in action, where the callbacks check it.
        this.action = new FindBotton(getActivity(), this);
        // The loading text is shown only when nothing is listed, so existing items stay visible
        // while refreshing.
        if (lBotton == null || lBotton.size() == 0) {
            notifyScreen(getString(R.string.loading_list_project_ecpoint));
        }
        action.execute(user);
    }

    @Override
    public void onSynchronizeCompleted(List<? extends Object> lObjects) {
        if (getActivity() != null) {
            if (getBaseActivity().actualFragment instanceof BottonListFragment) {
                if (action instanceof FindBotton) {
                    // Unchecked cast: FindBotton is expected to deliver Botton elements.
                    lBotton = (List<Botton>) lObjects;
                    setAdapter(lBotton);
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }
    }

    @Override
    public void onSynchronizeFailed(String message) {
        if (getActivity() != null) {
            if (getBaseActivity().actualFragment instanceof BottonListFragment) {
                if (action instanceof FindBotton) {
                    // With no items, the error goes into the empty-state area. Otherwise a
                    // snackbar shows it over the existing list.
                    if (lBotton == null || lBotton.size() == 0) {
                        notifyScreen(message);
                    } else {
                        showSnackBar(view, message, Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_dark);
                    }
                    // The spinner stops in both branches, whether it was started from onResume or
                    // by a swipe.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }
    }

    private void setAdapter(List<Botton> lBotton) {
        // Null and empty lists both show the empty-state layout.
        if (lBotton != null && lBotton.size() != 0) {
            noItemLayout.setVisibility(View.GONE);
        } else {
            noItemLayout.setVisibility(View.VISIBLE);
            notifyScreen(getString(R.string.no_bottons));
        }
        // A new adapter and layout manager are built per load, instead of updating the existing
        // adapter.
        mAdapter = new BottonAdapter(lBotton, getBaseActivity());
        mGridLayoutManager = new GridLayoutManager(getBaseActivity(), 2);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * The same area shows the loading, empty and error texts, and this makes it visible whatever
     * its state was.
     */
    private void notifyScreen(String message) {
        noItemLayout.setVisibility(View.VISIBLE);
        noItemTXV.setText(message);
    }
}
