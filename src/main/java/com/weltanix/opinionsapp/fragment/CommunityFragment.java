/*
 * Shows the user's communities in a pull-to-refresh list and runs the requests behind it: loading
 * the list, connecting to or leaving a community, and loading a channel's configuration before its
 * detail opens. Each request is an Action created with this fragment as its listener and kept in
 * the action field. The callbacks branch on that field's type, so the request started last decides
 * how a result is handled. A preference read when the view is created chooses whether the list
 * comes from the FindCommunity request or from the CommunityDAO store. positionEdited and
 * communitySelected carry the row and the community from the tap to the callback that finishes it.
 */
package com.weltanix.opinionsapp.fragment;

import android.content.Intent;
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
import com.weltanix.opinionsapp.ReturnActivity;
import com.weltanix.opinionsapp.adapter.CommunityAdapter;
import com.weltanix.opinionsapp.connection.Action;
import com.weltanix.opinionsapp.connection.ConnectCommunity;
import com.weltanix.opinionsapp.connection.FindCommunity;
import com.weltanix.opinionsapp.connection.FindCommunityConfiguration;
import com.weltanix.opinionsapp.connection.RemoveCommunity;
import com.weltanix.opinionsapp.dao.CommunityDAO;
import com.weltanix.opinionsapp.listener.CommunityListener;
import com.weltanix.opinionsapp.model.Community;
import com.weltanix.opinionsapp.model.CommunityConfiguration;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.enums.CommunityType;

import java.util.List;

/**
 * Lists the user's communities and lets the user connect to, disconnect from
 * or open the detail of each one. Use the
 * {@link CommunityFragment#newInstance} factory method to create an instance of
 * this fragment.
 * 
 */
