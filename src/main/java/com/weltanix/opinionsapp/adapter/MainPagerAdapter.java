/*
 * Supplies the three pages of the main pager (home, activities and community), creating each
 * page's fragment for the given user when the pager asks and taking each tab title from string
 * resources. As a FragmentStatePagerAdapter, it allows pages that leave view to be destroyed with
 * their state saved, so getItem can run again for the same position.
 */
package com.weltanix.opinionsapp.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.weltanix.R;
import com.weltanix.opinionsapp.fragment.ActivityFragment;
import com.weltanix.opinionsapp.fragment.CommunityFragment;
import com.weltanix.opinionsapp.fragment.HomeFragment;
import com.weltanix.opinionsapp.model.User;

public class MainPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Must match the cases in getItem and getPageTitle, or the pager would ask for a position that
     * getItem answers with null.
     */
    private static int NUM_ITEMS = 3;
    private User user;
    private Context context;

    public MainPagerAdapter(FragmentManager fragmentManager, User user, Context context) {
        super(fragmentManager);
        this.user = user;
        this.context = context;
    }

    // Returns total number of pages
    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    // Returns the fragment to display for that page
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: // Fragment # 0
                return HomeFragment.newInstance(user);
            case 1: // Fragment # 1
                // The activity page also receives true as its second argument.
                return ActivityFragment.newInstance(user, true);
            case 2: // Fragment # 2
                return CommunityFragment.newInstance(user);
            default:
                return null;
        }
    }

    // Returns the page title for the top indicator
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.home);
            case 1:
                return context.getString(R.string.activities);
            case 2:
                return context.getString(R.string.community);
            default:
                // Fallback title for any position outside 0–2. Example: position 5 gives "Home 5".
                return "Home " + position;
        }
    }
}
