/*
 * Shows a ranking list in the same layout as the ranking screen, first from the local database,
 * then from a FindRanking action started on resume or on swipe-to-refresh. onViewCreated binds the
 * views and shows the stored list, findListRanking replaces the field action, and the action is
 * given this fragment, whose synchronize callbacks rebuild the adapter or report the error. Unlike
 * the ranking screen, the adapter here also receives the logged-in user, rows have no tap
 * handling, and a successful load leaves any snackbar in place.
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

import com.weltanix.R;
import com.weltanix.opinionsapp.adapter.RankingOldAdapter;
import com.weltanix.opinionsapp.connection.Action;
import com.weltanix.opinionsapp.connection.FindRanking;
import com.weltanix.opinionsapp.dao.RankingDAO;
import com.weltanix.opinionsapp.listener.UserDetailListener;
import com.weltanix.opinionsapp.model.Author;
import com.weltanix.opinionsapp.model.Ranking;
import com.weltanix.opinionsapp.model.User;

import java.util.List;

/**
 * A fragment representing a list of Items.
 */
public class RankingOldListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, UserDetailListener {

    // the fragment initialization parameters
    private static final String ARG_USER = "user";
    /**
     * Read from the arguments in onCreate, and null when none were set.
     */
    private User user;

    private RecyclerView recyclerView;
    private RankingOldAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The list last shown, and its emptiness decides where loading and error messages go.
     */
    private List<Ranking> lRanking;
    private TextView noItemTXV;
    private LinearLayout noItemLayout;
    private View view;
    /**
     * The latest request, replaced on each refresh, and the callbacks act only while it is a
     * FindRanking.
     */
    private Action action;

    public RankingOldListFragment() {}

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param user o usuário logado.
     * @return A new instance of fragment RankingOldListFragment.
     */
    public static RankingOldListFragment newInstance(User user) {
        // Keeping the user in the arguments lets it survive the system recreating the fragment.
        RankingOldListFragment fragment = new RankingOldListFragment();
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
        return inflater.inflate(R.layout.fragment_ranking_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering as the current fragment lets the callbacks ignore results once another
        // fragment is shown.
        getBaseActivity().actualFragment = this;
        init(view);
        this.view = view;
        getBaseActivity().setTitle(getString(R.string.ranking));
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        mSwipeRefreshLayout.setColorSchemeResources(R.color.button_text_color, R.color.colorPrimary, R.color.button_text_color, R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        getListRankingFromDB();
        setAdapter(lRanking);
    }

    private void getListRankingFromDB() {
        lRanking = new RankingDAO(getBaseActivity()).findByFilter(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The network load runs only when the preference flag asks for it, and otherwise the
        // stored list stays.
        if(getBaseActivity().getAppPreference().isLoadListRanking()) {
            findListRanking();
            showProgress();
        }
    }

    private void showProgress() {
        // The spinner is turned on in a posted runnable so the call waits for a later UI-thread
        // message.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    private void init(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleListView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        noItemLayout     = (LinearLayout)   view.findViewById(R.id.noItemLayout);
        noItemTXV         = (TextView)      view.findViewById(R.id.noItemTXV);
    }

    private void setAdapter(List<Ranking> lRanking) {

        // For a null or empty list, the placeholder shows the no-ranking text, and the adapter is
        // built anyway.
        if (lRanking == null || lRanking.size() == 0) {
            noItemLayout.setVisibility(View.VISIBLE);
            notifyScreen(getString(R.string.no_ranking_found));
        } else {
            noItemLayout.setVisibility(View.GONE);
        }

        // The user is handed to this adapter too, unlike the other ranking list.
        mAdapter = new RankingOldAdapter(getBaseActivity(), lRanking, this, user);
        mLayoutManager = new LinearLayoutManager(getBaseActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onRefresh() {
        findListRanking();
    }

    /**
     * Método para buscar a lista de rankings
     */
    private void findListRanking() {
        action = new FindRanking(getBaseActivity(), this);

        // The loading text is shown only when there is no list to keep on screen during the
        // request.
        if (lRanking == null || lRanking.size() == 0)
            notifyScreen(getString(R.string.loading_list_ranking));
        action.execute(user, "MONTHLY");
    }

    private void notifyScreen(String notify) {
        noItemLayout.setVisibility(View.VISIBLE);
        noItemTXV.setText(notify);
    }

    @Override
    public void onSynchronizeCompleted(final List<? extends Object> lObjects) {
        // A detached fragment or a different current fragment makes the result be dropped without
        // changes.
        if (getActivity() == null || !(getBaseActivity().actualFragment instanceof RankingOldListFragment))
            return;

        if (action instanceof FindRanking) {

            // The cast is unchecked, so the action must deliver Ranking items.
            lRanking = (List<Ranking>) lObjects;
            setAdapter(lRanking);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onSynchronizeFailed(final String msg) {

        if (getActivity() == null || !(getBaseActivity().actualFragment instanceof RankingOldListFragment))
            return;

        if(action instanceof FindRanking) {
            // An error replaces the placeholder text only when the list is empty, and otherwise
            // goes to a red snackbar above the kept rows.
            if (lRanking == null || lRanking.size() == 0)
                notifyScreen(msg);
            else
                showSnackBar(view, msg, Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_dark);

            // The spinner is stopped whether the placeholder or the snackbar was used.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Author details are not handled on this screen.
     */
    @Override
    public void detail(Author author) {

    }
}
