/*
 * Tutorial welcome page whose content comes entirely from the fragment_first_time_tuto_welcome
 * layout.
 */
package com.weltanix.opinionsapp.fragment.firstTimeTutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltanix.R;
import com.weltanix.opinionsapp.fragment.BaseFragment;

public class FirstTimeTutoWelcomeFragment extends BaseFragment {

    public FirstTimeTutoWelcomeFragment() {
        // Required empty public constructor
    }
    /**
     * No arguments are passed; the page needs no state beyond its layout.
     */
    public static FirstTimeTutoWelcomeFragment newInstance() {
        return new FirstTimeTutoWelcomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_first_time_tuto_welcome, container, false);
    }
}