public class CommunityFragment extends BaseFragment implements
		CommunityListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Bundle key under which newInstance stores the user and onCreate reads it back.
	 */
	private static final String ARG_USER = "user";

	private User user;
	private RecyclerView mRecyclerView;
	private RecyclerView.Adapter mAdapter;
	private LinearLayoutManager mLayoutManager;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private View view;

	private Action action;
	private List<Community> lCommunity;
	/**
	 * Index in lCommunity of the row whose connect or disconnect is pending; connect sets it and
	 * the single-object callback reads it.
	 */
	private Integer positionEdited;

	/**
	 * Community tapped in detail, kept so the configuration callback can pass it on to the detail
	 * screen.
	 */
	private Community communitySelected;

	private LinearLayout noItemLayout;
	private TextView noItemTXV;

	/**
	 * Stores the user as a Serializable argument, so it is restored with the fragment and onCreate
	 * can read it after recreation.
	 */
	public static CommunityFragment newInstance(User user) {
		CommunityFragment fragment = new CommunityFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_USER, user);
		fragment.setArguments(args);
		return fragment;
	}

	public CommunityFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, user stays null and is passed as null to the requests.
		if (getArguments() != null) {
			user = (User) getArguments().getSerializable(ARG_USER);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_community, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Kept for showSnackBar in onSynchronizeFailed, which has no view of its own.
		this.view = view;
		// init must run first, because every step below uses the list, the refresh layout and the
		// empty-state views it looks up.
		init(view);
		// Opened on its own (not as a tab of the main screen) it is the current fragment.
		if (!(getBaseActivity().actualFragment instanceof MainNewFragment)) {
			getBaseActivity().actualFragment = this;
		}
		mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());

		mSwipeRefreshLayout.setColorSchemeResources(R.color.button_text_color,
				R.color.colorPrimary, R.color.button_text_color,
				R.color.colorPrimary);
		mSwipeRefreshLayout.setOnRefreshListener(this);

		// With the load flag set, the list is requested through FindCommunity and shown when its
		// callback arrives; otherwise the stored communities are read and shown at once.
		if (getBaseActivity().getAppPreference().isLoadCommunity()) {
			findCommunity();
		} else {
			lCommunity = new CommunityDAO(getActivity()).findAll();
			setAdapter(lCommunity);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void init(View view) {
		mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleLwistView);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_refresh_layout);
		noItemLayout = (LinearLayout) view.findViewById(R.id.noItemLayout);
		noItemTXV = (TextView) view.findViewById(R.id.noItemTXV);
	}

	@Override
	public void onRefresh() {
		findCommunity();
	}

	private void findCommunity() {
		action = new FindCommunity(getActivity(), this);
		// The loading message fills the empty-state area only when nothing is shown yet; a
		// pull-to-refresh over an existing list keeps the rows and shows only the spinner.
		if (lCommunity == null || lCommunity.size() == 0) {
			notifyScreen(getString(R.string.loading_communities));
		}
		showProgress();
		action.execute(user);
	}

	private void notifyScreen(String message) {
		noItemLayout.setVisibility(View.VISIBLE);
		noItemTXV.setText(message);
	}

	/**
	 * getActivity() is null once the fragment is detached, and the views must not be touched then.
	 */
	@Override
	public void onSynchronizeCompleted(List<? extends Object> list) {
		if (getActivity() != null) {
			// Ignore results once neither the main screen nor this one is shown
			if (!(getBaseActivity().actualFragment instanceof MainNewFragment || getBaseActivity().actualFragment instanceof CommunityFragment)) {
				return;
			}

			// Only a FindCommunity result replaces the list; a list that arrives while another
			// action is current is dropped.
			if (action instanceof FindCommunity) {
				lCommunity = (List<Community>) list;
				setAdapter(lCommunity);
				mSwipeRefreshLayout.setRefreshing(false);

			}
		}

	}

	/**
	 * Handles single-object results: a channel configuration when the current action is
	 * FindCommunityConfiguration, otherwise the community returned by a connect or remove request.
	 */
	@Override
	public void onSynchronizeCompleted(Object object) {
		if (getActivity() != null) {
			if (!(getBaseActivity().actualFragment instanceof MainNewFragment || getBaseActivity().actualFragment instanceof CommunityFragment)) {
				return;
			}

			if (action instanceof FindCommunityConfiguration) {
				CommunityConfiguration commConf = (CommunityConfiguration) object;
				Intent i = new Intent(getBaseActivity(), ReturnActivity.class);
				i.putExtra("fragment",
						CommunityDetailFragment.class.toString());
				i.putExtra("user", user);
				i.putExtra("community", communitySelected);
				i.putExtra("configuration", commConf);
				mSwipeRefreshLayout.setRefreshing(false);
				startActivity(i);
			} else {
				Community community = (Community) object;
				// Replaces the tapped row in place. For example, a tap on row 2 sets
				// positionEdited to 2, and the returned community overwrites index 2 before the
				// adapter redraws.
				lCommunity.set(positionEdited, community);
				mAdapter.notifyDataSetChanged();
				mSwipeRefreshLayout.setRefreshing(false);
				// Sets the load-channel flag in the app preference after each connect or remove
				// result.
				getBaseActivity().getAppPreference().setLoadChannel(true);
			}
		}

	}

	/**
	 * Posting defers setRefreshing to the layout's message queue, so the spinner also shows when a
	 * request starts from onViewCreated before the first layout pass.
	 */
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
		if (getActivity() != null) {
			if (!(getBaseActivity().actualFragment instanceof MainNewFragment || getBaseActivity().actualFragment instanceof CommunityFragment)) {
				return;
			}
			// The spinner stops and the red snackbar shows the message; the list is left as it
			// was.
			mSwipeRefreshLayout.setRefreshing(false);
			showSnackBar(view, message, Snackbar.LENGTH_LONG, R.color.white,
					android.R.color.holo_red_dark);
		}
	}

	/**
	 * Builds a new adapter on each call. The empty-state area is hidden when the list has at least
	 * one item and shown when it is null or empty. For example, three communities hide it, while
	 * an empty list leaves the last notifyScreen text visible.
	 */
	private void setAdapter(List<Community> list) {
		if (list != null && list.size() != 0) {
			noItemLayout.setVisibility(View.GONE);
		} else {
			noItemLayout.setVisibility(View.VISIBLE);
		}
		mAdapter = new CommunityAdapter(this, getBaseActivity(), list);
		mRecyclerView.setAdapter(mAdapter);
	}

	private void connectCommunity(Community community) {
		action = new ConnectCommunity(getActivity(), this);
		showProgress();
		action.execute(user, community);
	}

	private void disconnectCommunity(Community community) {
		action = new RemoveCommunity(getActivity(), this);
		showProgress();
		action.execute(user, community);
	}

	/**
	 * The adapter calls this for a row toggle; the position is saved before the request so the
	 * result can be written back to that row.
	 */
	@Override
	public void connect(Integer position, Community community, Boolean isConnect) {
		positionEdited = position;
		if (isConnect) {
			connectCommunity(community);
		} else {
			disconnectCommunity(community);
		}
	}

	@Override
	public void detail(Community comm) {
		communitySelected = comm;
		// The type check ignores case, and any community that is not a channel opens its detail at
		// once with an empty CommunityConfiguration.
		if (!CommunityType.CHANNEL.getType().equalsIgnoreCase(comm.getType())) {
			Intent i = new Intent(getBaseActivity(), ReturnActivity.class);
			i.putExtra("fragment",
					CommunityDetailFragment.class.toString());
			i.putExtra("user", user);
			i.putExtra("community", comm);
			i.putExtra("configuration", new CommunityConfiguration());
			startActivity(i);
		} else {
			// Channels need their configuration loaded before opening the detail
			findCommunityConfiguration(comm);
		}
	}

	private void findCommunityConfiguration(Community community) {
		action = new FindCommunityConfiguration(getActivity(), this);
		showProgress();
		action.execute(community);
	}
}
