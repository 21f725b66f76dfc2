/*
 * Tutorial page that inflates fragment_first_time_tuto4; the img field is never assigned.
 */
package com.weltanix.opinionsapp.fragment.firstTimeTutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weltanix.R;
import com.weltanix.opinionsapp.fragment.BaseFragment;

public class FirstTimeTutoFragment4 extends BaseFragment {

    private ImageView img;

    public FirstTimeTutoFragment4() {
        // Required empty public constructor
    }
    /**
     * Takes no arguments; everything on the page comes from its layout.
     */
    public static FirstTimeTutoFragment4 newInstance() {
        return new FirstTimeTutoFragment4();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_first_time_tuto4, container, false);
    }

}
