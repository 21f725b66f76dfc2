/*
 * First-launch tutorial: a ViewPager of tutorial pages with a circle indicator, plus login and
 * register buttons that switch the activity to LoginFragment or DirectFragment. The whole setup
 * runs in onCreateView once initScreen has bound the views. The adapter gets a page count and an
 * empty text array, and each page selection is recorded in viewPagerIndex.
 */
package com.weltanix.opinionsapp.fragment.firstTimeTutorial;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.weltanix.R;
import com.weltanix.opinionsapp.adapter.FirstTimeTutorialAdapter;
import com.weltanix.opinionsapp.fragment.BaseFragment;
import com.weltanix.opinionsapp.fragment.DirectFragment;
import com.weltanix.opinionsapp.fragment.LoginFragment;
import com.viewpagerindicator.CirclePageIndicator;

public class FirstLaunchToturialFragment extends BaseFragment {

    private static final String ARG_USER = "user";

    private Button loginBTN, registerBTN;
    private ImageView bgIMG;
    /**
     * Index of the selected page; it starts at the first page and changes in onPageSelected.
     */
    private int viewPagerIndex = 0;
    private ViewPager mViewPager;
    private CirclePageIndicator indicator;
    private FirstTimeTutorialAdapter mPagerAdapter;

    public FirstLaunchToturialFragment() {
        // Required empty public constructor
    }

    public static FirstLaunchToturialFragment newInstance() {
        return new FirstLaunchToturialFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_first_launch_tutorial, container, false);
        // The views have to be bound before the pager, indicator and buttons below are used.
        initScreen(view);

        // Page count handed to the adapter together with an empty text array.
        int count = 7;
        CharSequence[] tutorialText = new CharSequence[0];

        // The pages belong to this fragment's own manager, which Android has from API 17 on.
        mPagerAdapter = new FirstTimeTutorialAdapter(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? getChildFragmentManager() : getActivity().getFragmentManager(),tutorialText, count);
        mViewPager.setAdapter(mPagerAdapter);
        // The adapter is set first because the indicator reads the pager's adapter when it is
        // attached, and the library rejects a pager without one.
        indicator.setViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPagerIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        registerBTN.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                getBaseActivity().changeCompactFragment(DirectFragment.newInstance());
            }
        });

        loginBTN.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Login gets an empty string here, whereas the welcome screen passes null.
                getBaseActivity().changeFragment(LoginFragment.newInstance(""));
            }
        });

        return view;
    }

    /**
     * Looks up the pager, indicator, background image and both buttons in the inflated layout.
     */
    private void initScreen(View view){
        mViewPager = view.findViewById(R.id.firstLaunch_ViewPager);
        indicator = view.findViewById(R.id.circlePageIndicatorTutorial);
        bgIMG = view.findViewById(R.id.bgIMG);
        loginBTN = view.findViewById(R.id.loginBTN);
        registerBTN = view.findViewById(R.id.registerBTN);
    }

}
