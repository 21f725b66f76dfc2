/*
 * Shows the user's main tabbed screen: a ViewPager filled by MainPagerAdapter for the user read
 * from the arguments, with PagerSlidingTabStrip bound to it for the tab headers. onCreate reads
 * the user before onCreateView builds the adapter, so the adapter receives it.
 */
package com.weltanix.opinionsapp.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.weltanix.R;
import com.weltanix.opinionsapp.adapter.MainPagerAdapter;
import com.weltanix.opinionsapp.component.PagerSlidingTabStrip;
import com.weltanix.opinionsapp.model.User;

public class MainNewFragment extends BaseFragment {
    private static final String ARG_USER = "user";

    private User user;
    private ViewPager mViewPager;
    private PagerSlidingTabStrip tabsStrip;
    private MainPagerAdapter mPagerAdapter;

    public static MainNewFragment newInstance(User user) {
        MainNewFragment fragment = new MainNewFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main_new, container, false);

        initScreen(view);

        // Marks this fragment as the one the activity treats as current.
        getBaseActivity().actualFragment = this;

        // The pages belong to this fragment's own manager, which Android has from API 17 on.
        mPagerAdapter = new MainPagerAdapter(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? getChildFragmentManager() : getActivity().getFragmentManager(), user, getActivity());
        mViewPager.setAdapter(mPagerAdapter);

        // Returning false leaves each touch unconsumed, so the pager's own swiping still works.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // The strip is bound only after the adapter is set, so it can read the pages when it draws
        // the tabs.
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

    private void initScreen(View view){
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        tabsStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
    }
}
