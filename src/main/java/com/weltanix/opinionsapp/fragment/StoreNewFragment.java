/*
 * Hosts the virtual store as a ViewPager whose two pages StorePageAdapter builds for the given
 * user, with a SlidingTabLayout above it. onViewCreated gives the pager its adapter, then sets the
 * tab layout's spacing, custom tab view and indicator colour, and only then binds the tabs to the
 * pager.
 */
package com.weltanix.opinionsapp.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltanix.R;
import com.weltanix.opinionsapp.adapter.StorePageAdapter;
import com.weltanix.opinionsapp.component.SlidingTabLayout;
import com.weltanix.opinionsapp.model.User;

public class StoreNewFragment extends BaseFragment {

    private static final String ARG_USER = "user";
    private StorePageAdapter myFragmentPagerAdapter;
    private ViewPager myViewPager;
    private SlidingTabLayout mySlidingTabs;
    /**
     * Passed to StorePageAdapter so its pages can use it.
     */
    private User user;
    private View view;

    public StoreNewFragment() {
        // Required empty public constructor
    }

    /**
     * The user goes into the arguments Bundle as Serializable, so a recreated fragment reads it
     * back in onCreate.
     */
    public static StoreNewFragment newInstance(User user) {
        StoreNewFragment fragment = new StoreNewFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            user = (User) getArguments().getSerializable(ARG_USER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_novo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        // Must run first, since the pager and tabs are used just below.
        initScreen(view);
        getBaseActivity().setTitle(getString(R.string.virtual_store));
        // The 2 is the page count given to StorePageAdapter; it uses this fragment's child
        // fragment manager, so the pages are kept and restored with this fragment.
        // The pages belong to this fragment's own manager, which Android has from API 17 on.
        myFragmentPagerAdapter = new StorePageAdapter(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? getChildFragmentManager() : getActivity().getFragmentManager(), 2, user);
        myViewPager.setAdapter(myFragmentPagerAdapter);
        // Gives every tab an equal share of the strip's width.
        mySlidingTabs.setDistributeEvenly(true);
        mySlidingTabs.setCustomTabView(R.layout.custom_tab, 0);

        // Returns the same colour for every position, so all tabs share the text_dark indicator.
        mySlidingTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return ContextCompat.getColor(getActivity(), R.color.text_dark);
            }

        });

        // Called last, after the adapter, tab view and colorizer above are already in place.
        mySlidingTabs.setViewPager(myViewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Looks up the pager and tab views of fragment_store_novo.
     */
    private void initScreen(View view) {
        myViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mySlidingTabs = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
    }
}
