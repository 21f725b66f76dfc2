/*
 * Builds a tabbed pager of connection pages for one user. onCreate reads the user from the
 * arguments written by newInstance. onCreateView, which the lifecycle calls after onCreate, passes
 * that user to ConnectionPagerAdapter, binds the pager to the tab strip, makes this fragment the
 * activity's current one and sets the screen title.
 */
package com.weltanix.opinionsapp.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltanix.R;
import com.weltanix.opinionsapp.adapter.ConnectionPagerAdapter;
import com.weltanix.opinionsapp.component.PagerSlidingTabStrip;
import com.weltanix.opinionsapp.model.User;

public class ConnectionFragment extends BaseFragment {

	private static final String ARG_USER = "user";
	private User user;

	private ViewPager mViewPager;
	private ConnectionPagerAdapter mPagerAdapter;
	private PagerSlidingTabStrip tabsStrip;

	/**
	 * The user is stored as a Serializable argument so it is restored when the fragment is
	 * recreated.
	 */
	public static ConnectionFragment newInstance(User user) {
		ConnectionFragment fragment = new ConnectionFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_USER, user);
		fragment.setArguments(args);
		return fragment;
	}

	public ConnectionFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_connection, container,
				false);
		// Must run before the adapter is built, because it looks up the pager and tab strip fields
		// that the next steps use.
		initScreen(view);

		// Set on every view creation, so returning to this screen makes it the current fragment
		// again.
		getBaseActivity().actualFragment = this;
		getBaseActivity().setTitle(getString(R.string.connections));

		// The pager adapter gets this fragment's child fragment manager, so its pages are kept and
		// restored with this fragment.
		// The pages belong to this fragment's own manager, which Android has from API 17 on.
		mPagerAdapter = new ConnectionPagerAdapter(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? getChildFragmentManager() : getActivity().getFragmentManager(), user, getActivity());

		mViewPager.setAdapter(mPagerAdapter);
		// The adapter is set before the strip is linked, so the strip is bound to a pager that
		// already has its pages.
		tabsStrip.setViewPager(mViewPager);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			user = (User) getArguments().getSerializable(ARG_USER);
		}
	}

	private void initScreen(View v) {

		mViewPager = (ViewPager) v.findViewById(R.id.view_pager);
		tabsStrip = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);

	}
}
