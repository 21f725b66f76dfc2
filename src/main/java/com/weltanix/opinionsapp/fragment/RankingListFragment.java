/*
 * Shows the user's ranking list: it first fills a RecyclerView from the local database, then may
 * ask a ListRankingByPeriod action for the monthly ranking and rebuild the list from its result.
 * onViewCreated binds the views and shows the stored list, and onResume or a swipe-to-refresh
 * calls findListRanking, which replaces the field action. The action is given this fragment, and
 * onSynchronizeCompleted or onSynchronizeFailed then swaps in the new list or shows the error. The
 * fields lRanking and action are shared by these steps, and tapping a row toggles that ranking's
 * open state with an expand animation.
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
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.adapter.RankingAdapter;
import com.weltanix.opinionsapp.component.ExpandAnimationListview;
import com.weltanix.opinionsapp.connection.Action;
import com.weltanix.opinionsapp.connection.ListRankingByPeriod;
import com.weltanix.opinionsapp.dao.RankingDAO;
import com.weltanix.opinionsapp.listener.RecyclerItemClickListener;
import com.weltanix.opinionsapp.listener.UserDetailListener;
import com.weltanix.opinionsapp.model.Author;
import com.weltanix.opinionsapp.model.Ranking;
import com.weltanix.opinionsapp.model.User;

import java.util.List;

/**
 * Fragment utilizado para exibir uma lista de rankings.
 */
public class RankingListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, UserDetailListener {

    // the fragment initialization parameters
    private static final String ARG_USER = "user";
    /**
     * Usuário logado
     */
    private User user;
    /**
     * RecycleView
     */
    private RecyclerView recyclerView;
    /**
     * RankingAdapter
     */
    private RankingAdapter mAdapter;
    /**
     * LinearLayoutManager
     */
    private LinearLayoutManager mLayoutManager;
    /**
     * SwipeRefreshLayout
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * List<Ranking>
     */
    private List<Ranking> lRanking;
    /**
     * TextView
     */
    private TextView noItemTXV;
    /**
     * Layout da mensagem
     */
    private LinearLayout noItemLayout;
    /**
     * View
     */
    private View view;
    /**
     * Action
     */
    private Action action;

    /**
     * Construtor da classe
     */
    public RankingListFragment() {}

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param user o usuário logado.
     * @return A new instance of fragment RankingListFragment.
     */
    public static RankingListFragment newInstance(User user) {
        // The user goes into the arguments Bundle instead of a field so that onCreate can read it
        // back when the system recreates the fragment.
        RankingListFragment fragment = new RankingListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, user stays null and is still passed to the action in findListRanking.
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

        // The base activity records this fragment as the current one, and both synchronize
        // callbacks test it to drop results that arrive after another fragment took over.
        getBaseActivity().actualFragment = this;

        init(view);

        this.view = view;

        getBaseActivity().setTitle(getString(R.string.ranking));

        mLayoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setHasFixedSize(true);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        mSwipeRefreshLayout.setColorSchemeResources(R.color.button_text_color, R.color.colorPrimary, R.color.button_text_color, R.color.colorPrimary);

        mSwipeRefreshLayout.setOnRefreshListener(this);

        // The stored list is loaded before setAdapter so the screen has content, or the empty
        // message, before any network result comes back.
        getListRankingFromDB();

        setAdapter(lRanking);

        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        // The position indexes lRanking, so the list given to the adapter and this
                        // field must stay the same list, as setAdapter and onSynchronizeCompleted
                        // keep them.
                        final Ranking ranking = lRanking.get(position);

                        if(ranking != null && ranking.getName() != null) {
                            View toolbar = view.findViewById(R.id.toolbar);

                            Animation a = new ExpandAnimationListview(toolbar, 500);

                            toolbar.startAnimation(a);

                            // A null flag counts as closed: null becomes true, true becomes false,
                            // false becomes true.
                            if(ranking.isOpenned() != null && ranking.isOpenned()) {
                                ranking.setOpenned(false);
                            } else {
                                ranking.setOpenned(true);
                            }
                        }
                    }
                })
        );
    }

    /**
     * Lista os rankings do banco de dados local.
     */
    private void getListRankingFromDB() {
        lRanking = new RankingDAO(getBaseActivity()).findByFilter(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A refresh starts only when the preference flag is set, and otherwise the screen keeps
        // the database list.
        if(getBaseActivity().getAppPreference().isLoadListRanking()) {
            findListRanking();
            showProgress();
        }
    }

    /**
     * Exibe o progress
     */
    private void showProgress() {
        // Posting the call defers it to a later UI-thread message, after the view set up in
        // onViewCreated has been attached.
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

    /**
     * Define o adapter
     * @param lRanking lista de rankings a exibir.
     */
    private void setAdapter(List<Ranking> lRanking) {
        // An empty or null list shows the placeholder with the no-ranking text, yet an adapter is
        // still built, so the list area is cleared.
        if (lRanking == null || lRanking.size() == 0) {
            noItemLayout.setVisibility(View.VISIBLE);
            notifyScreen(getString(R.string.no_ranking_found));
        } else {
            noItemLayout.setVisibility(View.GONE);
        }

        // A new adapter and layout manager are made on each call rather than updating the old
        // adapter's data.
        mAdapter = new RankingAdapter(getBaseActivity(), lRanking, this);

        mLayoutManager = new LinearLayoutManager(getBaseActivity());

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onRefresh() {
        findListRanking();
    }

    /**
     * Busca os rankings mensais.
     */
    private void findListRanking() {
        action = new ListRankingByPeriod(getBaseActivity(), this);

        // The loading text appears only when nothing is on screen, and an existing list stays
        // visible while the refresh runs.
        if (lRanking == null || lRanking.size() == 0)
            notifyScreen(getString(R.string.loading_list_ranking));

        // The period is fixed at the monthly value, with the logged-in user as the other argument.
        action.execute(user, "MONTHLY");
    }

    /**
     * Define a mensagem.
     * @param notify mensagem.
     */
    private void notifyScreen(String notify) {
        noItemLayout.setVisibility(View.VISIBLE);

        noItemTXV.setText(notify);
    }

    @Override
    public void onSynchronizeCompleted(final List<? extends Object> lObjects) {

        // A null activity means the fragment has been detached, so touching its views or activity
        // here would fail.
        if (getActivity() == null || !(getBaseActivity().actualFragment instanceof RankingListFragment))
            return;

        if (action instanceof ListRankingByPeriod) {
            // The cast is unchecked, and a list holding anything other than Ranking would fail
            // later when an item is read.
            lRanking = (List<Ranking>) lObjects;
            setAdapter(lRanking);

            mSwipeRefreshLayout.setRefreshing(false);
            // After a successful load, any snackbar left by an earlier failure is dismissed.
            hideCardLoadMore();
        }
    }

    @Override
    public void onSynchronizeFailed(final String msg) {

        if (getActivity() == null || !(getBaseActivity().actualFragment instanceof RankingListFragment))
            return;

        if(action instanceof ListRankingByPeriod) {
            // With no rows, the error goes into the placeholder text, and with rows it goes into a
            // red snackbar so the list stays in view.
            if (lRanking == null || lRanking.size() == 0) {
                notifyScreen(msg);
            } else {
                showSnackBar(view, msg, Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_dark);
            }

            // The spinner is stopped on failure as well, or it would keep turning after a refresh
            // that failed.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void hideCardLoadMore() {
        hideSnackBar();
    }

    @Override
    public void detail(Author author) {
        // this method it isn't necessary
    }
}
