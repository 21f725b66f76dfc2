/*
 * Supplies the two pages of a view pager: a MyConnectionFragment at position 0 and a
 * SuggestedConnectionFragment at position 1, both built from the same User. getPageTitle returns
 * string-resource titles in the same order. Being a FragmentStatePagerAdapter, it has getItem
 * called whenever a page's fragment must be created.
 */
package com.weltanix.opinionsapp.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.weltanix.R;
import com.weltanix.opinionsapp.fragment.MyConnectionFragment;
import com.weltanix.opinionsapp.fragment.SuggestedConnectionFragment;
import com.weltanix.opinionsapp.model.User;

public class ConnectionPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * getCount returns this value, so only positions 0 and 1 are requested; raising it needs
     * matching cases in getItem and getPageTitle.
     */
    private static int NUM_ITEMS = 2;
    private User user;
    private Context context;

    public ConnectionPagerAdapter(FragmentManager fragmentManager, User user, Context context) {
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
            case 0:
                return MyConnectionFragment.newInstance(user);
            case 1:
                return SuggestedConnectionFragment.newInstance(user);
            default:
                return null;
        }
    }

    // Returns the page title for the top indicator
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.my_connections);
            case 1:
                return context.getString(R.string.suggestion);
        }

        // Any position other than 0 or 1 falls back to this literal title.
        return "Connection";
    }

}
