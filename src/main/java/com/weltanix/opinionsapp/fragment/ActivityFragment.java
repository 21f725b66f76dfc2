/*
 * Shows one list that merges the user's activity feed with their survey project points, fetched by
 * two separate requests that run side by side. Each resume or pull-to-refresh starts both requests
 * and adds one to methodCalled for each; every reply callback subtracts one, and the refresh
 * spinner stops only once the counter is back at zero. Each reply rebuilds the adapter from
 * whichever of lFeed and lProjectPoint have arrived so far. Taps on list entries come back through
 * the listener methods, which open ReturnActivity with the fragment class to show and the selected
 * item as extras.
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

import com.weltanix.BuildConfig;
import com.weltanix.R;
import com.weltanix.opinionsapp.BaseActivity;
import com.weltanix.opinionsapp.ReturnActivity;
import com.weltanix.opinionsapp.adapter.ActivityAdapter;
import com.weltanix.opinionsapp.connection.Action;
import com.weltanix.opinionsapp.connection.FindActivity;
import com.weltanix.opinionsapp.connection.FindListProjectPoint;
import com.weltanix.opinionsapp.listener.ActivityActionListener;
import com.weltanix.opinionsapp.model.Feed;
import com.weltanix.opinionsapp.model.ProjectPoint;
import com.weltanix.opinionsapp.model.ProjectSocialPoint;
import com.weltanix.opinionsapp.model.ResourceData;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.enums.FeedType;
import com.weltanix.opinionsapp.model.enums.ProjectType;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that manage the fragment of the activities 
 */
