/*
 * Tutorial page that only inflates the fragment_first_time_tuto1 layout; its onViewCreated adds
 * nothing beyond the base class.
 */
package com.weltanix.opinionsapp.fragment.firstTimeTutorial;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltanix.R;
import com.weltanix.opinionsapp.fragment.BaseFragment;

public class FirstTimeTutoFragment1 extends BaseFragment {

    public FirstTimeTutoFragment1() {
        // Required empty public constructor
    }
    /**
     * No arguments are needed; the page is fully defined by its layout.
     */
    public static FirstTimeTutoFragment1 newInstance() {
        return new FirstTimeTutoFragment1();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_first_time_tuto1, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Only the base class's onViewCreated work runs here.
        super.onViewCreated(view, savedInstanceState);

    }
}
