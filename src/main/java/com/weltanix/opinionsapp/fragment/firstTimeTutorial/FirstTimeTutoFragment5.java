/*
 * Tutorial page whose content comes entirely from the fragment_first_time_tuto5 layout.
 */
package com.weltanix.opinionsapp.fragment.firstTimeTutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltanix.R;
import com.weltanix.opinionsapp.fragment.BaseFragment;

public class FirstTimeTutoFragment5 extends BaseFragment {

    public FirstTimeTutoFragment5() {
        // Required empty public constructor
    }
    /**
     * No arguments are passed; the layout alone defines the page.
     */
    public static FirstTimeTutoFragment5 newInstance() {
        return new FirstTimeTutoFragment5();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_first_time_tuto5, container, false);
    }
}
