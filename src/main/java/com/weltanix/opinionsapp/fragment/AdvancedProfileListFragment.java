/*
 * Shows the user's advanced profiles in a two-column grid, first from the local database and then
 * from the server. The server fetch runs when the stored preference flag asks for it on resume, or
 * when the user swipes down to refresh. findListAdvancedProfile starts a FindAdvancedProfile
 * action, whose result comes back through onSynchronizeCompleted or onSynchronizeFailed. Those
 * callbacks either replace the list and the adapter or show the error. The lAdvancedProfile field
 * is shared by setAdapter, the item click handler and both callbacks. A tapped profile whose
 * closed value is "f" opens its answer web view; any other profile gets a snackbar message.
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
import com.weltanix.opinionsapp.adapter.AdvancedProfileAdapter;
import com.weltanix.opinionsapp.connection.Action;
import com.weltanix.opinionsapp.connection.FindAdvancedProfile;
import com.weltanix.opinionsapp.dao.AdvancedProfileDAO;
import com.weltanix.opinionsapp.listener.RecyclerItemClickListener;
import com.weltanix.opinionsapp.model.AdvancedProfile;
import com.weltanix.opinionsapp.model.User;

import java.util.List;

public class AdvancedProfileListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Bundle key under which newInstance stores the User and onCreate reads it back.
     */
    private static final String ARG_USER = "user";
    private RecyclerView recyclerView;
    private GridLayoutManager mGridLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The list most recently given to the adapter, set by the database read and by each successful
     * fetch. The click handler indexes into it, so it must stay in step with the adapter.
     */
    private List<AdvancedProfile> lAdvancedProfile;

    private LinearLayout noItemLayout;
    private User user;
    /**
     * The most recently started fetch. The callbacks act only when it is a FindAdvancedProfile.
     */
    private Action action;
    private AdvancedProfileAdapter mAdapter;
    private View view;
    private TextView noItemTXV;

    public AdvancedProfileListFragment() {
        // Required empty public constructor
    }

    /**
     * Passing the User through the arguments bundle, not a constructor, lets the system recreate
     * the fragment with the same user. This needs User to be Serializable.
     */
    public static AdvancedProfileListFragment newInstance(User user) {
        AdvancedProfileListFragment fragment = new AdvancedProfileListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_USER, user);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments, user stays null and is passed as null to every fetch.
            user = (User) getArguments().getSerializable(ARG_USER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_project_point_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers this as the activity's current fragment. The sync callbacks check this, so
        // results that arrive after the user has moved to another screen are ignored.
        getBaseActivity().actualFragment = this;
        getBaseActivity().setTitle(getString(R.string.title_advanced_profile));
        init(view);
        this.view = view;
        mGridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mGridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        mSwipeRefreshLayout.setColorSchemeResources(R.color.button_text_color, R.color.colorPrimary, R.color.button_text_color, R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The cached list is read synchronously before the adapter is built, so stored profiles
        // appear before any network call. An empty or null result shows the "no advanced profile"
        // text.
        getListAdvancedProfileFromDB();
        setAdapter(lAdvancedProfile);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes lAdvancedProfile, the list the current adapter was built
                // from.
                AdvancedProfile nAdvancedProfile = lAdvancedProfile.get(position);
                if (nAdvancedProfile != null && nAdvancedProfile.getUrl() != null) {
                    // Only a closed value equal to "f", ignoring case, counts as still open. Any
                    // other value, including null, shows the completed message.
                    if ("f".equalsIgnoreCase(nAdvancedProfile.getClosed())) {
                        getBaseActivity().changeFragment(AdvancedProfileAnswerWebviewFragment.newInstance(user, nAdvancedProfile));
                    } else {
                        showSnackBar(view, getString(R.string.you_compleated_database), Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_dark);
                    }
                } else {
                    showSnackBar(view, getString(R.string.advanced_profile_problem), Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_dark);
                }
            }
        }));
    }

    private void getListAdvancedProfileFromDB() {
        AdvancedProfileDAO dao = new AdvancedProfileDAO(getBaseActivity());
        lAdvancedProfile = dao.findAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preference flag is only read here and never cleared, so every resume fetches for as
        // long as the flag stays set.
        if (getBaseActivity().getAppPreference().isLoadAdvancedProfile()) {
            findListAdvancedProfile();
            showProgress();
        }
    }

    private void showProgress() {
        // Posting the call to the view's message queue runs it after the current layout pass. That
        // way the refresh spinner is shown even when this is called during resume.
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
        noItemLayout = (LinearLayout) view.findViewById(R.id.noItemLayout);
        noItemTXV = (TextView) view.findViewById(R.id.noItemTXV);
    }

    private void setAdapter(List<AdvancedProfile> lAdvancedProfile) {
        // A null list and an empty list are handled the same: both show the empty-state layout
        // with its message.
        if (lAdvancedProfile != null && lAdvancedProfile.size() != 0) {
            noItemLayout.setVisibility(View.GONE);
        } else {
            noItemLayout.setVisibility(View.VISIBLE);
            notifyScreen(getString(R.string.no_advanced_profile_found));
        }

        // A new adapter and grid layout manager are built on every load, instead of updating the
        // existing adapter.
        mAdapter = new AdvancedProfileAdapter(getBaseActivity(), lAdvancedProfile);
        mGridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mGridLayoutManager);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onRefresh() {
        findListAdvancedProfile();
    }

    /**
     * Each call creates a new action. The loading text appears only when nothing is on screen, so
     * items already shown stay visible during a refresh.
     */
    private void findListAdvancedProfile() {
        this.action = new FindAdvancedProfile(getBaseActivity(), this);
        if (lAdvancedProfile == null || lAdvancedProfile.size() == 0) {
            notifyScreen(getString(R.string.loading_advanced_profile));
        }

        action.execute(user);
    }

    /**
     * One shared empty-state area shows the loading, empty and error messages, and this makes it
     * visible whatever its state was.
     */
    private void notifyScreen(String message) {
        noItemLayout.setVisibility(View.VISIBLE);
        noItemTXV.setText(message);
    }

    @Override
    public void onSynchronizeCompleted(List<? extends Object> lAdvancedProfile) {
        // The callback runs only if the fragment is still attached, is still the activity's
        // current fragment, and started a FindAdvancedProfile.
        if (getActivity() != null) {
            if (getBaseActivity().actualFragment instanceof AdvancedProfileListFragment) {
                if (action instanceof FindAdvancedProfile) {
                    // Unchecked cast: the action is expected to deliver AdvancedProfile elements.
                    this.lAdvancedProfile = (List<AdvancedProfile>) lAdvancedProfile;
                    setAdapter(this.lAdvancedProfile);
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }
    }

    @Override
    public void onSynchronizeFailed(String message) {
        if (getActivity() != null) {
            if (getBaseActivity().actualFragment instanceof AdvancedProfileListFragment) {
                if (action instanceof FindAdvancedProfile) {
                    // With nothing on screen, the error goes into the empty-state area. Otherwise
                    // a snackbar reports it and the existing list stays visible.
                    if (lAdvancedProfile == null || lAdvancedProfile.size() == 0) {
                        notifyScreen(message);
                    } else {
                        showSnackBar(view, message, Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_dark);
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                    hideCardLoadMore();
                }
            }
        }
    }

    private void hideCardLoadMore() {
        hideSnackBar();
    }

    /**
     * An indefinite snackbar stays on screen until it is dismissed, for example through
     * hideCardLoadMore.
     */
    private void showCardLoadMore() {
        showSnackBar(view, getString(R.string.com_facebook_loading), Snackbar.LENGTH_INDEFINITE, R.color.white, R.color.colorPrimary);
    }
}