public class ActivityFragment extends BaseFragment implements
		ActivityActionListener, SwipeRefreshLayout.OnRefreshListener {

	// Parameter names
    private static final String ARG_USER = "user";
    private static final String ARG_FROM_HOME = "fromHome";

	// UI
    private View view;
	private BaseActivity baseActivity;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private LinearLayout noItemLayout;
	private TextView noItemTXV;
	private RecyclerView.Adapter mAdapter;
	private RecyclerView recyclerView;
	private LinearLayoutManager mLayoutManager;

	// Data
	private List<Feed> lFeed;
	private List<ProjectPoint> lProjectPoint;
	private User user;
	/**
	 * True when shown inside the home screen; the host activity's current fragment is then left
	 * unchanged.
	 */
	private boolean fromHome;
	private String after;
	private Action action;
	private boolean isFeed;
	private boolean isFirstPage;

	// Pagination data
	//--- visibleItemCount -------> number of visible items in the screen area
	//--- pastVisiblesItems ------> number of items already scrolled past
	//--- totalItemCount ---------> total items loaded in our list
	int visibleItemCount, totalItemCount, pastVisiblesItems;
	
	/**
	 * fromHome is stored as a serializable Boolean and read back with getBoolean in onCreate, so
	 * passing null here reads as false.
	 */
	public static ActivityFragment newInstance(User user, Boolean fromHome) {
		ActivityFragment fragment = new ActivityFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_USER, user);
		args.putSerializable(ARG_FROM_HOME, fromHome);
		fragment.setArguments(args);
		return fragment;
	}

	private boolean loadingMoreFeed = true;
	private boolean loadingMoreMyFeed = true;
	protected boolean fromLoadMore = false;
	/**
	 * Number of requests still waiting for a reply; zero means none is outstanding.
	 */
	int methodCalled = 0;
	
	// Mandatory empty constructor
	public ActivityFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseActivity = getBaseActivity();
		if (getArguments() != null) {
			user = (User) getArguments().getSerializable(ARG_USER);
			fromHome = getArguments().getBoolean(ARG_FROM_HOME);
		}

	}

	/**
	 * Starts a feed request through FindActivity. The first page sends an empty cursor and true;
	 * later pages send the stored after cursor and false.
	 */
	private void findActivity() {
		action = new FindActivity(getBaseActivity(), this);

		// The loading text shows only while a list is still null or empty, so a refresh over
		// existing content keeps the list on screen.
		if (lFeed == null || lFeed.size() == 0 || lProjectPoint == null
				|| lProjectPoint.size() == 0) {
			// Progress
			notifyScreen(getString(R.string.loading_activity));
		}

		// Set progress while loading activity
		showProgress();

		// Find activity
		if (isFirstPage) {
			action.execute(user, "", true, BuildConfig.COMMUNITY);
		} else {
			action.execute(user, after, false, BuildConfig.COMMUNITY);
		}
	}
	/**
	 * Starts a survey request through FindListProjectPoint; it needs no cursor and always asks for
	 * the user's full list.
	 */
	private void findSurvey() {
		action = new FindListProjectPoint(getBaseActivity(), this);
		
		if (lFeed == null || lFeed.size() == 0 || lProjectPoint == null
				|| lProjectPoint.size() == 0) {
			// Progress
			notifyScreen(getString(R.string.loading_activity));
		}

		// Set progress while loading activity
		showProgress();

		// Find surveys
		action.execute(user);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_activity, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.view = view;
		init(view);

		// When embedded in the home screen the host keeps its own current fragment, which is why
		// every reply callback also accepts MainNewFragment as current.
		if (!fromHome) {
			getBaseActivity().actualFragment = this;
		}
		
		// Each new view starts again from the first feed page.
		isFeed =true;
		isFirstPage = true;
		
		mLayoutManager = new LinearLayoutManager(getBaseActivity());
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		
		// Init refresh
		mSwipeRefreshLayout
					.setColorSchemeResources(
							R.color.button_text_color,
							R.color.colorPrimary,
							R.color.button_text_color,
							R.color.colorPrimary);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		
	}

	/**
	 * Both requests restart on every resume, so coming back from a detail screen reloads the list.
	 * The counter is raised after each execute call.
	 */
	@Override
	public void onResume() {
		super.onResume();
		findActivity();
		methodCalled++;
		findSurvey();
		methodCalled++;
	}
	private void init(View view) {
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_refresh_layout);
		noItemLayout = (LinearLayout) view.findViewById(R.id.noItemLayout);
		noItemTXV = (TextView) view.findViewById(R.id.noItemTXV);
	}
	
	@Override
	public void onRefresh() {
		// Clearing after means a refresh that is not on the first page asks for the feed from an
		// empty cursor.
		after = "";
		findActivity();
		methodCalled++;
		findSurvey();
		methodCalled++;
	}

	private void setAdapter(List<Feed> lFeed, List<ProjectPoint> lPP) {		
		// methodCalled != 0 means the other request is still pending, so the list stays shown
		// instead of the empty message. For example, if the first reply arrives with both lists
		// empty, the counter is at 1 and the list stays visible; only the last reply can switch to
		// no_activities.
		if ((lPP != null && lPP.size() != 0)
				|| (lFeed != null && lFeed.size() != 0) || methodCalled != 0) {
			noItemLayout.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			
			// A new adapter and layout manager are built on every reply from the current lists.
			mAdapter = new ActivityAdapter(lPP, lFeed, user, getBaseActivity(),
					this);
			mLayoutManager = new LinearLayoutManager(getBaseActivity());
			recyclerView.setLayoutManager(mLayoutManager);
			recyclerView.setAdapter(mAdapter);
		} else {
			noItemLayout.setVisibility(View.VISIBLE);
			notifyScreen(getString(R.string.no_activities));
			recyclerView.setVisibility(View.GONE);
		}
	}
	/**
	 * Unlike the empty branch of setAdapter, this leaves the RecyclerView's visibility as it is.
	 */
	private void notifyScreen(String text) {
		noItemLayout.setVisibility(View.VISIBLE);
		noItemTXV.setText(text);
	}
	
	/**
	 * The snackbar is indefinite; it stays up until a reply calls hideCardLoadMore.
	 */
	private void showCardLoadMore() {
		showSnackBar(view, getString(R.string.activities_loading),
				Snackbar.LENGTH_INDEFINITE, R.color.white, R.color.colorPrimary);
	}
	private void hideCardLoadMore() {
		hideSnackBar();
	}

	/**
	 * Feed reply. Every reply lowers the counter; replies that come in after the activity is gone,
	 * or after another screen has become the current fragment, are then dropped.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onSynchronizeCompleted(List<? extends Object> list, String after) {
		// The counter drops before the guard, so a reply that is then ignored still counts as
		// answered.
		methodCalled--;
		if (getActivity() == null
				|| !((getBaseActivity().actualFragment instanceof MainNewFragment) || (getBaseActivity().actualFragment instanceof ActivityFragment))) {
			return;
		}

		// The cast relies on the feed action returning Feed items.
		lFeed = (List<Feed>) list;
		setAdapter(lFeed, lProjectPoint);
		if (methodCalled == 0) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
		hideCardLoadMore();
	}
	
	/**
	 * A failed request shows its message in place of the list when no feed has loaded yet, and
	 * otherwise as a red snackbar over the list already shown.
	 */
	@Override
	public void onSynchronizeFailed(String message) {
		methodCalled--;
		if (getActivity() == null
				|| !((getBaseActivity().actualFragment instanceof MainNewFragment) || (getBaseActivity().actualFragment instanceof ActivityFragment))) {
			return;
		}
		hideCardLoadMore();
		if (methodCalled == 0) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
		if (lFeed == null || lFeed.size() == 0) {
			notifyScreen(message);
		} else {
			showSnackBar(view, message, Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_dark);
		}
	}

	// Listeners
	@Override
	public void detailFeed(Feed feed) {
		// Builds the item for ProjectSocialPointAnswerFragment. The feed type maps to a localized
		// type string; a type that matches none of the four leaves the type unset.
		ProjectSocialPoint pSP = new ProjectSocialPoint();
		pSP.setIdRef(feed.getIdRef());
		if(feed.getType().equalsIgnoreCase(FeedType.OPEN_QUESTION.getType())){
			pSP.setType(getString(R.string.type_open));
		} else if (feed.getType().equalsIgnoreCase(FeedType.SURVEY.getType())) {
				pSP.setType(getString(R.string.type_mini_survey));
		} else if (feed.getType().equalsIgnoreCase(FeedType.QUIZ.getType())) {
			pSP.setType(getString(R.string.type_quiz));
		} else if (feed.getType().equalsIgnoreCase(FeedType.POLL.getType())) {
			pSP.setType(getString(R.string.type_poll));
		}
		// Each resource of survey type overwrites id and url, so the last one wins; its url must
		// be a decimal number for Long.parseLong, which throws NumberFormatException otherwise.
		for (ResourceData data : feed.getResources().getData()) {
			if (data.getType().equalsIgnoreCase(FeedType.SURVEY.getType())) {
				pSP.setId(data.getId());
				pSP.setUrl(Long.parseLong(data.getUrl()));
			} 
		}
		
		Intent intent = new Intent(getBaseActivity(), ReturnActivity.class);
		intent.putExtra("user", user);
		intent.putExtra("noBack", true);
		intent.putExtra("projectSocialPoint", pSP);
		// The fragment to open is passed as Class.toString(), that is "class " followed by the
		// fully qualified class name.
		intent.putExtra("fragment", ProjectSocialPointAnswerFragment.class.toString());
		startActivity(intent);
	}

	@Override
	public void detailProjectPoint(ProjectPoint pP) {
		// Without a point or its url there is nothing to open, so only an error snackbar shows.
		if (pP != null && pP.getUrl() != null) {
			Intent myIntent = new Intent(getBaseActivity(), ReturnActivity.class);
			// Challenge projects open their info screen first; every other project type opens the
			// answer web view directly.
			if (ProjectType.CHALLENGE.toString().equalsIgnoreCase(
					pP.getProject().getType())) {
				myIntent.putExtra("fragment",
						ChallengeInfoFragment.class.toString());
				myIntent.putExtra("projectPoint", pP);
			} else {
				myIntent.putExtra("fragment", ProjectPointAnswerWebviewFragment.class.toString());
				myIntent.putExtra("projectPoint", pP);
			}
			myIntent.putExtra("user", user);
			startActivity(myIntent);
		} else {
			showSnackBar(view, getString(R.string.activity_problem),
					Snackbar.LENGTH_LONG, R.color.white,
					android.R.color.holo_red_dark);
		}
	}

	private void showProgress() {
		// Progress
		mSwipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshLayout.setRefreshing(true);
			}
		});
	}

	/**
	 * A reply with no survey data stores an empty point list. Once both replies are in,
	 * noItemLayout shows only when the feed is empty too.
	 */
	@Override
	public void onSynchronizeCompleted() {
		methodCalled--;
		if (getActivity() == null
				|| !((getBaseActivity().actualFragment instanceof MainNewFragment) || (getBaseActivity().actualFragment instanceof ActivityFragment))) {
			return;
		}

		lProjectPoint = new ArrayList<ProjectPoint>();
		setAdapter(lFeed, lProjectPoint);
		if (methodCalled == 0) {
			mSwipeRefreshLayout.setRefreshing(false);
			// Once both replies are in, the empty message shows only when the feed is empty as
			// well, since the point list was just stored empty.
			noItemLayout.setVisibility(lFeed == null || lFeed.size() == 0 ? View.VISIBLE : View.GONE);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSynchronizeCompleted(List<? extends Object> list) {
		methodCalled--;
		if (getActivity() == null
				|| !((getBaseActivity().actualFragment instanceof MainNewFragment) || (getBaseActivity().actualFragment instanceof ActivityFragment))) {
			return;
		}

		// The cast relies on the survey action returning ProjectPoint items; the feed kept from an
		// earlier reply is merged in unchanged.
		lProjectPoint = (List<ProjectPoint>) list;		
		setAdapter(lFeed, lProjectPoint);
		if (methodCalled == 0) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
		hideCardLoadMore();
	}
}
