/*
 * Supplies the pages of the first-time tutorial pager: a welcome page followed by six numbered
 * tutorial fragments, with page count and titles given by the caller. FragmentStatePagerAdapter
 * builds pages through getItem and may destroy and recreate them, so each call returns a new
 * instance.
 */
package com.weltanix.opinionsapp.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.weltanix.opinionsapp.fragment.firstTimeTutorial.FirstTimeTutoFragment1;
import com.weltanix.opinionsapp.fragment.firstTimeTutorial.FirstTimeTutoFragment2;
import com.weltanix.opinionsapp.fragment.firstTimeTutorial.FirstTimeTutoFragment3;
import com.weltanix.opinionsapp.fragment.firstTimeTutorial.FirstTimeTutoFragment4;
import com.weltanix.opinionsapp.fragment.firstTimeTutorial.FirstTimeTutoFragment5;
import com.weltanix.opinionsapp.fragment.firstTimeTutorial.FirstTimeTutoFragment6;
import com.weltanix.opinionsapp.fragment.firstTimeTutorial.FirstTimeTutoWelcomeFragment;

public class FirstTimeTutorialAdapter extends FragmentStatePagerAdapter {
    private CharSequence titles[];
    private int numberOfTabs;

    public FirstTimeTutorialAdapter(FragmentManager fm, CharSequence mTitles[], int numberOfTabs) {
        super(fm);
        this.titles = mTitles;
        this.numberOfTabs = numberOfTabs;
    }

//Return the fragment correspondent to each item
    @Override
    public Fragment getItem(int position) {
        // Position 0 is the welcome page and 1 to 5 map to fragments 1 to 5; every other position
        // falls to fragment 6, so with more than seven tabs that page repeats.
        if (position == 0) {
            return FirstTimeTutoWelcomeFragment.newInstance();
        } else if (position == 1) {
            return FirstTimeTutoFragment1.newInstance();
        } else if (position == 2) {
            return FirstTimeTutoFragment2.newInstance();
        } else if (position == 3) {
            return FirstTimeTutoFragment3.newInstance();
        } else if (position == 4) {
            return FirstTimeTutoFragment4.newInstance();
        } else if (position == 5) {
            return FirstTimeTutoFragment5.newInstance();
        } else {
            return FirstTimeTutoFragment6.newInstance();
        }
    }

    //Return the tab title
    @Override
    public CharSequence getPageTitle(int position) {
        // titles must hold at least numberOfTabs entries, or this throws
        // ArrayIndexOutOfBoundsException.
        return titles[position];
    }

//Return the number of tabs
    @Override
    public int getCount() {
        // The count comes from the caller, not from the number of fragment classes above.
        return numberOfTabs;
    }
}
